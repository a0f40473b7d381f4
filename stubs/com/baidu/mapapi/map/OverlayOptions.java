// Stands in for the Baidu map SDK (com.baidu.mapapi.map.OverlayOptions): what BaiduMap.addOverlay
// puts on the map.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
