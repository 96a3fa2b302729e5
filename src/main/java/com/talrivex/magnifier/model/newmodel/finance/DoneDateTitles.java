package com.talrivex.magnifier.model.newmodel.finance;

/**
 * 提现预计到账时间
 */
public class DoneDateTitles {
    private String mainTitle;
    private String subTitle;

    public String getMainTitle() {
        return mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
