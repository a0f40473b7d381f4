// Stand-in for the app's server: the self-centre actions (see Backend for how to add one) —
// uploadimage (the photo is then served under /photo/), myUb, myOrders, myMessage, signManage,
// uubRule, feedback, verUpgrade (with its catalogue of app versions, table "versions", whose APKs
// are served under /apk/). Per-user records: u.list("uub") U-coin income/consumption
// (addUub), u.list("messages") (message), u.list("signs") sign-in days {S_TIME, UUB},
// u.list("gasolineOrders") (the paid ones: PAY_STATUS not "0") / u.list("goodsOrders") the
// orders myOrders lists (cost_type "1" / "2").
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfCenterActions {

    /** U-coins for one sign-in, and the prize text of the sign-in rules (uubRule). */
    public static final int SIGN_UUB = 5;
    private static final String PRIZE = "U币可在加油充值和购买机油时抵扣现金";

    static void register(final Backend b) {
        b.table("versions").add(Call.json("version", "v1.1.0", "D_NAME", "车油优 v1.1.0",
                "D_ICON", b.base() + "/apk/CheYouYou-v1.1.0.apk", "D_PARENT_ID", "0", "D_DES", "车油优首个版本"));
        b.serve("/apk/", ex -> {
            for (JSONObject v : b.table("versions")) {
                if (v.optString("D_ICON").endsWith(ex.getRequestURI().getPath())) {
                    Backend.send(ex, 200, "application/vnd.android.package-archive", apk(v));
                    return;
                }
            }
            Backend.send(ex, 404, "text/plain", new byte[0]);
        });
        b.serve("/photo/", ex -> {
            for (JSONObject p : b.table("photos")) {
                if (p.optString("url").endsWith(ex.getRequestURI().getPath())) {
                    Backend.send(ex, 200, "image/png", Base64.getDecoder().decode(p.optString("data")));
                    return;
                }
            }
            Backend.send(ex, 404, "text/plain", new byte[0]);
        });

        b.action("uploadimage", c -> {
            User u = c.user();
            byte[] img;
            try {
                img = Base64.getMimeDecoder().decode(c.get("photo"));
            } catch (IllegalArgumentException e) {
                img = new byte[0];
            }
            boolean png = img.length > 8 && img[0] == (byte) 0x89 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
            boolean jpeg = img.length > 2 && img[0] == (byte) 0xFF && img[1] == (byte) 0xD8;
            if (!png && !jpeg) {
                return c.fail(400, "图片格式不正确");
            }
            u.photo = b.base() + "/photo/" + u.id + "-" + b.nextId() + ".png";
            b.table("photos").add(Call.json("url", u.photo, "data", Base64.getEncoder().encodeToString(img)));
            return c.ok(Call.json("photo", u.photo));
        });

        b.action("myUb", c -> {
            User u = c.user();
            String type = c.get("type");
            List<JSONObject> records = new ArrayList<>();
            for (JSONObject r : u.list("uub")) {
                if (r.getString("type").equals(type)) {
                    records.add(Call.json("add_time", r.get("add_time"), "number", r.get("number"), "details", r.get("details")));
                }
            }
            return page(c, records, "list");
        });

        b.action("myOrders", c -> {
            User u = c.user();
            String type = c.get("cost_type");
            if (!"1".equals(type) && !"2".equals(type)) {
                return c.fail(400, "订单类型不正确");
            }
            if ("2".equals(type)) {
                return page(c, u.list("goodsOrders"), "orders");
            }
            // the top-ups that were paid (an order without PAY_STATUS counts as paid)
            List<JSONObject> paid = new ArrayList<>();
            for (JSONObject o : u.list("gasolineOrders")) {
                if (!"0".equals(o.optString("PAY_STATUS", "1"))) {
                    paid.add(o);
                }
            }
            return page(c, paid, "orders");
        });

        b.action("myMessage", c -> {
            User u = c.user();
            List<JSONObject> messages = u.list("messages");
            if ("list".equals(c.get("actions"))) {
                return page(c, messages, "list");
            }
            if (!"del".equals(c.get("actions"))) {
                return c.fail(400, "操作类型不正确");
            }
            List<String> ids = new ArrayList<>();
            for (String id : c.get("idlist").split(",")) {
                ids.add(id.trim());
            }
            int before = messages.size();
            messages.removeIf(m -> ids.contains(m.optString("ID")));
            return before == messages.size() ? c.fail(400, "消息不存在") : c.ok();
        });

        b.action("signManage", c -> {
            User u = c.user();
            String month = c.get("month");
            if (!month.matches("\\d{4}-\\d{2}")) {
                return c.fail(400, "月份格式不正确");
            }
            JSONArray days = new JSONArray();
            int uub = 0;
            for (JSONObject s : u.list("signs")) {
                if (s.getString("S_TIME").startsWith(month + "-")) {
                    days.put(Call.json("S_TIME", s.getString("S_TIME")));
                    uub += s.optInt("UUB", SIGN_UUB);
                }
            }
            return c.ok(Call.json("sign_uub", String.valueOf(uub), "list", days));
        });

        // the U-coins a sign-in on every day of this month brings
        b.action("uubRule", c -> {
            Calendar month = Calendar.getInstance();
            month.setTimeInMillis(b.now());
            int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
            return c.ok(Call.json("totalUub", "本月每天签到可得" + days * SIGN_UUB + "U币", "prize", PRIZE));
        });

        b.action("feedback", c -> {
            User u = c.user();
            if (c.get("content").isEmpty()) {
                return c.fail(400, "请输入反馈内容");
            }
            b.table("feedback").add(Call.json("user_id", u.id, "content", c.get("content"), "time", time(b)));
            return c.ok();
        });

        b.action("verUpgrade", c -> {
            if (!"u_ver".equals(c.get("vertype"))) {
                return c.fail(400, "版本类型不正确");
            }
            String mine = c.get("vernum");
            JSONObject latest = null;
            boolean forced = false;
            for (JSONObject v : b.table("versions")) {
                if (compare(v.getString("version"), mine) > 0) {
                    forced |= "1".equals(v.getString("D_PARENT_ID"));
                    if (latest == null || compare(v.getString("version"), latest.getString("version")) > 0) {
                        latest = v;
                    }
                }
            }
            if (latest == null) {
                return c.fail(201, "已经是最新版本");
            }
            return c.ok(Call.json("verinfo", Call.json("D_NAME", latest.get("D_NAME"), "D_ICON", latest.get("D_ICON"),
                    "D_PARENT_ID", forced ? "1" : "0", "D_DES", latest.get("D_DES"))));
        });
    }

    /** Adds U-coins to a user (number < 0 spends them) and keeps the income/consumption record myUb lists. */
    public static void addUub(Backend b, User u, int number, String details) {
        u.uub += number;
        u.list("uub").add(0, Call.json("type", number < 0 ? "1" : "0", "number", String.valueOf(Math.abs(number)),
                "details", details, "add_time", time(b)));
    }

    /** Sends a user a message (myMessage lists the newest first). */
    public static JSONObject message(Backend b, User u, String title, String msg, String type) {
        JSONObject m = Call.json("ID", String.valueOf(b.nextId()), "TITLE", title, "MSG", msg, "M_TYPE", type, "TIME", time(b));
        u.list("messages").add(0, m);
        return m;
    }

    static String time(Backend b) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(b.now()));
    }

    /** One page (page_num from 1, default 1; page_size default 10) of records under key, with total_page. */
    private static Reply page(Call c, List<JSONObject> records, String key) {
        int num = c.get("page_num").isEmpty() ? 1 : Integer.parseInt(c.get("page_num"));
        int size = c.get("page_size").isEmpty() ? 10 : Integer.parseInt(c.get("page_size"));
        if (num < 1 || size < 1) {
            return c.fail(400, "分页参数不正确");
        }
        JSONArray list = new JSONArray();
        for (int i = (num - 1) * size; i < Math.min(records.size(), num * size); i++) {
            list.put(records.get(i));
        }
        return c.ok(Call.json("total_page", String.valueOf((records.size() + size - 1) / size), key, list));
    }

    /** Compares versions "v1.2.0" numerically, part by part. */
    private static int compare(String a, String b) {
        String[] x = a.replaceFirst("^v", "").split("\\."), y = b.replaceFirst("^v", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? num(x[i]) : 0) - (i < y.length ? num(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int num(String s) {
        return s.matches("\\d+") ? Integer.parseInt(s) : 0;
    }

    /** The APK file of a version: a zip naming it. */
    private static byte[] apk(JSONObject v) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(v.optString("D_NAME").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
