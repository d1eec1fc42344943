/*
 * Installs MultiDex as soon as the base context attaches, so classes in secondary dex files can
 * load.
 */
package com.raldarel;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class RWSApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }
}
