/*
 * Product category with an id, English and French names and a logo, held in fields reached through
 * getters and setters.
 */
package com.cyveria.classes;

public class Category {

    private int category_id;
    private String category_en;
    private String category_fr;
    private String category_logo;

    /**
     * Two categories are equal when the id, both names and the logo all match and the classes are
     * exactly the same, so an instance of a subclass never equals a plain Category.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if ((obj == null) || (obj.getClass() != this.getClass()))
            return false;
        Category category = (Category) obj;
        return category.category_en.equals(this.category_en) &&
                category.category_fr.equals(this.category_fr) &&
                category.category_logo.equals(this.category_logo) &&
                category.category_id == this.category_id;
    }

    /**
     * Hashes on the id alone; this stays consistent with equals because equal categories share an
     * id, and categories that differ only in names or logo share a hash.
     */
    @Override
    public int hashCode() {
        return category_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getCategory_en() {
        return category_en;
    }

    public void setCategory_en(String category_en) {
        this.category_en = category_en;
    }

    public String getCategory_fr() {
        return category_fr;
    }

    public void setCategory_fr(String category_fr) {
        this.category_fr = category_fr;
    }

    public String getCategory_logo() {
        return category_logo;
    }

    public void setCategory_logo(String category_logo) {
        this.category_logo = category_logo;
    }
}
