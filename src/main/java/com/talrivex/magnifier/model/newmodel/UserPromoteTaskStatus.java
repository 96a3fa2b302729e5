package com.talrivex.magnifier.model.newmodel;

/** One reward tier of the share task. */
public class UserPromoteTaskStatus {

    private boolean userCompletePromote;

    public boolean IsUserCompletePromote() {
        return userCompletePromote;
    }
}
