/*
 * Holds one cart line: a product, its quantity and a stored total price for that line. The total
 * is set separately and is not computed here from the quantity.
 */
package com.cyveria.classes;

public class CartItem {

    private Product ItemProduct;

    private int qty;
    private int total_price_by_item;

    public Product getItemProduct() {
        return ItemProduct;
    }

    public void setItemProduct(Product itemProduct) {
        ItemProduct = itemProduct;
    }

    public int getQty() {
        return qty;
    }

    public void setQty(int qty) {
        this.qty = qty;
    }

    public int getTotal_price_by_item() {
        return total_price_by_item;
    }

    public void setTotal_price_by_item(int total_price_by_item) {
        this.total_price_by_item = total_price_by_item;
    }
}
