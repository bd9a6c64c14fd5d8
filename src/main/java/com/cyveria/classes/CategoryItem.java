package com.cyveria.classes;

/**
 * Feed row for a category title; it wraps one Category.
 */
public class CategoryItem extends FeedsListItem {

    private Category category;

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    @Override
    public int getType() {
        return TYPE_CATEGORY;
    }
}
