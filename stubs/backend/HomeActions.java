// Stand-in for the app's server: the home page actions (see Backend for how to add one):
// advertInfo, appSigns, totalNums, addUUB, service, shareFont, shareAward, and the ad pages,
// ad images and share page they link to.
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActions {

    /** U-coins for the share that follows a check-in or a purchase (a check-in: SelfCenterActions.SIGN_UUB). */
    static final int SHARE_UUB = 2;

    static void register(final Backend b) {
        seed(b);
        // ad banner images and the pages the ads open
        b.serve("/adimg/", ex -> {
            BufferedImage img = new BufferedImage(360, 150, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((ex.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.5f, 0.9f);
            for (int x = 0; x < 360; x++) {
                for (int y = 0; y < 150; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            Backend.send(ex, 200, "image/png", png.toByteArray());
        });
        b.serve("/page/", ex -> {
            String title = "车油优";
            for (JSONObject ad : b.table("advert")) {
                if (ad.optString("URL").endsWith(ex.getRequestURI().getPath())) {
                    title = ad.optString("TITLE");
                }
            }
            Backend.send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>" + title
                    + "</h1><a href=\"tel:4000000000\">客服电话</a></body></html>").getBytes(StandardCharsets.UTF_8));
        });

        b.action("advertInfo", c -> c.ok(Call.json("info", new JSONArray(b.table("advert")))));

        b.action("appSigns", c -> c.ok(Call.json("info", new JSONArray(b.table("appSigns")))));

        // people who have bought gasoline / engine oil
        b.action("totalNums", c -> c.ok(Call.json(
                "petrol_total", String.valueOf(buyers(b, "gasolineOrders")),
                "oil_total", String.valueOf(buyers(b, "goodsOrders")))));

        b.action("service", c -> {
            JSONArray items = new JSONArray();
            for (JSONObject s : b.table("service")) {
                items.put(Call.json("item", s));
            }
            return c.ok(Call.json("itemList", items));
        });

        // types "1": daily check-in on signdate; "2": reward for the first share after a purchase
        b.action("addUUB", c -> {
            User u = c.user();
            if ("1".equals(c.get("types"))) {
                String day = c.get("signdate");
                if (!day.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    return c.fail(201, "签到日期有误");
                }
                if (onDay(u.list("signs"), day) != null) {
                    return c.fail(202, "今天已经签到过了");
                }
                u.list("signs").add(Call.json("S_TIME", day, "UUB", SelfCenterActions.SIGN_UUB));
                SelfCenterActions.addUub(b, u, SelfCenterActions.SIGN_UUB, "每日签到");
                int days = u.list("signs").size();
                return c.ok(Call.json("uub_total", String.valueOf(u.uub), "sign_num", String.valueOf(days),
                        "sign_info", "我在车油优已累计签到" + days + "天，加油购机油都能省，一起来吧！"));
            }
            if ("2".equals(c.get("types"))) {
                if (buys(u) <= u.list("shareRewards").size()) {
                    return c.fail(203, "没有可领取奖励的订单");
                }
                u.list("shareRewards").add(Call.json("time", b.now()));
                SelfCenterActions.addUub(b, u, SHARE_UUB, "购买后分享奖励");
                return c.ok(Call.json("uub_total", String.valueOf(u.uub)));
            }
            return c.fail(201, "类型有误");
        });

        // type 1: after a purchase, 3: after a check-in, 4: from the self-centre
        b.action("shareFont", c -> {
            User u = c.user();
            String type = c.get("type");
            String title, con;
            if ("1".equals(type)) {
                title = "我在车油优加油省钱了";
                con = "用车油优加油、购机油，优惠多多";
            } else if ("3".equals(type)) {
                title = "我在车油优签到领U币";
                con = "每天签到领U币，U币当钱花";
            } else if ("4".equals(type)) {
                title = "推荐你用车油优";
                con = "注册时填我的邀请码" + u.inviteCode + "，一起省油钱";
            } else {
                return c.fail(201, "分享类型有误");
            }
            return c.ok(Call.json("title", title, "con", con, "url", b.base() + "/page/share_" + u.inviteCode + ".html"));
        });

        // the reward for sharing today's check-in, once per check-in
        b.action("shareAward", c -> {
            User u = c.user();
            String today = SelfCenterActions.time(b).substring(0, 10);
            if (onDay(u.list("signs"), today) == null) {
                return c.fail(201, "今天还没有签到");
            }
            if (onDay(u.list("signShareAwards"), today) != null) {
                return c.fail(202, "今天的分享奖励已经领过了");
            }
            u.list("signShareAwards").add(Call.json("S_TIME", today));
            SelfCenterActions.addUub(b, u, SHARE_UUB, "签到分享奖励");
            return c.ok(Call.json("uub_total", String.valueOf(u.uub), "coupans", u.coupans));
        });
    }

    private static JSONObject onDay(List<JSONObject> records, String day) throws Exception {
        for (JSONObject s : records) {
            if (day.equals(s.getString("S_TIME"))) {
                return s;
            }
        }
        return null;
    }

    /** The user's purchases (gasoline and engine oil orders). */
    private static int buys(User u) {
        return u.list("gasolineOrders").size() + u.list("goodsOrders").size();
    }

    private static int buyers(Backend b, String orders) {
        int n = 0;
        for (User u : b.users.values()) {
            if (!u.list(orders).isEmpty()) {
                n++;
            }
        }
        return n;
    }

    /** Catalogue data the app shows and no action creates: ads, product slogans, services. */
    private static void seed(Backend b) {
        String img = b.base() + "/adimg/";
        List<JSONObject> ads = b.table("advert");
        ads.add(ad("加油立减活动", img + "1.png", b.base() + "/page/ad1.html", "1", "0", "1", "0"));
        ads.add(ad("每日签到领U币", img + "2.png", "", "2", "1", "2", "1"));
        ads.add(ad("加油券限时送", img + "3.png", "", "3", "1", "2", "2"));
        String icon = b.base() + "/logo/";
        b.table("appSigns").add(Call.json("TITLE", "我要加油", "SLAVE_TITLE", "在线充值加油卡，到账快",
                "SLAVE_TITLE1", "最高享9.5折", "ICON1", icon + "sign_discount.png",
                "SLAVE_TITLE2", "充值30分钟到账", "ICON2", icon + "sign_promise.png", "STATUS", "1"));
        b.table("appSigns").add(Call.json("TITLE", "我要购机油", "SLAVE_TITLE", "正品机油，送货上门",
                "SLAVE_TITLE1", "U币抵现", "ICON1", icon + "sign_discount2.png",
                "SLAVE_TITLE2", "假一赔十", "ICON2", icon + "sign_promise2.png", "STATUS", "2"));
        // grid order as the app's circle colours go; is_login: the screen keeps the user's data
        Object[][] services = {{"2", "导航", false}, {"3", "附近加油站", false}, {"4", "违章查询", false},
                {"5", "摇号查询", false}, {"6", "保养提醒", true}, {"7", "车检提醒", true},
                {"8", "驾照到期提醒", true}, {"9", "保险到期提醒", true}, {"1", "保养预约", true}};
        for (Object[] s : services) {
            b.table("service").add(Call.json("id", s[0], "name", s[1],
                    "image_url", icon + "service_" + s[0] + ".png", "is_login", s[2]));
        }
    }

    private static JSONObject ad(String title, String img, String url, String sort, String login,
                                 String types, String nUrl) {
        return Call.json("TITLE", title, "IMG", img, "URL", url, "SORT", sort, "IS_LOGIN", login,
                "TYPES", types, "N_URL", nUrl);
    }
}
