/*
 * A mutable order payload. It carries product identity as two code and type-id pairs, order size
 * and options, stop totals, fee items, a sign, a unit and coupon data. gylx, gyzj, surcharge and
 * couponIds have setters but no getters, and useCoupon has a getter but no setter. Being private,
 * their values are reachable outside this class only through reflection, such as a JSON
 * serializer.
 */
package com.talrivex.magnifier.model.newmodel;

import java.util.Date;
import java.util.List;

/**
 * 期货下单数据: what /order/buy sends, also kept in HolidayPrefs as the quick-buy and light-order presets.
 * productCode1/productTypeId1 are the 1/10 variant's, used when oneTenth is set. stopLoss and stopProfit
 * are totals over count.
 */
public class FuturesPayOrderData extends PayOrderData {

    private String externalId;
    private String productCode;
    private int productTypeId;
    private String productCode1;
    private int productTypeId1;
    /**
     * This class only stores the flag. getProductCode and getProductTypeId never switch on it, so
     * when it is true the caller must read productCode1 and productTypeId1 itself.
     */
    private boolean oneTenth;
    private int count;
    private int deferStatus;
    /**
     * An int flag, not a boolean. isTrailStopEnable treats only 1 as on, so 0, 2 or any other
     * value means off.
     */
    private int trailStopLoss;
    private int fundType;
    private int tradeType;
    /**
     * Totals for the whole order: for example, count 3 with a per-hand stop loss of 200 is stored
     * as 600.
     */
    private double stopLoss;
    private double stopProfit;
    /**
     * A java.util.Date, so its stored or sent form depends on the serializer's date format, not on
     * a fixed string.
     */
    private Date userBuyDate;
    private double counter_fee;
    private double gylx;
    private double gyzj;
    private double surcharge;
    private double rate;
    private String sign;
    private String unit;
    /**
     * There is no setter, so this stays false unless deserialization sets it.
     */
    private boolean useCoupon;
    private List<?> couponIds;

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public int getProductTypeId() {
        return productTypeId;
    }

    public void setProductTypeId(int productTypeId) {
        this.productTypeId = productTypeId;
    }

    public String getProductCode1() {
        return productCode1;
    }

    public void setProductCode1(String productCode1) {
        this.productCode1 = productCode1;
    }

    public int getProductTypeId1() {
        return productTypeId1;
    }

    public void setProductTypeId1(int productTypeId1) {
        this.productTypeId1 = productTypeId1;
    }

    public boolean isOneTenth() {
        return oneTenth;
    }

    public void setOneTenth(boolean oneTenth) {
        this.oneTenth = oneTenth;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDeferStatus() {
        return deferStatus;
    }

    public void setDeferStatus(int deferStatus) {
        this.deferStatus = deferStatus;
    }

    public int getTrailStopLoss() {
        return trailStopLoss;
    }

    public void setTrailStopLoss(int trailStopLoss) {
        this.trailStopLoss = trailStopLoss;
    }

    /**
     * Example: trailStopLoss 1 gives true, and 0 gives false.
     */
    public boolean isTrailStopEnable() {
        return trailStopLoss == 1;
    }

    public int getFundType() {
        return fundType;
    }

    public void setFundType(int fundType) {
        this.fundType = fundType;
    }

    public int getTradeType() {
        return tradeType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public double getStopLoss() {
        return stopLoss;
    }

    public void setStopLoss(double stopLoss) {
        this.stopLoss = stopLoss;
    }

    public double getStopProfit() {
        return stopProfit;
    }

    public void setStopProfit(double stopProfit) {
        this.stopProfit = stopProfit;
    }

    public Date getUserBuyDate() {
        return userBuyDate;
    }

    public void setUserBuyDate(Date userBuyDate) {
        this.userBuyDate = userBuyDate;
    }

    public double getCounter_fee() {
        return counter_fee;
    }

    public void setCounter_fee(double counter_fee) {
        this.counter_fee = counter_fee;
    }

    public void setGylx(double gylx) {
        this.gylx = gylx;
    }

    public void setGyzj(double gyzj) {
        this.gyzj = gyzj;
    }

    public void setSurcharge(double surcharge) {
        this.surcharge = surcharge;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isUseCoupon() {
        return useCoupon;
    }

    /**
     * Keeps the caller's list reference as given, so later changes to that list show up here. The
     * wildcard type accepts any element type.
     */
    public void setCouponIds(List<?> couponIds) {
        this.couponIds = couponIds;
    }
}
