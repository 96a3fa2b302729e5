/*
 * Bank card check result: the inherited status, 0 until a card is bound, comes with the bound
 * card's bank name and number.
 */
package com.talrivex.magnifier.model.newmodel.account;

/**
 * 银行卡绑定状态
 */
public class CheckBankCard extends CheckStatus {
    private String bankName;
    private String bankNum;

    public String getBankName() {
        return bankName;
    }

    /**
     * Unlike the other checks, this one has setters, so its fields can be filled in after
     * construction.
     */
    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankNum() {
        return bankNum;
    }

    public void setBankNum(String bankNum) {
        this.bankNum = bankNum;
    }
}
