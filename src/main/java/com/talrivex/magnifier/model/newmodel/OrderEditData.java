/*
 * Extends the cached order data with the edited order's id, fund type, new stop-profit and
 * stop-loss, defer status and trailing stop-loss status. Every value is set through a plain
 * setter. toString renders the object as Gson JSON, including the inherited orderTime and
 * userBuyPrice.
 */
package com.talrivex.magnifier.model.newmodel;

import com.google.gson.Gson;

/**
 * 设置关联订单，止盈，止损更新后需要更新相应的缓存数据
 */
public class OrderEditData extends PayOrderData {

    private String orderId;

    private int fundType;

    /**
     * Primitive doubles, so an unset new stop value reads as 0.
     */
    private double newStopProfit;
    private double newStopLoss;
    /**
     * Status codes are ints that read 0 until set.
     */
    private int deferStatus;
    private int trailStopLossStatus;

    public OrderEditData() {
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getFundType() {
        return fundType;
    }

    public void setFundType(int fundType) {
        this.fundType = fundType;
    }

    public double getNewStopProfit() {
        return newStopProfit;
    }

    public void setNewStopProfit(double newStopProfit) {
        this.newStopProfit = newStopProfit;
    }

    public double getNewStopLoss() {
        return newStopLoss;
    }

    public void setNewStopLoss(double newStopLoss) {
        this.newStopLoss = newStopLoss;
    }

    public int getDeferStatus() {
        return deferStatus;
    }

    public void setDeferStatus(int deferStatus) {
        this.deferStatus = deferStatus;
    }

    public int getTrailStopLossStatus() {
        return trailStopLossStatus;
    }

    public void setTrailStopLossStatus(int trailStopLossStatus) {
        this.trailStopLossStatus = trailStopLossStatus;
    }

    @Override
    public String toString() {

        return new Gson().toJson(this);
    }
}
