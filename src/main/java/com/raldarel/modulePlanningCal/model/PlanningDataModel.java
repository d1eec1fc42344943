package com.raldarel.modulePlanningCal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One plan of a field worker: a title shown from start to end inclusive, dates as "yyyy-MM-dd".
 */
public class PlanningDataModel implements Serializable {

    @SerializedName("start")
    private String startDate;

    @SerializedName("end")
    private String endDate;

    @SerializedName("title")
    private String title;

    @SerializedName("trns_id")
    private String trnsId;

    @SerializedName("vill_code")
    private String vCode;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getTitle() {
        return title;
    }

    public String getTrnsId() {
        return trnsId;
    }

    public String getvCode() {
        return vCode;
    }
}
