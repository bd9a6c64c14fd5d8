/*
 * Plain data holder for one catalogue product: every field is set and read through its own
 * accessor, and nothing is checked or derived. GlobalFunctions reads the reference, description
 * and price when it shares a product, and ProductItem wraps an instance as a feed row.
 */
package com.cyveria.classes;

public class Product {

    private int id;
    private String reference;
    private String description;
    private String units;
    private String rayon;
    /**
     * Integer amount that GlobalFunctions.formatPrice turns into text, e.g. 990 becomes "990 FCFA"
     * and 1000000 becomes "1 000 000 FCFA".
     */
    private int price;
    private String filename;
    private int stock_qty;
    /**
     * Two independent flags stored with the product; this class attaches no behaviour to either of
     * them.
     */
    private boolean favorite;
    private boolean checked;
    /**
     * Category the product belongs to, the same type that CategoryItem wraps for a feed title.
     */
    private Category category;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setRayon(String rayon) {
        this.rayon = rayon;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public int getStock_qty() {
        return stock_qty;
    }

    public void setStock_qty(int stock_qty) {
        this.stock_qty = stock_qty;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }
}
