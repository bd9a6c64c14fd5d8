/*
 * Base for search rows; SearchAdapter uses getType as the view type.
 */
package com.cyveria.classes;

public abstract class SearchListItem {
    public static final int TYPE_RESULT = 0;
    public static final int TYPE_FOOTER = 1;

    public abstract int getType();
}
