package com.talrivex.magnifier.model.newmodel.finance;

/** A count answer (usefulCouponCount). */
public class Count {

    private int count;

    public int getCount() {
        return count;
    }

}
