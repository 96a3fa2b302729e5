/*
 * Read-only withdrawal card details. Besides the bank name, card number and picture reference, it
 * carries the holder's name and ID number, and it has no setters, so deserialization is its only
 * source.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 提现银行卡信息
 */
public class Bankcard {
    private String bankName;
    private String bankCardNum;
    private String bankcardPic;
    private String userName;
    private String idCardNum;

    public String getBankName() {
        return bankName;
    }

    public String getBankCardNum() {
        return bankCardNum;
    }

    public String getBankcardPic() {
        return bankcardPic;
    }

    public String getUserName() {
        return userName;
    }

    public String getIdCardNum() {
        return idCardNum;
    }
}
