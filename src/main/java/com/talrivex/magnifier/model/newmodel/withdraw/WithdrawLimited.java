package com.talrivex.magnifier.model.newmodel.withdraw;

/**
 * 提现金额限制
 */
public class WithdrawLimited {
    private double minWithdrawAmount;
    private double maxWithdrawAmount;

    public double getMinWithdrawAmount() {
        return minWithdrawAmount;
    }

    public double getMaxWithdrawAmount() {
        return maxWithdrawAmount;
    }
}
