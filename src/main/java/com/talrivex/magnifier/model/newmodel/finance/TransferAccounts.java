package com.talrivex.magnifier.model.newmodel.finance;

/**
 * 转账收款账户
 */
public class TransferAccounts {
    private String bankNumber;
    private String zfbAccount;

    public String getBankNumber() {
        return bankNumber;
    }

    public String getZfbAccount() {
        return zfbAccount;
    }
}
