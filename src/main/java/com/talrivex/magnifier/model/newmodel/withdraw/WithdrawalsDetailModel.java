/*
 * Holds one withdrawal's details: amount, actual tax, bank info, payment id, remark, and the
 * request and completion date strings, through plain getters and setters.
 */
package com.talrivex.magnifier.model.newmodel.withdraw;

public class WithdrawalsDetailModel {

    private double amount;
    private double factTax;
    private String bankInfo;
    private String doneDate;
    private String payId;
    private String remark;
    private String withdrawDate;

    public String getBankInfo() {
        return bankInfo;
    }

    public void setBankInfo(String bankInfo) {
        this.bankInfo = bankInfo;
    }

    public double getAmount() {
        return amount;
    }

    /**
     * Amount can be set from an int or, in the overload below, a float, and is widened to double;
     * a double argument needs an explicit cast, and casting to int drops the fraction.
     */
    public void setAmount(int amount) {
        this.amount = amount;
    }

    public double getFactTax() {
        return factTax;
    }

    /**
     * Only an int setter exists, so a fractional tax cannot be stored through it.
     */
    public void setFactTax(int factTax) {
        this.factTax = factTax;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getWithdrawDate() {
        return withdrawDate;
    }

    public void setWithdrawDate(String withdrawDate) {
        this.withdrawDate = withdrawDate;
    }

    public String getDoneDate() {
        return doneDate;
    }

    public void setDoneDate(String doneDate) {
        this.doneDate = doneDate;
    }
}
