// Stands in for the Baidu map SDK (com.baidu.mapapi.map.MapPoi): a point of interest drawn on the
// map's own base layer; this stand-in's map has none, so none is ever clicked.
package com.baidu.mapapi.map;

public class MapPoi {
}
