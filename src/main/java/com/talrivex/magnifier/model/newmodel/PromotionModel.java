package com.talrivex.magnifier.model.newmodel;

/** Invite totals: friends registered and their consumption. */
public class PromotionModel {

    private int registCount;
    private int consumerSum;

    public int getRegistCount() {
        return registCount;
    }

    public int getConsumerSum() {
        return consumerSum;
    }

}
