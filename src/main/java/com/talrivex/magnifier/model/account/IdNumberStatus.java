package com.talrivex.magnifier.model.account;

/**
 * Wraps one integer isOpen value with a getter and a setter.
 */
public class IdNumberStatus {
    int isOpen;

    public int getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }
}
