/*
 * Stores one scheme. Gson fills both fields from JSON by their @SerializedName keys, bypassing the
 * setters. Room reads and writes them through the getters and setters, and Serializable allows
 * Java serialization of a row.
 */
package com.raldarel.moduleAppRoomDatabase.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * scheme_id is the primary key, and Room names each column after its field.
 */
@Entity
public class SchemeEntity implements Serializable {

    /**
     * A second row with the same scheme_id clashes on this key. What happens then depends on the
     * inserting DAO's conflict strategy.
     */
    @SerializedName("scheme_id")
    @PrimaryKey
    private String scheme_id;

    @SerializedName("scheme_name")
    private String scheme_name;

    public String getScheme_id() {
        return scheme_id;
    }

    public String getScheme_name() {
        return scheme_name;
    }

    public void setScheme_id(String scheme_id) {
        this.scheme_id = scheme_id;
    }

    public void setScheme_name(String scheme_name) {
        this.scheme_name = scheme_name;
    }
}
