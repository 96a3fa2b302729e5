package com.talrivex.magnifier.model.account;

/**
 * Holds an opening count that defaults to 1, plus a result id.
 */
public class AccBankCount {
    public int openingCount = 1;

    public int resultId;
}
