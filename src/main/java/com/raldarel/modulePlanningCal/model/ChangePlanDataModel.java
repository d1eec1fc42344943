/*
 * Holds one change-plan record mapped by Gson from JSON: the aa code and name, the plan_vill code
 * and name, the rltd_chng code and name, the isapprove flag, trns_dt and trns_id. Every field is a
 * String with a plain getter and setter, so flags and dates arrive unparsed and any meaning is
 * left to callers.
 */
package com.raldarel.modulePlanningCal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChangePlanDataModel implements Serializable {
    @SerializedName("aa_code")
    private String aaCode;

    @SerializedName("aa_name")
    private String aaName;

    @SerializedName("plan_vill")
    private String planVillCode;

    @SerializedName("plan_vill_nm")
    private String planVillNm;

    /**
     * The Java names differ from the JSON keys, so the wire format depends only on these
     * annotations and survives a field rename only while they stay.
     */
    @SerializedName("rltd_chng")
    private String changeVillCode;

    @SerializedName("rltd_chng_nm")
    private String changeVillName;

    @SerializedName("isapprove")
    private String isapprove;

    /**
     * Kept as the raw trns_dt string, and no date format is applied here.
     */
    @SerializedName("trns_dt")
    private String date;

    @SerializedName("trns_id")
    private String transId;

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

    public String getPlanVillCode() {
        return planVillCode;
    }

    public void setPlanVillCode(String planVillCode) {
        this.planVillCode = planVillCode;
    }

    public String getPlanVillNm() {
        return planVillNm;
    }

    public void setPlanVillNm(String planVillNm) {
        this.planVillNm = planVillNm;
    }

    public String getChangeVillCode() {
        return changeVillCode;
    }

    public void setChangeVillCode(String changeVillCode) {
        this.changeVillCode = changeVillCode;
    }

    public String getChangeVillName() {
        return changeVillName;
    }

    public void setChangeVillName(String changeVillName) {
        this.changeVillName = changeVillName;
    }

    public String getIsapprove() {
        return isapprove;
    }

    public void setIsapprove(String isapprove) {
        this.isapprove = isapprove;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }
}
