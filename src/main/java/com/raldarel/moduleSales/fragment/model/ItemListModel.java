/*
 * A plain holder with a getter and setter per field and no checks; every field stays null until
 * its setter runs, and nothing here converts the text values.
 */
package com.raldarel.moduleSales.fragment.model;

/**
 * One cart row as DbHelper stores it: the product, its name, quantity, unit price and image, all
 * as text.
 */
public class ItemListModel {

    private String productId;
    private String itemName;
    /**
     * Quantity and price are kept as text, so any code that totals a row must parse them and cope
     * with whatever text they hold.
     */
    private String qty;
    private String price;
    private String imageURL;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
