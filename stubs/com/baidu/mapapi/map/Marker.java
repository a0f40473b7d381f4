// Stands in for the Baidu map SDK (com.baidu.mapapi.map.Marker): a marker on the map.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker {

    private final MapView mMapView;
    final LatLng position;
    BitmapDescriptor icon;
    final int zIndex;

    Marker(MapView mapView, MarkerOptions options) {
        mMapView = mapView;
        position = options.position;
        icon = options.icon;
        zIndex = options.zIndex;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        mMapView.invalidate();
    }

    public LatLng getPosition() {
        return position;
    }
}
