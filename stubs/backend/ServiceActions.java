// Stand-in for the app's server: the vehicle service actions — wzxc (violations of a
// plate, looked up in the stand-in's vehicle register), yaohaoCX (plate lottery, looked up in its
// draw results), the reminders carVerify / licenseDate / safeDate / keepDate (next date computed
// from the dates sent), upPolicy (the photo is kept and served under /policy/), shop (maintenance
// shops by distance), submitUpKeeper and upKeeperRecord — and the city list /data/wzcx.json.
package backend;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceActions {

    /** province N_NAME: city O_NAME IS_AGN EGN_LEN IS_FRM FRM_LEN, ... (the city list the app shows) */
    private static final String[] CITIES = {
            "北京 京: 北京 beijing 1 6 0 0",
            "天津 津: 天津 tianjin 1 6 1 6",
            "上海 沪: 上海 shanghai 1 6 0 0",
            "广东 粤: 广州 guangzhou 0 0 1 6, 深圳 shenzhen 1 6 1 6",
            "浙江 浙: 杭州 hangzhou 0 0 1 6, 宁波 ningbo 1 4 0 0",
    };
    /** plate engine frame: time|address|violation_type|fine|point|handled ; ... (the vehicle register) */
    private static final String[] VEHICLES = {
            "京A12345 EN123456 LSV1234567890ABCD: 2026-03-02 08:15:00|北京市东城区建国门内大街|闯红灯|200|6|未处理;"
                    + "2026-05-18 17:40:00|北京市海淀区中关村大街|违反禁令标志|100|3|未处理",
            "京B54321 EN654321 LSV0000000000XYZ1:",
            "粤B88888 EN888888 LFV2222222222ABCD: 2026-07-09 21:05:00|深圳市南山区深南大道|超速50%以下|200|6|已处理",
    };
    /** city type: drawn application codes (the lottery results) */
    private static final String[] DRAWN = {"1 1001234567890", "1 2001234567890", "2 3001234567890",
            "3 4001234567890", "4 5001234567890"};
    /** name|address|lat|lng (the maintenance shops) */
    private static final String[] SHOPS = {
            "优优汽车保养(国贸店)|北京市朝阳区建国路88号|39.9087|116.4605",
            "优优汽车保养(中关村店)|北京市海淀区中关村大街27号|39.9834|116.3163",
            "优优汽车保养(望京店)|北京市朝阳区望京街10号|39.9967|116.4710",
            "优优汽车保养(西单店)|北京市西城区西单北大街120号|39.9125|116.3741",
            "优优汽车保养(亦庄店)|北京市大兴区荣华中路8号|39.7951|116.5065",
    };

    static void register(final Backend b) {
        seed(b);
        b.serve("/data/wzcx.json", ex -> Backend.send(ex, 200, "application/json; charset=utf-8",
                new JSONArray(b.table("wzcx")).toString().getBytes(StandardCharsets.UTF_8)));
        b.serve("/policy/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/policy/".length());
            byte[] photo = null;
            synchronized (b) {
                for (JSONObject p : b.table("policy")) {
                    if (name.equals(p.optString("name"))) {
                        photo = Base64.getMimeDecoder().decode(p.optString("photo"));
                    }
                }
            }
            if (photo == null) {
                Backend.send(ex, 404, "text/plain", new byte[0]);
            } else {
                Backend.send(ex, 200, "image/jpeg", photo);
            }
        });

        b.action("wzxc", c -> {
            c.user();
            JSONObject city = city(b, c.get("city"));
            if (city == null) {
                return c.fail(400, "不支持该城市的查询");
            }
            String plate = c.get("carnum").trim().toUpperCase();
            if (!plate.matches("\\p{IsHan}[A-Z][A-Z0-9]{5}")) {
                return c.fail(400, "车牌号格式不正确");
            }
            JSONObject car = null;
            for (JSONObject v : b.table("vehicles")) {
                if (v.getString("plate").equals(plate)) {
                    car = v;
                }
            }
            if (car == null) {
                return c.fail(400, "没有查到该车辆");
            }
            if ("1".equals(city.getString("IS_AGN")) && !matches(car.getString("engine"), c.get("enum"),
                    city.getInt("EGN_LEN"))) {
                return c.fail(400, "发动机号不正确");
            }
            if ("1".equals(city.getString("IS_FRM")) && !matches(car.getString("frame"), c.get("bnum"),
                    city.getInt("FRM_LEN"))) {
                return c.fail(400, "车架号不正确");
            }
            JSONArray info = car.getJSONArray("info");
            return c.ok(Call.json("has_wz", String.valueOf(info.length()), "info", info));
        });

        b.action("yaohaoCX", c -> {
            String type = c.get("type");
            String code = c.get("code").trim();
            if (!type.matches("[1-4]")) {
                return c.fail(400, "不支持该城市的查询");
            }
            if (!code.matches("[0-9]{13}")) {
                return c.fail(400, "申请编码错误");
            }
            int status = b.table("yaohao").stream().anyMatch(d -> d.optString("type").equals(type)
                    && d.optString("code").equals(code)) ? 1 : 0;
            return c.ok(Call.json("status", status));
        });

        b.action("carVerify", c -> {
            User u = c.user();
            Calendar bought = pastDate(c, "date", "购车日期");
            String type = c.get("type");
            if (!type.matches("[1-3]")) {
                return c.fail(400, "请选择汽车类型");
            }
            // 小汽车: every 2 years for 6 years, then yearly, every 6 months after 15 years;
            // 大客车: yearly for 5 years, then every 6 months; 货车: yearly for 10 years, then every 6 months
            int[] rule = "1".equals(type) ? new int[]{24, 6, 12, 15, 6} : "2".equals(type)
                    ? new int[]{12, 5, 6, 99, 6} : new int[]{12, 10, 6, 99, 6};
            Calendar next = (Calendar) bought.clone();
            Calendar now = today(b);
            while (!next.after(now)) {
                int years = next.get(Calendar.YEAR) - bought.get(Calendar.YEAR);
                next.add(Calendar.MONTH, years < rule[1] ? rule[0] : years < rule[3] ? rule[2] : rule[4]);
            }
            return remind(c, u, next);
        });

        b.action("licenseDate", c -> {
            User u = c.user();
            Calendar first = pastDate(c, "date", "初次领证日期");
            if (!c.get("type").matches("[1-3]")) {
                return c.fail(400, "请选择驾照类型");
            }
            // valid 6 years from the first licence, then 10 years per renewal
            Calendar next = (Calendar) first.clone();
            next.add(Calendar.YEAR, 6);
            while (!next.after(today(b))) {
                next.add(Calendar.YEAR, 10);
            }
            return remind(c, u, next);
        });

        b.action("safeDate", c -> {
            User u = c.user();
            Calendar bought = pastDate(c, "date", "购车日期");
            Calendar insured = pastDate(c, "insured_date", "上次购买保险日期");
            if (insured.before(bought)) {
                return c.fail(400, "保险日期不能早于购车日期");
            }
            Calendar next = (Calendar) insured.clone();
            while (!next.after(today(b))) {
                next.add(Calendar.YEAR, 1);
            }
            return remind(c, u, next);
        });

        b.action("keepDate", c -> {
            User u = c.user();
            Calendar bought = pastDate(c, "date", "购车日期");
            Calendar kept = pastDate(c, "keep_date", "上次保养日期");
            if (kept.before(bought)) {
                return c.fail(400, "上次保养日期应在购车日期之后");
            }
            if (!c.get("keep_km").matches("[0-9]+")) {
                return c.fail(400, "请输入上次保养公里数");
            }
            // every 6 months; an overdue one is due today
            Calendar next = (Calendar) kept.clone();
            next.add(Calendar.MONTH, 6);
            return remind(c, u, next.before(today(b)) ? today(b) : next);
        });

        b.action("upPolicy", c -> {
            User u = c.user();
            byte[] photo;
            try {
                photo = Base64.getMimeDecoder().decode(c.get("photo"));
            } catch (IllegalArgumentException e) {
                photo = new byte[0];
            }
            if (photo.length == 0) {
                return c.fail(400, "请上传保单照片");
            }
            String name = u.id + "-" + b.nextId() + ".jpg";
            b.table("policy").add(Call.json("name", name, "user", u.id, "photo", c.get("photo")));
            return c.ok(Call.json("photo", b.base() + "/policy/" + name));
        });

        b.action("shop", c -> {
            c.user();
            double lat, lng;
            try {
                lat = Double.parseDouble(c.get("lat"));
                lng = Double.parseDouble(c.get("lng"));
            } catch (NumberFormatException e) {
                return c.fail(400, "定位失败,请稍后再试");
            }
            List<JSONObject> shops = new ArrayList<>();
            if (c.get("city").contains("北京")) {
                for (JSONObject s : b.table("shop")) {
                    shops.add(new JSONObject(s.toString()).put("km",
                            String.valueOf(km(lat, lng, s.getDouble("LAT"), s.getDouble("LNG")))));
                }
            }
            shops.sort((x, y) -> Double.compare(x.optDouble("km"), y.optDouble("km")));
            JSONObject page = page(c, shops);
            return c.ok(Call.json("shopinfo", page, "shopall", new JSONArray(b.table("shop"))));
        });

        b.action("submitUpKeeper", c -> {
            User u = c.user();
            JSONObject shop = null;
            for (JSONObject s : b.table("shop")) {
                if (s.getString("ID").equals(c.get("user_id"))) {
                    shop = s;
                }
            }
            if (shop == null) {
                return c.fail(400, "请选择店铺");
            }
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            f.setLenient(false);
            try {
                if (f.parse(c.get("arrviceTime")).getTime() < today(b).getTimeInMillis()) {
                    return c.fail(400, "预约时间不能是过去时间");
                }
            } catch (ParseException e) {
                return c.fail(400, "请填写到店时间");
            }
            if (!c.get("km").matches("[1-9][0-9]*|0")) {
                return c.fail(400, "请输入合理公里数");
            }
            if (c.get("name").trim().isEmpty() || c.get("carnum").trim().isEmpty()) {
                return c.fail(400, "请填写用户名和车牌号");
            }
            if (!c.get("phone").matches("1[34578][0-9]{9}")) {
                return c.fail(400, "无效的手机号码");
            }
            if (AccountActions.car(b, c.get("carId")) == null) {
                return c.fail(400, "请选择车型");
            }
            if (!c.get("upKeepStatus").matches("[12]")) {
                return c.fail(400, "请选择服务类型");
            }
            u.list("upkeep").add(0, Call.json("ID", String.valueOf(b.nextId()), "status", c.get("upKeepStatus"),
                    "ARRVICE_TIME", c.get("arrviceTime"), "ADD_TIME", f.format(new Date(b.now())),
                    "U_COMPANY_NAME", shop.getString("U_COMPANY_NAME"), "STATUS", "0", "KM", c.get("km"),
                    "name", c.get("name"), "carnum", c.get("carnum"), "phone", c.get("phone"),
                    "carId", c.get("carId")));
            return c.ok();
        });

        b.action("upKeeperRecord", c -> {
            User u = c.user();
            List<JSONObject> records = new ArrayList<>();
            for (JSONObject r : u.list("upkeep")) {
                if (r.getString("status").equals(c.get("status"))) {
                    records.add(r);
                }
            }
            JSONObject page = page(c, records);
            return c.ok(Call.json("total_page", page.get("total_page"), "info", page.get("list")));
        });
    }

    /** {total_page, list} of the page page_num (from 1) of page_size rows. */
    private static JSONObject page(Call c, List<JSONObject> rows) {
        int size, num;
        try {
            size = Integer.parseInt(c.get("page_size"));
            num = Integer.parseInt(c.get("page_num"));
        } catch (NumberFormatException e) {
            throw c.fail(400, "分页参数错误");
        }
        if (size < 1 || num < 1) {
            throw c.fail(400, "分页参数错误");
        }
        JSONArray list = new JSONArray();
        for (int i = (num - 1) * size; i < Math.min(rows.size(), num * size); i++) {
            list.put(rows.get(i));
        }
        return Call.json("total_page", String.valueOf((rows.size() + size - 1) / size), "list", list);
    }

    /** The reminder reply (tip_date); a reminder by SMS (message "1") is kept for the user. */
    private static Reply remind(Call c, User u, Calendar next) {
        String tip = new SimpleDateFormat("yyyy-MM-dd").format(next.getTime());
        if ("1".equals(c.get("message"))) {
            u.list("reminders").add(Call.json("action", c.action, "tip_date", tip));
        }
        return c.ok(Call.json("tip_date", tip));
    }

    /** A yyyy-MM-dd date of the body, not after today (else a 400 reply). */
    private static Calendar pastDate(Call c, String key, String what) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        f.setLenient(false);
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(f.parse(c.get(key)));
        } catch (ParseException e) {
            throw c.fail(400, "请选择" + what);
        }
        if (cal.after(today(c.backend))) {
            throw c.fail(400, what + "不能超过当前日期");
        }
        return cal;
    }

    private static Calendar today(Backend b) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(b.now());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private static JSONObject city(Backend b, String oName) throws Exception {
        for (JSONObject p : b.table("wzcx")) {
            JSONArray cities = p.getJSONArray("children");
            for (int i = 0; i < cities.length(); i++) {
                if (cities.getJSONObject(i).getString("O_NAME").equals(oName)) {
                    return cities.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The sent number is the register's (its last len characters when len > 0). */
    private static boolean matches(String registered, String sent, int len) {
        String expected = len > 0 && registered.length() > len ? registered.substring(registered.length() - len) : registered;
        return !sent.isEmpty() && expected.equalsIgnoreCase(sent.trim());
    }

    /** Distance in km (one decimal) between two points. */
    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return Math.round(6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h)) * 10) / 10.0;
    }

    private static void seed(Backend b) {
        int id = 0;
        for (String p : CITIES) {
            String[] head = p.split(": ");
            JSONArray children = new JSONArray();
            for (String city : head[1].split(", ")) {
                String[] f = city.split(" ");
                children.put(Call.json("ID", String.valueOf(++id), "NAME", f[0], "O_NAME", f[1], "IS_AGN", f[2],
                        "EGN_LEN", f[3], "IS_FRM", f[4], "FRM_LEN", f[5]));
            }
            b.table("wzcx").add(Call.json("NAME", head[0].split(" ")[0], "N_NAME", head[0].split(" ")[1],
                    "children", children));
        }
        for (String v : VEHICLES) {
            String[] head = v.split(":", 2)[0].split(" ");
            JSONArray info = new JSONArray();
            for (String r : v.split(":", 2)[1].trim().split(";")) {
                if (!r.isEmpty()) {
                    String[] f = r.split("\\|");
                    info.put(Call.json("time", f[0], "address", f[1], "violation_type", f[2], "fine", f[3],
                            "point", f[4], "handled", f[5], "agency", f[1].substring(0, 3) + "公安局交通管理局"));
                }
            }
            b.table("vehicles").add(Call.json("plate", head[0], "engine", head[1], "frame", head[2], "info", info));
        }
        for (String d : DRAWN) {
            b.table("yaohao").add(Call.json("type", d.split(" ")[0], "code", d.split(" ")[1]));
        }
        for (String s : SHOPS) {
            String[] f = s.split("\\|");
            b.table("shop").add(Call.json("ID", String.valueOf(b.nextId()), "U_COMPANY_NAME", f[0],
                    "U_COMPANY_ADDRESS", f[1], "LAT", f[2], "LNG", f[3]));
        }
    }
}
