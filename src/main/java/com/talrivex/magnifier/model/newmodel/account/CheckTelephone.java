/*
 * Telephone check result: the inherited status, 0 until bound, with the number.
 */
package com.talrivex.magnifier.model.newmodel.account;

/**
 * 手机号绑定状态
 */
public class CheckTelephone extends CheckStatus {
    private String tele;

    public String getTele() {
        return tele;
    }
}
