package com.talrivex.magnifier.model.newmodel.finance;

/**
 * 资金流水: type 1 is money in, -1 money out.
 */
public class FundsFlow {
    private int type;
    private String intro;
    private Double curflowAmt;
    private String createDate;

    public int getType() {
        return type;
    }

    public String getIntro() {
        return intro;
    }

    public Double getCurflowAmt() {
        return curflowAmt;
    }

    public String getCreateDate() {
        return createDate;
    }
}
