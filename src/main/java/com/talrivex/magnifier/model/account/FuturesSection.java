/*
 * Adapts Product to a sectioned list entity. One constructor builds a header row carrying a title,
 * and the other builds an item row wrapping a product.
 */
package com.talrivex.magnifier.model.account;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.talrivex.magnifier.model.newmodel.Product;

public class FuturesSection extends SectionEntity<Product> {

    public FuturesSection(boolean isHeader, String header) {
        super(isHeader,header);
    }

    public FuturesSection(Product product) {
        super(product);
    }
}
