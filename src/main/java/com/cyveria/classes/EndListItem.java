/*
 * Data-free feed row that reports the end-of-list view type.
 */
package com.cyveria.classes;

public class EndListItem extends FeedsListItem {
    @Override
    public int getType() {
        return TYPE_END;
    }
}
