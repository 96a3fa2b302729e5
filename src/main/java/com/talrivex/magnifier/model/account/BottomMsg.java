package com.talrivex.magnifier.model.account;

/**
 * Wraps a single bottom message string behind a getter and a setter.
 */
public class BottomMsg {
    private String bottomMsg;

    public String getBottomMsg() {
        return bottomMsg;
    }

    public void setBottomMsg(String bottomMsg) {
        this.bottomMsg = bottomMsg;
    }
}
