/*
 * Mutable per-product order preset: futuresCode identifies the product, and count, stopLoss and
 * stopProfit hold the values to prefill.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 下单缓存: the last hands, stop loss and stop profit per product, to prefill the next order.
 */
public class OrderDataCache {

    private String futuresCode;
    private int count;
    /**
     * These are float, while FuturesPayOrderData uses double, so values copied between the two are
     * narrowed to float precision.
     */
    private float stopLoss;
    private float stopProfit;

    public String getFuturesCode() {
        return futuresCode;
    }

    public void setFuturesCode(String futuresCode) {
        this.futuresCode = futuresCode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float getStopLoss() {
        return stopLoss;
    }

    public void setStopLoss(float stopLoss) {
        this.stopLoss = stopLoss;
    }

    public float getStopProfit() {
        return stopProfit;
    }

    public void setStopProfit(float stopProfit) {
        this.stopProfit = stopProfit;
    }
}
