/*
 * Cart row that wraps one CartItem and reports the product view type.
 */
package com.cyveria.classes;

public class ProductItemCart extends CartListItem {

    private CartItem ci;

    public CartItem getCi() {
        return ci;
    }

    public void setCi(CartItem ci) {
        this.ci = ci;
    }

    @Override
    public int getType() {
        return TYPE_CART_PRODUCT;
    }

}
