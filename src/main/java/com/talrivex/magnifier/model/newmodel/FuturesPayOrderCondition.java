/*
 * A conditional order is built through setters only and serialized by toString with Gson. As a
 * result, fields inherited from PayOrderData are included as well, and each JSON key is the exact
 * field name.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 条件单: sent whole as the orderData param (its toString is JSON). sizeSymbol tells the trigger:
 * price ≤ or ≥ conditionPrice.
 */
public class FuturesPayOrderCondition extends PayOrderData {

    private String externalId;
    private String productCode;
    private int fundType;
    private int tradeType;
    private int count;
    private int deferStatus;
    /**
     * These are int here, while FuturesPayOrderData uses double, so a condition order cannot carry
     * fractional stop amounts.
     */
    private int stopLoss;
    private int stopProfit;
    private int sizeSymbol;
    private double conditionPrice;

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setFundType(int fundType) {
        this.fundType = fundType;
    }

    public void setTradeType(int tradeType) {
        this.tradeType = tradeType;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDeferStatus(int deferStatus) {
        this.deferStatus = deferStatus;
    }

    public void setStopLoss(int stopLoss) {
        this.stopLoss = stopLoss;
    }

    public void setStopProfit(int stopProfit) {
        this.stopProfit = stopProfit;
    }

    public void setSizeSymbol(int sizeSymbol) {
        this.sizeSymbol = sizeSymbol;
    }

    public void setConditionPrice(double conditionPrice) {
        this.conditionPrice = conditionPrice;
    }

    @Override
    public String toString() {
        // Builds a new Gson on each call. Gson skips null fields by default, so an unset
        // externalId or productCode is left out, while unset ints and conditionPrice appear as 0.
        return new com.google.gson.Gson().toJson(this);
    }
}
