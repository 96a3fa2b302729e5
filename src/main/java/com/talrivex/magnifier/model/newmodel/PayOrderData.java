/*
 * Base holder for cached order data, keeping the order time and the price the user typed.
 * OrderEditData extends it.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 *    提交下单/递延时，我们缓存相关的订单数据，用于下次的初始化
 */
public class PayOrderData {


    protected String orderTime;
    //用户输入的交易价，（限价止盈和限价止损的数据需要用来设置默认值）
    protected Double userBuyPrice;

    /**
     * Boxed Double that stays null until set.
     */
    public Double getUserBuyPrice() {
        return userBuyPrice;
    }


    public void setUserBuyPrice(Double userBuyPrice) {
        this.userBuyPrice = userBuyPrice;
    }
    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getOrderTime() {
        return orderTime;
    }


}
