package com.talrivex.magnifier.model.newmodel;

/**
 * Display switches for optional entries; alipay "1" shows the Alipay recharge row. Nothing turns it
 * on, so the row stays hidden.
 */
public class ViewDisplay {
    private static final ViewDisplay instance = new ViewDisplay();

    private String alipay = "0";

    public static ViewDisplay getInstance() {
        return instance;
    }

    public String getAlipay() {
        return alipay;
    }
}
