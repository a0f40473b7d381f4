// Data of the Baidu search stand-ins (not part of the SDK): the places PoiSearch and GeoCoder
// know, some per city, with gas stations ("加油站") around the location stand-in's default place
// (39.915, 116.404 in Beijing), in bd09ll degrees; and the distance between two points.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PlaceTable {

    private static final String[][] PLACES = {
            // city, name, address, lat, lng
            {"北京市", "天安门", "东城区东长安街", "39.915", "116.404"},
            {"北京市", "故宫博物院", "东城区景山前街4号", "39.9225", "116.4035"},
            {"北京市", "王府井步行街", "东城区王府井大街", "39.9155", "116.4175"},
            {"北京市", "北京站", "东城区毛家湾胡同甲13号", "39.9090", "116.4335"},
            {"北京市", "北京西站", "丰台区莲花池东路118号", "39.9000", "116.3275"},
            {"北京市", "北京南站", "丰台区永外大街车站路12号", "39.8705", "116.3855"},
            {"北京市", "首都国际机场", "顺义区机场路", "40.0850", "116.6100"},
            {"北京市", "中关村", "海淀区中关村大街", "39.9890", "116.3160"},
            {"北京市", "国家体育场(鸟巢)", "朝阳区国家体育场南路1号", "39.9990", "116.3975"},
            {"北京市", "颐和园", "海淀区新建宫门路19号", "39.9995", "116.2755"},
            {"北京市", "中国石化加油站(东单北大街)", "东城区东单北大街58号", "39.9205", "116.4185"},
            {"北京市", "中国石油加油站(前门东大街)", "东城区前门东大街6号", "39.9020", "116.4110"},
            {"北京市", "中国石化加油站(西单北大街)", "西城区西单北大街120号", "39.9160", "116.3815"},
            {"北京市", "中国石油加油站(朝阳门南小街)", "东城区朝阳门南小街2号", "39.9240", "116.4320"},
            {"北京市", "中国石化加油站(广安门内大街)", "西城区广安门内大街301号", "39.8950", "116.3650"},
            {"北京市", "中国石油加油站(北四环中路)", "朝阳区北四环中路27号", "39.9850", "116.3950"},
            {"上海市", "外滩", "黄浦区中山东一路", "31.2440", "121.4970"},
            {"上海市", "东方明珠", "浦东新区世纪大道1号", "31.2455", "121.5060"},
            {"上海市", "上海虹桥站", "闵行区申贵路1500号", "31.2005", "121.3265"},
            {"上海市", "上海站", "静安区秣陵路303号", "31.2550", "121.4620"},
            {"上海市", "中国石化加油站(延安东路)", "黄浦区延安东路550号", "31.2330", "121.4900"},
            {"天津市", "天津站", "河北区新纬路1号", "39.1420", "117.2160"},
            {"天津市", "天津之眼", "红桥区三岔河口永乐桥", "39.1590", "117.1870"},
            {"天津市", "中国石油加油站(南京路)", "和平区南京路219号", "39.1270", "117.2050"},
            {"杭州市", "西湖", "西湖区龙井路1号", "30.2500", "120.1500"},
            {"杭州市", "杭州东站", "江干区天城路1号", "30.2970", "120.2190"},
            {"杭州市", "中国石化加油站(延安路)", "上城区延安路88号", "30.2640", "120.1720"},
            {"广州市", "广州塔", "海珠区阅江西路222号", "23.1120", "113.3310"},
            {"广州市", "广州南站", "番禺区石壁街道", "22.9950", "113.2750"},
            {"广州市", "中国石化加油站(天河路)", "天河区天河路385号", "23.1380", "113.3300"},
    };

    private static boolean sameCity(String city, String wanted) {
        if (wanted == null || wanted.trim().length() == 0) {
            return true;
        }
        String a = city.replaceAll("市$", "");
        String b = wanted.trim().replaceAll("市$", "");
        return a.contains(b) || b.contains(a);
    }

    private static PoiInfo info(String[] row) {
        PoiInfo p = new PoiInfo();
        p.name = row[1];
        p.address = row[2];
        p.location = new LatLng(Double.parseDouble(row[3]), Double.parseDouble(row[4]));
        return p;
    }

    /** Places of the city (any city when null) whose name or address contains the keyword. */
    public static List<PoiInfo> search(String city, String keyword) {
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        String kw = keyword == null ? "" : keyword.trim();
        if (kw.length() == 0) {
            return found;
        }
        for (String[] row : PLACES) {
            if (sameCity(row[0], city) && (row[1].contains(kw) || row[2].contains(kw))) {
                found.add(info(row));
            }
        }
        return found;
    }

    /** The place of the city (any city when null) an address names, or null. */
    public static PoiInfo geocode(String city, String address) {
        String a = address == null ? "" : address.trim();
        if (a.length() == 0) {
            return null;
        }
        for (String[] row : PLACES) {
            if (sameCity(row[0], city) && (row[1].contains(a) || a.contains(row[1]) || row[2].contains(a))) {
                return info(row);
            }
        }
        return null;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
