/*
 * Records one fund tracking entry: an amount, a remark and a creation time. All three are boxed,
 * have no setters here and stay null until populated.
 */
package com.talrivex.magnifier.model.newmodel.fund;

public class FundFollow {

    /** 跟踪金额 */
    private Float amount;
    /** 跟踪说明 */
    private String remark;
    /** 发生时间 */
    private Long createDate;

    public FundFollow() {
    }

    public Float getAmount() {
        return amount;
    }

    public String getRemark() {
        return remark;
    }

    public Long getCreateDate() {
        return createDate;
    }

    /**
     * Lets callers check before unboxing getAmount into a float, which would throw
     * NullPointerException on null.
     */
    public boolean isAmountNull() {
        return amount == null;
    }

    public boolean isCreateDateNull() {
        return createDate == null;
    }

    @Override
    public String toString() {
        return "FundFollow{" +
                "amount=" + amount +
                ", remark='" + remark + '\'' +
                ", createDate=" + createDate +
                '}';
    }
}
