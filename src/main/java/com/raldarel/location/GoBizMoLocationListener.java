/*
 * Gets one location fix per init call, trying the GPS provider first and, when its timeout passes
 * with no fix and a network timeout is set, the network provider next, then hands a single success
 * or failure result to the abstract getLocation. Timer threads sleep for each provider's timeout
 * and then run the matching cancel task, while listener callbacks can run the same task early;
 * currentMode says which task applies and currentStatus stops a second result once one is
 * delivered. setLocationManager must come before init, which otherwise requests nothing.
 */
package com.raldarel.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

public abstract class GoBizMoLocationListener implements LocationListener {

    /**
     * Set through setLocationManager; init returns without requesting anything while this is null.
     */
    private LocationManager locationManager;
    /**
     * IGNORE_UPDATES (-1, also the default) skips that provider; any other value is the wait in
     * milliseconds before giving up on it.
     */
    private long gpsProviderTimeout = -1L;
    private long networkProviderTimeout = -1L;
    /**
     * Start time taken in init and copied into every result as its init time.
     */
    private long initiatedTime;
    /**
     * Which provider is being asked; onLocationChanged uses it to choose the cancel task to run.
     */
    private int currentMode;
    /**
     * PENDING from init until a result goes out, then DONE, which makes the cancel tasks skip both
     * their failure result and the GPS-to-network fallback.
     */
    private int currentStatus;
    /**
     * The looper that the GPS timeout thread runs for the network fallback, quit when that ends.
     */
    private Looper networkLooper;
    private final int MODE_GPS = 0x01;
    private final int MODE_NETWORK = 0x02;
    private final int STATUS_PENDING = 0x01;
    private final int STATUS_DONE = 0x02;
    public static final long IGNORE_UPDATES = -1;

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        // A provider dropping out ends the request at once with a failure result, without trying
        // the other provider: the done status keeps the timeout from going on to it.
        if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
            locationManager.removeUpdates(this);
            currentStatus = STATUS_DONE;
            GBZLocationListenerCallback locationListenerCallBack = new GBZLocationListenerCallback();
            locationListenerCallBack.setInitTime(initiatedTime);
            locationListenerCallBack.setStatus(false);
            locationListenerCallBack.setLatitude(-1);
            locationListenerCallBack.setLongitude(-1);
            getLocation(locationListenerCallBack);
        }
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onLocationChanged(Location location) {
        // A real fix ends the request whichever provider gave it; the cancel task run here sees
        // status DONE, so it only removes updates, quits the network looper in network mode and
        // marks itself executed, and the later timer run then does nothing.
        if (location != null) {
            Log.d("LOG", "Got location");
            currentStatus = STATUS_DONE;
            GBZLocationListenerCallback locationListenerCallBack = new GBZLocationListenerCallback();
            locationListenerCallBack.setInitTime(initiatedTime);
            locationListenerCallBack.setStatus(true);
            locationListenerCallBack.setLatitude(location.getLatitude());
            locationListenerCallBack.setLongitude(location.getLongitude());
            locationListenerCallBack.setLocation(location);
            getLocation(locationListenerCallBack);
            if (currentMode == MODE_GPS) {
                cancelGPSLocationUpdateTask.run();
            } else {
                cancelNetworkLocationUpdateTask.run();
            }
        } else {
            // A null update in GPS mode ends the GPS wait early and moves on to the network
            // fallback if one is allowed.
            if (currentMode == MODE_GPS) {
                cancelGPSLocationUpdateTask.run();
            }
        }
    }

    /**
     * Run by the GPS timer thread after gpsProviderTimeout, or early from onLocationChanged; the
     * executed flag keeps a finished run from repeating.
     */
    Runnable cancelGPSLocationUpdateTask = new Runnable() {

        boolean executed = false;

        @Override
        public void run() {
            if (!executed) {
                try {
                    locationManager.removeUpdates(GoBizMoLocationListener.this);
                    if (currentStatus != STATUS_DONE) {
                        if (networkProviderTimeout != IGNORE_UPDATES) {
                            Log.d("LOG", "GPS failed going for Network");
                            currentMode = MODE_NETWORK;
                            // requestLocationUpdates without a Looper argument needs a Looper on
                            // the calling thread and delivers callbacks through it, so this thread
                            // gets one before asking the network provider.
                            Looper.prepare();
                            networkLooper = Looper.myLooper();
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, GoBizMoLocationListener.this);
                            // The timeout thread must start before the looper blocks this thread
                            new Thread() {
                                public void run() {
                                    try {
                                        // Example: with networkProviderTimeout 4000, the network
                                        // attempt is failed 4 s after the GPS wait ended unless a
                                        // fix arrives first.
                                        Thread.sleep(networkProviderTimeout);
                                        cancelNetworkLocationUpdateTask.run();
                                    } catch (Exception e) {
                                    }
                                }

                                ;
                            }.start();
                            // loop() blocks this thread until the network attempt ends and
                            // quits its looper, so executed is not set before then.
                            Looper.loop();
                        } else {
                            // No network fallback is allowed, so a GPS timeout with no fix reports
                            // failure with latitude and longitude -1.
                            if (currentStatus == STATUS_PENDING) {
                                Log.d("LOG", "STATUS_PENDING");
                                currentStatus = STATUS_DONE;
                                GBZLocationListenerCallback locationListenerCallBack = new GBZLocationListenerCallback();
                                locationListenerCallBack.setInitTime(initiatedTime);
                                locationListenerCallBack.setStatus(false);
                                locationListenerCallBack.setLatitude(-1);
                                locationListenerCallBack.setLongitude(-1);
                                getLocation(locationListenerCallBack);
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
                executed = true;
            }
        }
    };

    /**
     * Run by the network timer thread or early from onLocationChanged; reports failure only if
     * nothing was delivered, then quits the fallback looper so the GPS timer thread blocked in
     * loop() can finish.
     */
    Runnable cancelNetworkLocationUpdateTask = new Runnable() {

        boolean executed = false;

        @Override
        public void run() {
            if (!executed) {
                try {
                    locationManager.removeUpdates(GoBizMoLocationListener.this);
                    if (currentStatus == STATUS_PENDING) {
                        currentStatus = STATUS_DONE;
                        GBZLocationListenerCallback locationListenerCallBack = new GBZLocationListenerCallback();
                        locationListenerCallBack.setInitTime(initiatedTime);
                        locationListenerCallBack.setStatus(false);
                        locationListenerCallBack.setLatitude(-1);
                        locationListenerCallBack.setLongitude(-1);
                        getLocation(locationListenerCallBack);
                        Log.d("TAG", "Nothing Available");
                    }
                } catch (Exception ignored) {
                }
                // Null when network was the first provider chosen by init, since that path creates
                // no looper.
                if (networkLooper != null) {
                    networkLooper.quit();
                }
                executed = true;
            }
        }
    };

    /**
     * Receives the result on whichever thread ended the request, a timer thread or the listener
     * callback thread; status false comes with latitude and longitude -1 and no Location.
     */
    public abstract void getLocation(GBZLocationListenerCallback locationListenerCallback);

    public void setLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    /**
     * Example: init(4000, 4000) asks GPS for up to 4 s, then network for up to 4 s more;
     * init(IGNORE_UPDATES, IGNORE_UPDATES) requests nothing and never calls getLocation.
     */
    public void init(long gpsProviderTimeout, long networkProviderTimeout) {
        initiatedTime = System.currentTimeMillis();
        this.gpsProviderTimeout = gpsProviderTimeout;
        this.networkProviderTimeout = networkProviderTimeout;
        if (locationManager != null) {
            if (this.gpsProviderTimeout != IGNORE_UPDATES) {
                currentMode = MODE_GPS;
                currentStatus = STATUS_PENDING;
                // Zero minimum time and distance ask for every update; the calling thread needs a
                // Looper for this call, and callbacks arrive through it.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                new Thread() {
                    public void run() {
                        try {
                            Log.d("LOG", "Thread");
                            Thread.sleep(GoBizMoLocationListener.this.gpsProviderTimeout);
                            cancelGPSLocationUpdateTask.run();
                        } catch (Exception e) {
                        }
                    }

                    ;
                }.start();
            } else {
                // Network-only path: its timer runs the network cancel task directly, with no
                // looper of its own.
                if (this.networkProviderTimeout != IGNORE_UPDATES) {
                    currentMode = MODE_NETWORK;
                    currentStatus = STATUS_PENDING;
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
                    new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(GoBizMoLocationListener.this.networkProviderTimeout);
                                cancelNetworkLocationUpdateTask.run();
                            } catch (Exception e) {
                            }
                        }

                        ;
                    }.start();
                }
            }
        }
    }
}
