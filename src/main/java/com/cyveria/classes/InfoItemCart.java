/*
 * Data-free cart row that reports the info view type.
 */
package com.cyveria.classes;

public class InfoItemCart extends CartListItem {

    @Override
    public int getType() {
        return TYPE_CART_INFO;
    }

}
