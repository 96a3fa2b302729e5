/*
 * Keeps the settings chosen when placing an order: product code, fund type, stop loss, stop profit
 * and multiple. It round-trips them through Gson JSON so they can be stored as a string and
 * rebuilt later.
 */
package com.talrivex.magnifier.model.cache;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * @描述:存储下单时设置的本地数据
 */

public class OrderPlaceCache {

    private String productCode;
    private int fundType;
    private double stopLoss;
    private double stopProfit;
    private int multiple;

    /**
     * A null or empty string returns null without parsing, so callers must handle a missing cache.
     * Malformed JSON makes Gson throw instead.
     */
    public static OrderPlaceCache toCache(String json) {
        return TextUtils.isEmpty(json)? null : new Gson().fromJson(json, OrderPlaceCache.class);
    }

    public OrderPlaceCache(String productCode, int fundType, double stopLoss, double stopProfit, int multiple) {
        this.productCode = productCode;
        this.fundType = fundType;
        this.stopLoss = stopLoss;
        this.stopProfit = stopProfit;
        this.multiple = multiple;
    }

    public String getProductCode() {
        return productCode;
    }

    public int getFundType() {
        return fundType;
    }

    public double getStopLoss() {
        return stopLoss;
    }

    public double getStopProfit() {
        return stopProfit;
    }

    public int getMultiple() {
        return multiple;
    }

    /**
     * Gson writes the five private fields under their field names, which is the same shape toCache
     * reads back.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
