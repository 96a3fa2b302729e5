/*
 * Holds a user's cash, withdrawable, score and held-fund amounts as nullable values, and each
 * getter turns a null into 0.
 */
package com.talrivex.magnifier.model.newmodel.finance;

public class UserFinances {
    /** 现金资金 */
    private Double cashAmt;
    /** 可提资金 */
    private Float curDrawAmt;
    /** 积分余额 */
    private Double scoreAmt;
    /** 积分账户持仓资金 */
    private Double holdScoreFund;
    /** 现金账户持仓资金 */
    private Double holdCashFund;

    public Double getCashAmt() {
        return cashAmt != null ? cashAmt : 0;
    }

    public Double getCurDrawAmt() {
        // The Float is widened to double before boxing, so a stored 1.1f comes back as about
        // 1.100000023841858.
        return curDrawAmt != null ? (double) curDrawAmt : 0;
    }

    public Double getScoreAmt() {
        return scoreAmt != null ? scoreAmt : 0;
    }

    public Double getHoldScoreFund() {
        return holdScoreFund != null ? holdScoreFund : 0;
    }

    public Double getHoldCashFund() {
        return holdCashFund != null ? holdCashFund : 0;
    }
}
