/*
 * Holds an opening step, a user name and an opening count as plain fields.
 */
package com.talrivex.magnifier.model.account;

public class AccOpeningCount {

    public int openingStep;
    public String userName;
    public int openingCount;
}
