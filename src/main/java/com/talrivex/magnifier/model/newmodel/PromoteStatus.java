package com.talrivex.magnifier.model.newmodel;

/** Partner state: 0 none, 1 approved, 2 under review, 3 refused. */
public class PromoteStatus {

    private int isPromote;

    public int getIsPromote() {
        return isPromote;
    }

}
