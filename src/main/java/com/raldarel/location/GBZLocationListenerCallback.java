package com.raldarel.location;

import android.location.Location;

/**
 * The result GoBizMoLocationListener hands to getLocation: whether a fix was found, its
 * coordinates (-1 when none) and the time the request started.
 */
public class GBZLocationListenerCallback {

    private long initTime;
    private boolean status;
    private double latitude;
    private double longitude;
    private Location location;

    public void setInitTime(long initTime) {
        this.initTime = initTime;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }
}
