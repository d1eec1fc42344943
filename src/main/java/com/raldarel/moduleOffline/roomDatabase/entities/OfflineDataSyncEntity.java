package com.raldarel.moduleOffline.roomDatabase.entities;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

/**
 * One request waiting to be sent: url is the endpoint name (appended to Constants.BASE_URL), data
 * the JSON body as text, status "N" while it waits, and upload_type the kind of data ("BCC",
 * "Sales", "Change Plan", "Request Stock"). A row is deleted once the server accepts it.
 */
@Entity
public class OfflineDataSyncEntity {

    /**
     * Left at 0 before the insert, so SQLite assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;

    private String url;

    private String data;

    private String status;

    private String upload_type;

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public String getUpload_type() {
        return upload_type;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setUpload_type(String upload_type) {
        this.upload_type = upload_type;
    }
}
