/*
 * Stores one block. Gson fills the fields straight from server JSON by their @SerializedName keys
 * and skips the setters. Room reads and writes each column through the getters and setters.
 * Serializable lets a whole row go through Java serialization, for example into a Bundle.
 */
package com.raldarel.moduleAppRoomDatabase.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * block_code is the primary key. dt_code is the parent district's code, kept as a plain column.
 */
@Entity
public class BlockEntity implements Serializable {

    /**
     * No foreign key is declared, so Room does not check that a district with this code exists.
     * Deleting that district leaves this row in place.
     */
    @SerializedName("dt_code")
    private String dt_code;

    @SerializedName("block_code")
    @PrimaryKey
    private String block_code;

    @SerializedName("block_name")
    private String block_name;

    public String getDt_code() {
        return dt_code;
    }

    public String getBlock_code() {
        return block_code;
    }

    public String getBlock_name() {
        return block_name;
    }

    public void setDt_code(String dt_code) {
        this.dt_code = dt_code;
    }

    public void setBlock_code(String block_code) {
        this.block_code = block_code;
    }

    public void setBlock_name(String block_name) {
        this.block_name = block_name;
    }
}
