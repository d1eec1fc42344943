/*
 * Stores one GP. Gson fills it from JSON by the @SerializedName keys without calling the setters.
 * Room uses the getters and setters to map each field to a column of the same name.
 */
package com.raldarel.moduleAppRoomDatabase.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * gp_code is the primary key. block_code is the parent block's code, kept as a plain column.
 */
@Entity
public class GpEntity implements Serializable {

    /**
     * This link is never checked: with no foreign key, a GP can name a block that is missing.
     * Deleting the block keeps its GPs.
     */
    @SerializedName("block_code")
    private String block_code;

    @SerializedName("gp_code")
    @PrimaryKey
    private String gp_code;

    @SerializedName("gp_name")
    private String gp_name;

    public String getBlock_code() {
        return block_code;
    }

    public String getGp_code() {
        return gp_code;
    }

    public String getGp_name() {
        return gp_name;
    }

    public void setBlock_code(String block_code) {
        this.block_code = block_code;
    }

    public void setGp_code(String gp_code) {
        this.gp_code = gp_code;
    }

    public void setGp_name(String gp_name) {
        this.gp_name = gp_name;
    }
}
