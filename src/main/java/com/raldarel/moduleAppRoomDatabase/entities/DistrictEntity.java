/*
 * Stores one district. Gson sets the fields from JSON keys by reflection, while Room moves each
 * column through the matching getter and setter. Being Serializable, a row can be passed whole by
 * Java serialization.
 */
package com.raldarel.moduleAppRoomDatabase.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * dt_code is the primary key. st_code is the parent state's code, kept as a plain column.
 */
@Entity
public class DistrictEntity implements Serializable {

    /**
     * The state code is not enforced by any foreign key, so a district may point at a state that
     * is not stored. Removing a state removes none of its districts.
     */
    @SerializedName("st_code")
    private String st_code;

    @SerializedName("dt_code")
    @PrimaryKey
    private String dt_code;

    @SerializedName("dt_name")
    private String dt_name;

    public String getSt_code() {
        return st_code;
    }

    public String getDt_code() {
        return dt_code;
    }

    public String getDt_name() {
        return dt_name;
    }

    public void setSt_code(String st_code) {
        this.st_code = st_code;
    }

    public void setDt_code(String dt_code) {
        this.dt_code = dt_code;
    }

    public void setDt_name(String dt_name) {
        this.dt_name = dt_name;
    }
}
