package com.talrivex.magnifier.model.newmodel.finance;

import java.io.Serializable;

/**
 * 提现申请结果
 */
public class WithDrawResult implements Serializable {
    private String id;
    private double inOutAmt;
    private double factAmt;
    private double factTax;
    private String bank;
    private String userName;

    public String getId() {
        return id;
    }

    public double getInOutAmt() {
        return inOutAmt;
    }

    public double getFactAmt() {
        return factAmt;
    }

    public double getFactTax() {
        return factTax;
    }

    public String getBank() {
        return bank;
    }

    public String getUserName() {
        return userName;
    }
}
