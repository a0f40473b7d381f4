// Stands in for the Baidu map SDK (com.baidu.mapapi.SDKInitializer): keeps the application
// context the map parts (e.g. BitmapDescriptorFactory) load resources with.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The context given to initialize (null before). */
    public static Context getContext() {
        return sContext;
    }
}
