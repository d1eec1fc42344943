package com.raldarel.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.raldarel.utility.Constants;

import org.json.JSONObject;

/**
 * LocationPlugin - Class to get current location based on preferred mode.
 */
public class LocationPlugin {

    private String TAG = "LocationPlugin";
    private Context context;
    private LocationManager locationManager;
    /**
     * These are static, so every instance shares them and each fetchLocation call overwrites them
     * for its mode.
     */
    private static long GPS_LOCATION_WAIT_TIME = 4000L;
    private static long NETWORK_LOCATION_WAIT_TIME = 4000L;

    // flag for GPS status
    private boolean isGPSEnabled = false;

    // flag for network status
    private boolean isNetworkEnabled = false;

    private Location location; // location
    private double latitude; // latitude
    private double longitude; // longitude

    private LocationInterface locationInterface = null;

    /**
     * LocationPlugin constructor, initialize all neccessary components.
     * @param mContext context used to obtain the location service
     * @param activity receiver of the location results
     */
    public LocationPlugin(Context mContext, LocationInterface activity) {
        this.context = mContext;
        this.locationInterface = activity;


    }

    /**
     * fetchLocation used to get the current location based on preferred mode.
     *                They are,
     *                gpsnnetwork - fetch current location using GPS, Network location.
     *                gpsonly -  fetch current location using GPS location only.
     *                networkonly - fetch current location using Network location only.
     * @param preferredMode
     */
    public void fetchLocation(String preferredMode) {
        try {
            isGPSEnabled = false;
            isNetworkEnabled = false;
            locationManager = (LocationManager) context.getApplicationContext()
                    .getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Reset so getLocation() shows 0,0 rather than an earlier fix until this request
            // succeeds.
            latitude = 0;
            longitude = 0;

            System.out.println("preferredMode: " + preferredMode);
            // instant waits 4 s per provider and geotagmode 10 s. Every other mode, including
            // gpsonly, networkonly and gpsnnetwork, waits 15 s.
            if (preferredMode.equals(Constants.LOCATION_MODE_INSTANT)) {
                GPS_LOCATION_WAIT_TIME = 4000L;
                NETWORK_LOCATION_WAIT_TIME = 4000L;
            } else if (preferredMode.equals(Constants.LOCATION_MODE_GEOTAG)) {
                GPS_LOCATION_WAIT_TIME = 10000L;
                NETWORK_LOCATION_WAIT_TIME = 10000L;
            } else {
                GPS_LOCATION_WAIT_TIME = 15000L;
                NETWORK_LOCATION_WAIT_TIME = 15000L;
            }

            // With both providers off, failure is reported at once and no listener is started.
            if (!isGPSEnabled && !isNetworkEnabled) {
                // no network provider is enabled
                locationInterface.onfetchLocationFailure("0--0", context);
            } else {
                startLocationService(preferredMode);
            }

        } catch (Exception e) {
            // Any exception here, including a null preferredMode, is turned into the "0--0"
            // failure result.
            locationInterface.onfetchLocationFailure("0--0",context);

        }
    }

    private void startLocationService(String preferredMode) {

        // Fetch the location (NOTE This is an async call)
        // after getting the location,we can get the location using the interface

        GoBizMoLocationListener locationListener = new GoBizMoLocationListener() {
            // A true status always carries the Location set by onLocationChanged. The fields are
            // updated before the receiver is notified, so getLocation() already shows the fix
            // inside onfetchLocationSuccess.
            public void getLocation(GBZLocationListenerCallback locationListenerCallBack) {
                if (locationListenerCallBack.getStatus()) {
                    location = locationListenerCallBack.getLocation();
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    long datetime = location.getTime();
                    Log.d(TAG, "" + datetime);


                    try {
                        // For example, 12.5 and 77.25 become "12.5--77.25". An exception thrown by
                        // the receiver is only printed and is not turned into a failure.
                        locationInterface.onfetchLocationSuccess(latitude + "--" + longitude, datetime,context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else {
                    locationInterface.onfetchLocationFailure("0--0",context);
                }


            }
        };
        locationListener.setLocationManager(locationManager);


        // These modes try GPS first and fall back to network only when both providers are enabled.
        if (preferredMode.equals(Constants.LOCATION_MODE_BOTH) || preferredMode.equals(Constants.LOCATION_MODE_INSTANT) || preferredMode.equals(Constants.LOCATION_MODE_GEOTAG)) {

            if (isGPSEnabled && isNetworkEnabled) {
                locationListener.init(GPS_LOCATION_WAIT_TIME, NETWORK_LOCATION_WAIT_TIME);
            } else if (isGPSEnabled) {
                locationListener.init(GPS_LOCATION_WAIT_TIME, GoBizMoLocationListener.IGNORE_UPDATES);
            } else if (isNetworkEnabled) {
                locationListener.init(GoBizMoLocationListener.IGNORE_UPDATES, NETWORK_LOCATION_WAIT_TIME);
            } else {
                locationInterface.onfetchLocationFailure("0.0--0.0", context);
            }
        } else if (preferredMode.equals(Constants.LOCATION_MODE_GPS)) {
            // first check for GPS , if it is not enabled  then check for
            // Network case
            if (isGPSEnabled) {
                // With GPS enabled, the network timeout is ignored, so a GPS timeout does not fall
                // back to network.
                locationListener.init(GPS_LOCATION_WAIT_TIME, GoBizMoLocationListener.IGNORE_UPDATES);
            } else if (isNetworkEnabled) {
                locationListener.init(GoBizMoLocationListener.IGNORE_UPDATES, NETWORK_LOCATION_WAIT_TIME);
            } else {
                locationInterface.onfetchLocationFailure("0.0--0.0", context);
            }
        } else if (preferredMode.equals(Constants.LOCATION_MODE_NETWORK)) {
            // first check for network , if it is not enabled  then check for
            // GPS case

            if (isNetworkEnabled) {
                locationListener.init(GoBizMoLocationListener.IGNORE_UPDATES, NETWORK_LOCATION_WAIT_TIME);
            } else if (isGPSEnabled) {
                locationListener.init(GPS_LOCATION_WAIT_TIME, GoBizMoLocationListener.IGNORE_UPDATES);
            } else {
                locationInterface.onfetchLocationFailure("0.0--0.0", context);
            }


        }
    }


    /**
     * getLocation used to return the fetched location.
     * @return location
     */
    public JSONObject getLocation(){
        // Returns the last stored values, which are 0,0 from the start of each fetchLocation until
        // a fix arrives.
        JSONObject locationJson = new JSONObject();
        try{
            locationJson.put("LAT",latitude);
            locationJson.put("LNG",longitude);

        }catch (Exception ex){
            Log.i(TAG,"Exception "+ex.getMessage());
        }
        return locationJson;
    }

}
