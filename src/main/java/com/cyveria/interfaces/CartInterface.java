/*
 * Callback contract with a single method for closing the cart.
 */
package com.cyveria.interfaces;

public interface CartInterface {
    void CloseCart();
}
