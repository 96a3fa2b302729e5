package com.talrivex.magnifier.model.account;

/**
 * Pairs an integer isOpen value with a live URL string, each exposed through a plain getter and
 * setter.
 */
public class Live {
    int isOpen;
    String liveUrl;

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public void setLiveUrl(String liveUrl) {
        this.liveUrl = liveUrl;
    }
}
