/*
 * Receives one quote as fastjson fills it through the setters, field by field. QuotaBean then
 * wraps it and reads every field back unchanged through its own getters to make the JSON the
 * listeners get. The bean keeps no state beyond these ten fields and does no arithmetic of its
 * own.
 */
package com.lt.tmsclient.mdata.model;

/**
 * DATA of a market data push (code 1005) as it comes off the wire. timeStamp is in milliseconds.
 */
public class NewQuotaBean {

    private String productName;

    /**
     * Prices and rates are primitive doubles, so a key missing from the push leaves 0.0, which
     * cannot be told apart from a real zero.
     */
    private double lastPrice;

    private double changeValue;

    private double changeRate;

    private double bidPrice1;

    private double askPrice1;

    /**
     * Quantities are Integer, not int, so a missing quantity stays null instead of 0. Any code
     * that unboxes it, for example by assigning it to an int, throws on null.
     */
    private Integer bidQty1;

    private Integer askQty1;

    /**
     * It is a long because a millisecond count overflows an int. The largest int, about 2.1e9, is
     * under 25 days of milliseconds.
     */
    private long timeStamp;

    private Integer totalQty;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public double getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(double lastPrice) {
        this.lastPrice = lastPrice;
    }

    public double getChangeValue() {
        return changeValue;
    }

    public void setChangeValue(double changeValue) {
        this.changeValue = changeValue;
    }

    public double getChangeRate() {
        return changeRate;
    }

    public void setChangeRate(double changeRate) {
        this.changeRate = changeRate;
    }

    public double getBidPrice1() {
        return bidPrice1;
    }

    public void setBidPrice1(double bidPrice1) {
        this.bidPrice1 = bidPrice1;
    }

    public double getAskPrice1() {
        return askPrice1;
    }

    public void setAskPrice1(double askPrice1) {
        this.askPrice1 = askPrice1;
    }

    public Integer getBidQty1() {
        return bidQty1;
    }

    public void setBidQty1(Integer bidQty1) {
        this.bidQty1 = bidQty1;
    }

    public Integer getAskQty1() {
        return askQty1;
    }

    public void setAskQty1(Integer askQty1) {
        this.askQty1 = askQty1;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Integer getTotalQty() {
        return totalQty;
    }

    public void setTotalQty(Integer totalQty) {
        this.totalQty = totalQty;
    }
}
