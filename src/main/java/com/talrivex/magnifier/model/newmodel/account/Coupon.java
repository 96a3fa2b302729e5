/*
 * A read-only coupon: its amount, name, end time, use type, availability flag and status code,
 * each read through a getter, with no setters.
 */
package com.talrivex.magnifier.model.newmodel.account;

/** A coupon; status 5 is used, 7 expired. */
public class Coupon {

    private int amount;
    private boolean available;
    private String couponName;
    private String endTime;
    private int status;
    private String useTypeName;

    public int getAmount() {
        return amount;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getCouponName() {
        return couponName;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public String getUseTypeName() {
        return useTypeName;
    }

    /**
     * Name and amount joined by one space, e.g. couponName "Cash" and amount 10 give "Cash 10"; a
     * missing name prints as "null".
     */
    @Override
    public String toString() {
        return couponName + " " + amount;
    }
}
