/*
 * Base for cart rows; each subclass reports one of three view types.
 */
package com.cyveria.classes;

public abstract class CartListItem {
    public static final int TYPE_CART_INFO = 0;
    public static final int TYPE_CART_PRODUCT = 1;
    public static final int TYPE_CART_TOTAL = 2;

    public abstract int getType();
}
