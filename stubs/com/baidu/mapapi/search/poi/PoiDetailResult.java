// Stands in for the Baidu map SDK (com.baidu.mapapi.search.poi.PoiDetailResult): the answer to a
// detail search, which nothing here asks for.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
