// Stands in for the Baidu map SDK (com.baidu.mapapi.navi.BaiduMapNavigation): hands the route to
// the Baidu Map app (package com.baidu.BaiduMap) when it is installed, else throws
// BaiduMapAppNotSupportNaviException; the web form opens the route page in a browser
// (an ACTION_VIEW intent of a URL built from the points).
package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

public class BaiduMapNavigation {

    private static final String MAP_APP = "com.baidu.BaiduMap";

    public static void openBaiduMapNavi(NaviParaOption para, Context context)
            throws BaiduMapAppNotSupportNaviException {
        try {
            context.getPackageManager().getPackageInfo(MAP_APP, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BaiduMapAppNotSupportNaviException("Baidu Map app is not installed");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin="
                + point(para.startPoint, para.startName) + "&destination="
                + point(para.endPoint, para.endName) + "&mode=driving"));
        intent.setPackage(MAP_APP);
        start(context, intent);
    }

    public static void openWebBaiduMapNavi(NaviParaOption para, Context context) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.map.baidu.com/direction?origin="
                + point(para.startPoint, para.startName) + "&destination="
                + point(para.endPoint, para.endName) + "&mode=driving&output=html&src=cheyouyou")));
    }

    private static String point(LatLng p, String name) {
        String s = p == null ? "" : "latlng:" + p.latitude + "," + p.longitude;
        if (name != null) {
            s += (s.length() > 0 ? "|" : "") + "name:" + name;
        }
        return Uri.encode(s, ":,|");
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
