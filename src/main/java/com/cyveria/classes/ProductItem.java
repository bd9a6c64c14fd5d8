/*
 * getType reports TYPE_PRODUCT, the tag that sets this row kind apart from the other FeedsListItem
 * kinds.
 */
package com.cyveria.classes;

/**
 * Feed row that wraps one Product.
 */
public class ProductItem extends FeedsListItem {

    private Product product;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    @Override
    public int getType() {
        return TYPE_PRODUCT;
    }
}
