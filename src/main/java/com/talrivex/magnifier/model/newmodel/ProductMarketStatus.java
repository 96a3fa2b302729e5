/*
 * Holds one market-session status with a remark, a time and a holiday flag. Its checks compare
 * status against the MARKET_STATUS codes in Product.
 */
package com.talrivex.magnifier.model.newmodel;

import java.io.Serializable;

public class ProductMarketStatus implements Serializable{

    private String remark;
    private String time;
    private int status;
    private boolean isHoliday;

    public String getRemark() {
        return remark;
    }

    public String getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }

    public boolean isHoliday() {
        return isHoliday;
    }

    /**
     * 正常交易，开市时间
     */
    public boolean isOpen() {
        // Both OPEN (3) and OPEN_BUY (1) count as open; OPEN_SALE (2) is none of open, closed or
        // resting here.
        return status == Product.MARKET_STATUS_OPEN || status == Product.MARKET_STATUS_OPEN_BUY;
    }

    /**
     * 闭市
     */
    public boolean isClose() {
        return status == Product.MARKET_STATUS_CLOSE;
    }

    /**
     * 休市
     */
    public boolean isRest() {
        return status == Product.MARKET_STATUS_REST;
    }

    /**
     * True on any holiday, even when the status is open, and otherwise only for CLOSE (0) or REST
     * (4).
     */
    public boolean shouldShowDialog() {
        return isHoliday() || isClose() || isRest();
    }
}
