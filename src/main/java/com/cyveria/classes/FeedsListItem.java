/*
 * Base for feed rows; each subclass returns one of these six constants as its type.
 */
package com.cyveria.classes;

public abstract class FeedsListItem {
    public static final int TYPE_SLIDER = 0;
    public static final int TYPE_TOP_MENU = 1;
    public static final int TYPE_BRANDS = 2;
    public static final int TYPE_CATEGORY = 3;
    public static final int TYPE_PRODUCT = 4;
    public static final int TYPE_END = 5;

    public abstract int getType();
}
