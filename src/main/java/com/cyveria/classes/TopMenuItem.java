/*
 * Data-free feed row that reports the top menu view type.
 */
package com.cyveria.classes;

public class TopMenuItem extends FeedsListItem {
    @Override
    public int getType() {
        return TYPE_TOP_MENU;
    }
}
