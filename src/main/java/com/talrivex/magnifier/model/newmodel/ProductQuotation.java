/*
 * Holds one product's quote: its code, last, ask and bid prices, plus a change value kept as text
 * and a percentage. It has only getters and setters, and because it implements Serializable, every
 * field must stay serializable for instances to be written out.
 */
package com.talrivex.magnifier.model.newmodel;

import java.io.Serializable;

public class ProductQuotation implements Serializable {

    private String changeValue;
    /**
     * Boxed Float, so it reads null until set, while the three float prices default to 0.
     */
    private Float percentage;
    /** 卖一价 */
    private float askPrice;
    /** 买一价 */
    private float bidPrice;
    /** 最新价 */
    private float lastPrice;
    /**  产品代码 */
    private String code;

    public String getChangeValue() {
        return changeValue;
    }

    public void setChangeValue(String changeValue) {
        this.changeValue = changeValue;
    }

    public Float getPercentage() {
        return percentage;
    }

    public float getLastPrice() {
        return lastPrice;
    }

    public float getAskPrice() {
        return askPrice;
    }

    public float getBidPrice() {
        return bidPrice;
    }

    public String getCode() {
        return code;
    }

    public void setPercentage(Float percentage) {
        this.percentage = percentage;
    }

    public void setLastPrice(float lastPrice) {
        this.lastPrice = lastPrice;
    }

    public void setAskPrice(float askPrice) {
        this.askPrice = askPrice;
    }

    public void setBidPrice(float bidPrice) {
        this.bidPrice = bidPrice;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
