package com.raldarel.moduleAppRoomDatabase.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One BCC video: id is the primary key and also names the downloaded file (id + ".mp4"), desc is
 * shown in the BCC table and url is where the video is downloaded from.
 */
@Entity
public class BCCEntity implements Serializable {

    @SerializedName("id")
    @PrimaryKey
    private String id;

    @SerializedName("desc")
    private String desc;

    @SerializedName("url")
    private String url;

    public String getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
