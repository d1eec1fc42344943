package com.raldarel.moduleSales.fragment.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One row of the monthly target: the item, its category, and the target, sold and remaining
 * quantities as the server sends them.
 */
public class MonthlyTargetModel implements Serializable {

    @SerializedName("item_nm")
    private String itemNm;

    @SerializedName("category")
    private String category;

    @SerializedName("target")
    private String target;

    @SerializedName("sold")
    private String sold;

    @SerializedName("remain")
    private String remain;

    public String getItemNm() {
        return itemNm;
    }

    public String getCategory() {
        return category;
    }

    public String getTarget() {
        return target;
    }

    public String getSold() {
        return sold;
    }

    public String getRemain() {
        return remain;
    }
}
