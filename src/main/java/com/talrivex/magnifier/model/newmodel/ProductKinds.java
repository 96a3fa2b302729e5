/*
 * Read-only category id and display name; id reads 0 when absent.
 */
package com.talrivex.magnifier.model.newmodel;

/**
 * 商品分类
 */
public class ProductKinds {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
