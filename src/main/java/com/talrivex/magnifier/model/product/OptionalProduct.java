package com.talrivex.magnifier.model.product;

/**
 * 自选商品，编辑时可勾选
 */
public class OptionalProduct {

    private String productCode;
    private String productName;
    private boolean checked;

    public String getProductCode() {
        return productCode;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
