package com.talrivex.magnifier.model.newmodel.position;

/**
 * /order/updateDeferAndProfitLoss 的结果 data: the order's values after the edit.
 */
public class EditOrderResponse {

    private String orderId;
    private double stopLoss;
    private double stopProfit;
    private int deferStatus;
    private int trailStopLoss;
}
