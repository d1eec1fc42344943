/*
 * Gson maps one entry's code and name from the JSON keys aa_code and aa_name, and the class is
 * Serializable so it can travel in a Bundle.
 */
package com.raldarel.modulePlanningCal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AAData implements Serializable {

    @SerializedName("aa_code")
    private String aaCode;

    @SerializedName("aa_name")
    private String aaName;

    public String getAaCode() {
        return aaCode;
    }

    public void setAaCode(String aaCode) {
        this.aaCode = aaCode;
    }

    public String getAaName() {
        return aaName;
    }

    public void setAaName(String aaName) {
        this.aaName = aaName;
    }

}
