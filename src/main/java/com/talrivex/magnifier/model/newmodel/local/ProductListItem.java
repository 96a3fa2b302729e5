package com.talrivex.magnifier.model.newmodel.local;

import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a product list: the product, its latest quotation, its open-order count and the row
 * position it was last shown at.
 */
public class ProductListItem {

    private Product product;
    private ProductQuotation quotation;
    private PositionOrderCount orderCount;
    private int position;

    public ProductListItem(Product product) {
        this.product = product;
    }

    /**
     * Rebuilds items from products: a product already listed keeps its quotation unless quotations
     * hold a newer one for its code; each gets its count from counts.
     */
    public static void updateProductList(List<ProductListItem> items, List<Product> products,
                                         List<PositionOrderCount> counts, List<ProductQuotation> quotations) {
        if (items == null || products == null) {
            return;
        }
        List<ProductListItem> old = new ArrayList<>(items);
        items.clear();
        for (Product product : products) {
            ProductListItem item = new ProductListItem(product);
            for (ProductListItem previous : old) {
                if (product.getProductCode().equals(previous.product.getProductCode())) {
                    item.quotation = previous.quotation;
                }
            }
            if (quotations != null) {
                for (ProductQuotation quotation : quotations) {
                    if (product.getProductCode().equals(quotation.getCode())) {
                        item.quotation = quotation;
                    }
                }
            }
            items.add(item);
        }
        updateProductList(items, counts);
    }

    /** Gives each item the count of its product code, or none. */
    public static void updateProductList(List<ProductListItem> items, List<PositionOrderCount> counts) {
        for (ProductListItem item : items) {
            item.orderCount = null;
            if (counts != null) {
                for (PositionOrderCount count : counts) {
                    if (item.product.getProductCode().equals(count.getProductCode())) {
                        item.orderCount = count;
                    }
                }
            }
        }
    }

    public static void removePositionCounts(List<ProductListItem> items) {
        updateProductList(items, null);
    }

    public Product getProduct() {
        return product;
    }

    public ProductQuotation getQuotation() {
        return quotation;
    }

    public void setQuotation(ProductQuotation quotation) {
        this.quotation = quotation;
    }

    public PositionOrderCount getOrderCount() {
        return orderCount;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
