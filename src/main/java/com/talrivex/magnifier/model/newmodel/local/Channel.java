package com.talrivex.magnifier.model.newmodel.local;

/**
 * 子渠道配置
 */
public class Channel {
    private String channelStr;
    private String channelNumber;

    public String getChannelStr() {
        return channelStr;
    }

    public String getChannelNumber() {
        return channelNumber;
    }
}
