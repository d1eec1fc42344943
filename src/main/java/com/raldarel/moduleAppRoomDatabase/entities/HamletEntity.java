/*
 * Defines a hamlet as both a Room table entity and a Gson-mapped model, keyed by hab_code, with
 * vill_code holding a village code.
 */
package com.raldarel.moduleAppRoomDatabase.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Entity
public class HamletEntity implements Serializable {

    /**
     * hab_code is the table's primary key.
     */
    @SerializedName("hab_code")
    @PrimaryKey
    private String hab_code;

    /**
     * The JSON key "name" fills hab_name, so the JSON field name and the Java field name differ
     * here.
     */
    @SerializedName("name")
    private String hab_name;

    @SerializedName("vill_code")
    private String vill_code;

    public String getVill_code() {
        return vill_code;
    }

    public String getHab_code() {
        return hab_code;
    }

    public String getHab_name() {
        return hab_name;
    }

    public void setVill_code(String vill_code) {
        this.vill_code = vill_code;
    }

    public void setHab_code(String hab_code) {
        this.hab_code = hab_code;
    }

    public void setHab_name(String hab_name) {
        this.hab_name = hab_name;
    }
}
