/*
 * Holds the app's fixed settings as static fields: a server base address with relative endpoint
 * paths, local folder names, submission flag values, timing values and location-mode keys.
 */
package com.raldarel.utility;

import java.io.File;

public final class Constants {

    /**
     * Not final, so it can be reassigned at run time; it ends in a slash and the endpoint paths
     * below have no leading slash, so BASE_URL plus a path gives one well-formed address.
     */
    public static String BASE_URL = "https://api.example/app/";

    public static final String OFFLINE_DB_NAME = "Offline";
    public static final String LOGIN_URL = "login.mobile";
    public static final String BCC_SYNC_URL = "bcc.show";
    public static final String SYNC_SCHEME_URL = "MobApp/syncScheme";
    public static final String SYNC_VILLAGE_HABITAT_URL = "MobApp/syncVillHabi";
    public static final String GET_SAVED_COMPONENT_URL = "MobApp/comp.detail";
    public static final String ITEM_LIST_SYNC_URL = "mobileProduct.list";
    public static final String BCC_SUBMIT_URL = "mobileData.save";
    public static final String SUBMIT_COMPONENT_URL = "pages/data.save";
    public static final String SUBMIT_VILLAGE_HABITAT_URL = "MobApp/updt.villHabi";
    public static final String PLANNING_CALENDER_URL = "mobile.showData";

    public final static String APP_FOLDER = "Giz";
    /**
     * Built from APP_FOLDER with the platform separator and ends in a slash, so a file name can be
     * appended directly.
     */
    public final static String DBPath = APP_FOLDER + File.separator + "Giz Database/";

    public final static String SUBMITTED = "Y";
    public final static String NOT_SUBMITTED = "N";

    public final static long SPLASH_TIMEOUT = 3000L;
    public final static long DATA_SYNC_SERVICE_INTERVAL = 300000L;
    public static final long FORCE_STOP_LOCATION_TIMEOUT = 60000L;

    // Location modes
    public static final String LOCATION_MODE_GEOTAG = "geotagmode";
    public static final String LOCATION_MODE_INSTANT = "instant";
    public static final String LOCATION_MODE_GPS = "gpsonly";
    public static final String LOCATION_MODE_NETWORK = "networkonly";
    public static final String LOCATION_MODE_BOTH = "gpsnnetwork";

}
