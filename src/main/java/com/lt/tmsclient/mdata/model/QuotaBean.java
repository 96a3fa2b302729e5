package com.lt.tmsclient.mdata.model;

/**
 * The quote handed to MarketDataListener.onMarketData as JSON. Its getters name the keys the
 * listeners read (productName, lastPrice, changeValue, changeRate, bidPrice1, askPrice1, bidQty1,
 * askQty1, timeStamp, totalQty).
 */
public class QuotaBean {

    /**
     * Has no getter, so it is not written out itself.
     */
    private NewQuotaBean quota;

    public QuotaBean(NewQuotaBean quota) {
        this.quota = quota;
    }

    public String getProductName() {
        return quota.getProductName();
    }

    public double getLastPrice() {
        return quota.getLastPrice();
    }

    public double getChangeValue() {
        return quota.getChangeValue();
    }

    public double getChangeRate() {
        return quota.getChangeRate();
    }

    public double getBidPrice1() {
        return quota.getBidPrice1();
    }

    public double getAskPrice1() {
        return quota.getAskPrice1();
    }

    public Integer getBidQty1() {
        return quota.getBidQty1();
    }

    public Integer getAskQty1() {
        return quota.getAskQty1();
    }

    public long getTimeStamp() {
        return quota.getTimeStamp();
    }

    public Integer getTotalQty() {
        return quota.getTotalQty();
    }
}
