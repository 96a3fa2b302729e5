package com.talrivex.magnifier.model.newmodel;

/**
 * One order's state from /order/futures/orderStatus: status 1 success, 2 failed, else still waiting.
 */
public class OrderStatus {

    private String orderId;
    private int status;

    public boolean isSuccess() {
        return status == 1;
    }

    public boolean isFail() {
        return status == 2;
    }

    public boolean isWait() {
        return !isSuccess() && !isFail();
    }
}
