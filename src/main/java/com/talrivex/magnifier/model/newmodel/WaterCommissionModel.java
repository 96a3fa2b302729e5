/*
 * Read-only commission movement: a double amount, with the creation date and the status held as
 * strings.
 */
package com.talrivex.magnifier.model.newmodel;

/** A commission movement. */
public class WaterCommissionModel {

    private double inOutCommissions;
    private String createDate;
    private String status;

    public double getInOutCommissions() {
        return inOutCommissions;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getStatus() {
        return status;
    }

}
