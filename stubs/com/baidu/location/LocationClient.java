// Stands in for the Baidu location SDK (com.baidu.location.LocationClient): the device's position
// is the place the System properties give (location.lat, location.lng, location.radius,
// location.city, location.street, location.streetNumber; defaults: Tian'anmen, Beijing).
// start() posts one fix to the main looper for the registered listeners; stop() ends it.
// The address fields are filled only when the option asks for the address.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mReport = new Runnable() {
        @Override
        public void run() {
            BDLocation fix = currentFix();
            for (BDLocationListener l : new ArrayList<BDLocationListener>(mListeners)) {
                l.onReceiveLocation(fix);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    /**
     * Posts a single fix whatever the option's scan span, whereas Baidu's client keeps reporting
     * at that interval once it is 1000 ms or more.
     */
    public void start() {
        mStarted = true;
        mMain.post(mReport);
    }

    public void stop() {
        mStarted = false;
        mMain.removeCallbacks(mReport);
    }

    public boolean isStarted() {
        return mStarted;
    }

    private BDLocation currentFix() {
        double lat = Double.parseDouble(System.getProperty("location.lat", "39.915"));
        double lng = Double.parseDouble(System.getProperty("location.lng", "116.404"));
        float radius = Float.parseFloat(System.getProperty("location.radius", "30"));
        if (!mOption.needAddress) {
            return new BDLocation(lat, lng, radius, null, null, null);
        }
        return new BDLocation(lat, lng, radius,
                System.getProperty("location.city", "北京市"),
                System.getProperty("location.street", "东长安街"),
                System.getProperty("location.streetNumber", "1号"));
    }
}
