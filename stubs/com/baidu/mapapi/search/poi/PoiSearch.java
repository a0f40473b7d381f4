// Stands in for the Baidu map SDK (com.baidu.mapapi.search.poi.PoiSearch): looks the keyword up
// in the stand-in's PlaceTable and answers on the main looper (NO_ERROR with the places found,
// or RESULT_NOT_FOUND). A nearby search keeps the places within the radius, nearest first.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * No query reaches Baidu's servers, as it would in the SDK, so results never depend on the network
 * or an API key; with no listener set, a search posts nothing.
 */
public class PoiSearch {

    private OnGetPoiSearchResultListener mListener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        mListener = listener;
    }

    public void searchInCity(PoiCitySearchOption option) {
        answer(PlaceTable.search(option.city, option.keyword));
    }

    public void searchNearby(final PoiNearbySearchOption option) {
        List<PoiInfo> near = new ArrayList<PoiInfo>();
        if (option.location != null) {
            for (PoiInfo p : PlaceTable.search(null, option.keyword)) {
                if (PlaceTable.distance(option.location, p.location) <= option.radius) {
                    near.add(p);
                }
            }
            Collections.sort(near, new Comparator<PoiInfo>() {
                @Override
                public int compare(PoiInfo a, PoiInfo b) {
                    return Double.compare(PlaceTable.distance(option.location, a.location),
                            PlaceTable.distance(option.location, b.location));
                }
            });
        }
        answer(near);
    }

    private void answer(List<PoiInfo> found) {
        final PoiResult result = new PoiResult(found);
        final OnGetPoiSearchResultListener listener = mListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onGetPoiResult(result);
            }
        });
    }
}
