/*
 * A single read-only flag that reads false when the key is absent.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 是否节假日
 */
public class HolidayModel {

    private boolean isHoliday;

    public boolean isHoliday() {
        return isHoliday;
    }
}
