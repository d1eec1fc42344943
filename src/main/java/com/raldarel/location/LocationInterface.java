package com.raldarel.location;

import android.content.Context;

/**
 * LocationInterface used to communicate with calling class while getting and  requesting for location.
 */
public interface LocationInterface {

    /**
     * latlng arrives as "lat--lng"; datetime is the fix's Location.getTime() value.
     */
    public void onfetchLocationSuccess(String latlng,long datetime,Context context);

    public void onfetchLocationFailure(String latlng,Context context);
}
