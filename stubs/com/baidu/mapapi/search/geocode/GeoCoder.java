// Stands in for the Baidu map SDK (com.baidu.mapapi.search.geocode.GeoCoder): finds the address
// in the stand-in's PlaceTable and answers on the main looper (NO_ERROR with its location, or
// RESULT_NOT_FOUND); destroy() drops the listener.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;

public class GeoCoder {

    private OnGetGeoCoderResultListener mListener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    /** Releases the search; a later geocode answers no listener. */
    public void destroy() {
        mListener = null;
    }

    public void geocode(GeoCodeOption option) {
        PoiInfo place = PlaceTable.geocode(option.city, option.address);
        final GeoCodeResult result = new GeoCodeResult(place == null ? null : place.location);
        final OnGetGeoCoderResultListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetGeoCodeResult(result);
            }
        });
    }
}
