/*
 * Stores one village, the lowest level kept here. Gson decodes it from JSON by the @SerializedName
 * keys, and Room maps each field to a column through its getter and setter. Serializable allows
 * the row to be copied by Java serialization.
 */
package com.raldarel.moduleAppRoomDatabase.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * village_code is the primary key. gp_code is the parent GP's code, kept as a plain column.
 */
@Entity
public class VillageEntity implements Serializable {

    /**
     * No foreign key backs this code, so Room accepts a GP code that has no stored GP. Deleting a
     * GP does not remove its villages.
     */
    @SerializedName("gp_code")
    private String gp_code;

    @SerializedName("village_code")
    @PrimaryKey
    private String village_code;

    @SerializedName("village_name")
    private String village_name;

    public String getGp_code() {
        return gp_code;
    }

    public String getVillage_code() {
        return village_code;
    }

    public String getVillage_name() {
        return village_name;
    }

    public void setGp_code(String gp_code) {
        this.gp_code = gp_code;
    }

    public void setVillage_code(String village_code) {
        this.village_code = village_code;
    }

    public void setVillage_name(String village_name) {
        this.village_name = village_name;
    }
}
