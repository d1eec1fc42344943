/*
 * Stores one sales item, decoded from server JSON by Gson through the @SerializedName keys. The
 * same object is stored by Room, which uses the getters and setters for each column. Serializable
 * allows the whole item to be copied by Java serialization.
 */
package com.raldarel.moduleAppRoomDatabase.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One sales item. itemId is the primary key. mrp and qty (the stock) are kept as text, as the
 * server sends them.
 */
@Entity
public class ItemListEntity implements Serializable {

    @SerializedName("itemName")
    private String itemName;

    @SerializedName("itemDescription")
    private String itemDescription;

    /**
     * Since the price is text, it compares as a string until parsed, so "9" sorts after "10". A
     * value that is not a number only fails when some code parses it.
     */
    @SerializedName("mrp")
    private String mrp;

    @SerializedName("itemId")
    @PrimaryKey
    private String itemId;

    @SerializedName("imageUrl")
    private String imageUrl;

    /**
     * This is text too. A stock of "0" is still a non-empty string, so checks on it must parse it
     * first.
     */
    @SerializedName("qty")
    private String qty;

    public String getItemName() {
        return itemName;
    }

    public String getItemDescription() {
        return itemDescription;
    }

    public String getMrp() {
        return mrp;
    }

    public String getItemId() {
        return itemId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getQty() {
        return qty;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemDescription(String itemDescription) {
        this.itemDescription = itemDescription;
    }

    public void setMrp(String mrp) {
        this.mrp = mrp;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }
}
