/*
 * Data-free feed row that reports the brands view type.
 */
package com.cyveria.classes;

public class BrandsItem extends FeedsListItem {
    @Override
    public int getType() {
        return TYPE_BRANDS;
    }
}
