/*
 * Read-only promoter dashboard: level, commission figures, a draw flag, the last change time and
 * three int counters.
 */
package com.talrivex.magnifier.model.newmodel;

/** The promoter's dashboard. */
public class PromoterDetailModel {

    /**
     * A boxed Integer, so unlike the int counters it can be null when the level is absent.
     * Unboxing it without a check throws NullPointerException.
     */
    private Integer promoteLevel;
    /**
     * Commission amounts are strings, not numbers, so they must be parsed before any arithmetic.
     */
    private String commissionsCurDraw;
    private String commissionTotal;
    /**
     * canDraw is an int code, not a boolean.
     */
    private int canDraw;
    private String lastModifyTime;
    private int registCount;
    private int consumerCount;
    private int consumerHandSum;

    public Integer getPromoteLevel() {
        return promoteLevel;
    }

    public String getCommissionsCurDraw() {
        return commissionsCurDraw;
    }

    public String getCommissionTotal() {
        return commissionTotal;
    }

    public int getCanDraw() {
        return canDraw;
    }

    public String getLastModifyTime() {
        return lastModifyTime;
    }

    public int getRegistCount() {
        return registCount;
    }

    public int getConsumerCount() {
        return consumerCount;
    }

    public int getConsumerHandSum() {
        return consumerHandSum;
    }

}
