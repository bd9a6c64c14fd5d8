/*
 * Data-free feed row that reports the slider view type.
 */
package com.cyveria.classes;

public class SliderItem extends FeedsListItem {
    @Override
    public int getType() {
        return TYPE_SLIDER;
    }
}
