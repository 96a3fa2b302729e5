/*
 * Holds one settled order's data and turns its raw codes, prices and timestamps into display
 * values. Most fields have only getters. Fund, entrust, defer, failure and trail-stop states are
 * exposed as boolean checks against integer codes. The close method is mapped to a string resource
 * or a text label, and prices and dates are formatted through PriceFormatter and DateFormatter.
 * Implementing Serializable lets instances be written with Java serialization.
 */
package com.talrivex.magnifier.model.newmodel.order;

import com.talrivex.magnifier.R;

import java.io.Serializable;

import unnamed.DateFormatter;
import unnamed.PriceFormatter;

public class SettlementOrder implements Serializable {

    /**
     * Codes for fundType. Only FUND_TYPE_MONEY is tested here, by isFundTypeMoney, so any other
     * value, including FUND_TYPE_SCORE, counts as not money.
     */
    public final static int FUND_TYPE_MONEY = 0;
    public final static int FUND_TYPE_SCORE = 1;

    /**
     * Codes for buyEntrustType. A value matching neither code makes both isMarketPrice and
     * isLimitPrice return false.
     */
    public final static int BUY_TYPE_MARKET = 1;
    public final static int BUY_TYPE_LIMIT = 2;

    /**
     * Codes for tradeType, matching its field comment. No method here compares against them.
     */
    public final static int TRADE_TYPE_LONG = 1;
    public final static int TRADE_TYPE_SHORT = 2;


    /**
     * -1 marks an unset close method, and both close-method getters return null for it.
     */
    private int balanceType = -1;//平仓方式

    private String productCode;
    private String productName;
    private int tradeType;//交易方式：1：做多，2：做空
    private double actualCounterFee;
    private float rate;
    private String orderId;
    private int deferStatus;
    private int status;//状态


    private float sysBuyAvgPrice;
    private float sysSaleAvgPrice;
    /**
     * Precision used by both average-price formatters. With no setter here, it stays 2 unless the
     * field is filled by other means.
     */
    private int decimalDigits = 2;//小数位


    private float deferFund;
    private float deferInterest;
    private int count;
    private long modifyDate;
    private float holdFund;
    private float lossProfit;
    private int fundType;
    private long createDate;


    private long sysLastBuyDate;
    private long sysLastSellDate;
    private long sysCommitBuyDate;
    private long sysCommitSaleDate;

    private int plate;


    /*委托类型：1・市价委托2・限价委托*/
    private int buyEntrustType;

    private int deferTimes;

    private int trailStopLoss;




    public String getOrderId() {
        return orderId;
    }

    public int getTradeType() {
        return tradeType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }


    public float getHoldFund() {
        return holdFund;
    }

    public float getLossProfit() {
        return lossProfit;
    }


    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public float getRate() {
        return rate;
    }

    public float getDeferFund() {
        return deferFund;
    }

    public float getDeferInterest() {
        return deferInterest;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSysBuyAvgPriceShow() {
        // The cast boxes the float into a Float so it can be passed as the Number argument of
        // formatPatternDecimals.
        return PriceFormatter.formatPatternDecimals((Number) sysBuyAvgPrice, decimalDigits);
    }

    public String getSysSaleAvgPriceShow() {
        return PriceFormatter.formatPatternDecimals((Number) sysSaleAvgPrice,decimalDigits);
    }

    public int getFundType() {
        return fundType;
    }

    public void setFundType(int fundType) {
        this.fundType = fundType;
    }

    public double getActualCounterFee() {
        return actualCounterFee;
    }

    /**
     * Returns a string resource id, or null for -1 or any unmapped balanceType. Codes 1 and 3
     * share one resource. Code 4 depends on the sign of lossProfit: for example, lossProfit 8.5
     * picks stop_gain_sale, while 0 or -12.5 picks stop_loss_sale.
     */
    @Deprecated
    public Integer getSaleOperationResId() {
        Integer result = null;
        if (balanceType != -1) {
            if (balanceType == 1 || balanceType == 3) {
                result = R.string.time_up_sale;
            } else if (balanceType == 2) {
                result = R.string.market_price_sale;
            } else if (balanceType == 4) {
                result = getLossProfit() > 0 ? R.string.stop_gain_sale : R.string.stop_loss_sale;
            }
        }


        return result;
    }

    /**
     * Maps codes 100 to 106 and 200 to fixed Chinese labels. Any other value, including -1, gives
     * null, so callers must handle a missing label.
     */
    public String getSaleOperationString() {
        String result = null;
        if (balanceType != -1) {
            switch (balanceType) {
                case 100:
                    result = "用户结算";
                    break;
                case 101:
                    result = "人工结算";
                    break;
                case 102:
                    result = "定时清仓";
                    break;
                case 103:
                    result = "风控触发";
                    break;
                case 104:
                    result = "止盈";
                    break;
                case 105:
                    result = "止损";
                    break;
                case 106:
                    result = "移动止损";
                    break;
                case 200:
                    result = "策略平仓";
                    break;
            }
        }

        return result;
    }

    /**
     * Uses modifyDate as the settlement time, in 24-hour format down to seconds.
     */
    public String getBalanceDateShow() {
        return DateFormatter.formatDate(modifyDate, "yyyy-MM-dd HH:mm:ss");
    }

    public String getSysCommitBuyDateShow() {
        return DateFormatter.formatDate(sysLastBuyDate, "yyyy-MM-dd HH:mm:ss");
    }

    public String getSysCommitSaleDateShow() {
        return DateFormatter.formatDate(sysLastSellDate, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Day-only form of the same timestamp, with Chinese year, month and day markers.
     */
    public String getSaleDateDay() {
        return DateFormatter.formatDate(sysLastSellDate, "yyyy年MM月dd日");
    }

    /**
     * Only status 5 counts as a failed entrust. Every other status returns false.
     */
    public boolean isEntrustFail() {
        return status == 5;
    }

    public boolean isFundTypeMoney() {
        return fundType == FUND_TYPE_MONEY;
    }


    public boolean isMarketPrice() {
        return buyEntrustType == BUY_TYPE_MARKET;
    }

    public boolean isLimitPrice() {
        return buyEntrustType == BUY_TYPE_LIMIT;
    }

    /**
     * Only the value 1 counts as deferred. The default 0 and any other value return false.
     */
    public boolean isDeferOrder() {
        return this.deferStatus ==1;
    }

    /**
     * Same rule as isDeferOrder: only trailStopLoss equal to 1 returns true.
     */
    public boolean isTrailStopOrder(){ return this.trailStopLoss==1;}

}
