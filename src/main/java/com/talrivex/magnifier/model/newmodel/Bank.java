/*
 * Read-only recharge bank entry holding name, picture, remark, id and bank code, exposed through
 * getters only.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 充值银行
 */
public class Bank {
    private String bankName;
    private String bankPic;
    private String remark;
    private String id;
    private String bankCode;

    public String getBankName() {
        return bankName;
    }

    public String getBankPic() {
        return bankPic;
    }

    public String getRemark() {
        return remark;
    }

    public String getId() {
        return id;
    }

    public String getBankCode() {
        return bankCode;
    }
}
