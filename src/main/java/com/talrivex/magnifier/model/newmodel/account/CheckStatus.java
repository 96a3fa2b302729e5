package com.talrivex.magnifier.model.newmodel.account;

/**
 * Status shared by the checks before a withdrawal (telephone, real name, bank card): 0 means not
 * done yet.
 */
public class CheckStatus {
    private int status;

    public int getStatus() {
        return status;
    }
}
