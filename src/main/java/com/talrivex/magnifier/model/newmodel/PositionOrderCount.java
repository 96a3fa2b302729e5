package com.talrivex.magnifier.model.newmodel;

/**
 * 商品持仓单数
 */
public class PositionOrderCount {

    private String productCode;
    private int count;

    public String getProductCode() {
        return productCode;
    }

    /**
     * Only a positive count means orders are held; zero or a negative count gives false.
     */
    public boolean hasOrders() {
        return count > 0;
    }
}
