package com.talrivex.magnifier.model.account;

/**
 * Holds a single count, sucCount, as a public field.
 */
public class IdVerifiedModel {

    public int sucCount ; // 开户成功的数量
}
