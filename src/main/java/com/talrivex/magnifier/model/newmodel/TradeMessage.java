package com.talrivex.magnifier.model.newmodel;

/** A trade reminder; createDate is "yyyy-MM-dd HH:mm:ss". */
public class TradeMessage {

    private String content;
    private String createDate;

    public String getContent() {
        return content;
    }

    public String getCreateDate() {
        return createDate;
    }

}
