/*
 * Read-only record of a referred user: the nickname, a long timestamp for creation, and two hand
 * counts, consumerHands and subConsumerHands.
 */
package com.talrivex.magnifier.model.newmodel;

/** A user registered through the promoter's link. */
public class PromoteSubUsersModel {

    private String nickName;
    private long createDate;
    private int consumerHands;
    private int subConsumerHands;

    public String getNickName() {
        return nickName;
    }

    /**
     * Primitive long, so a missing date reads as 0.
     */
    public long getCreateDate() {
        return createDate;
    }

    public int getConsumerHands() {
        return consumerHands;
    }

    public int getSubConsumerHands() {
        return subConsumerHands;
    }

}
