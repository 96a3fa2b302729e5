/*
 * Real-name check result: the inherited status, 0 until done, with the name and ID card number.
 */
package com.talrivex.magnifier.model.newmodel.account;

/**
 * 实名状态
 */
public class CheckUsername extends CheckStatus {
    private String userName;
    private String idCardNum;

    public String getUserName() {
        return userName;
    }

    public String getIdCardNum() {
        return idCardNum;
    }
}
