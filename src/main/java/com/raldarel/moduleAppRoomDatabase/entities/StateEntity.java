/*
 * Stores one state. Gson sets the fields from JSON by their keys, and Room stores them through the
 * getters and setters. Serializable lets a row go through Java serialization.
 */
package com.raldarel.moduleAppRoomDatabase.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * st_code is the primary key, and Room names each column after its field.
 */
@Entity
public class StateEntity implements Serializable {

    @SerializedName("st_code")
    @PrimaryKey
    private String st_code;

    @SerializedName("st_name")
    private String st_name;

    public String getSt_code() {
        return st_code;
    }

    public String getSt_name() {
        return st_name;
    }

    public void setSt_code(String st_code) {
        this.st_code = st_code;
    }

    public void setSt_name(String st_name) {
        this.st_name = st_name;
    }
}
