// Stand-in for the app's server: the engine-oil shop actions (see Backend for how to add one) —
// buyoil (with its seeded catalogue of engine oils, table "goods", whose photos, detail images and
// small icons are served under /goods/), checkcartype, myAddress (list/add/edit/del of
// u.list("addresses")), goodsOrder (u.list("goodsOrders"), the orders myOrders lists; payTure
// marks one paid through payGoodsOrder), myCoupons and couponsOrders (u.list("coupons"); a coupon
// is given with coupon()).
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopActions {

    /** name; description; for turbo (T) or natural (L) engines; specs litres/price/U-coins ... */
    private static final String[] GOODS = {
            "金装全合成机油 SN 5W-30;低温易启动，长效保护涡轮增压发动机;T;4/399.00/40 1/109.00/10",
            "银装全合成机油 SN 5W-40;高温抗磨，适合涡轮增压车型;T;4/339.00/34 1/95.00/9",
            "蓝装半合成机油 SM 10W-40;日常通勤，适合自然吸气发动机;L;4/219.00/22 1/65.00/6",
            "绿装矿物机油 SL 15W-40;经济实用，适合老车型;L;4/129.00/12",
    };

    static void register(final Backend b) {
        seedGoods(b);
        b.serve("/goods/", ex -> {
            boolean icon = ex.getRequestURI().getPath().contains("icon");
            int w = icon ? 75 : 200, h = icon ? 27 : 200;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((ex.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.5f, 0.85f);
            for (int x = 0; x < w; x++) {
                for (int y = 0; y < h; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            Backend.send(ex, 200, "image/png", png.toByteArray());
        });

        // the oil a car takes and the goods for it: those made for its engine are recommended (page 1)
        b.action("buyoil", c -> {
            JSONObject[] car = AccountActions.car(b, c.get("car_type"));
            if (car == null) {
                return c.fail(400, "没有这个车型");
            }
            String pailiang = car[2].getString("M_PAILIANG");
            String engine = pailiang.endsWith("T") ? "T" : "L";
            JSONArray recommended = new JSONArray();
            List<JSONObject> more = new ArrayList<>();
            for (JSONObject g : b.table("goods")) {
                if (engine.equals(g.getString("ENGINE"))) {
                    recommended.put(g);
                } else {
                    more.add(g);
                }
            }
            int num = number(c, "page_num", 1), size = number(c, "page_size", 10);
            JSONArray list = new JSONArray();
            for (int i = (num - 1) * size; i < Math.min(more.size(), num * size); i++) {
                list.put(more.get(i));
            }
            return c.ok(Call.json("count", String.valueOf(oilVolume(pailiang)),
                    "goodsinfo", num == 1 ? recommended : new JSONArray(),
                    "goodsall", Call.json("total_page", String.valueOf((more.size() + size - 1) / size), "list", list)));
        });

        // the user's car, picked on the engine-oil screen
        b.action("checkcartype", c -> {
            User u = c.user();
            if (AccountActions.car(b, c.get("cartype")) == null) {
                return c.fail(400, "没有这个车型");
            }
            u.carModelId = c.get("cartype");
            return c.ok();
        });

        b.action("myAddress", c -> {
            User u = c.user();
            List<JSONObject> addresses = u.list("addresses");
            String action = c.get("actions");
            if ("list".equals(action)) {
                return c.ok(Call.json("info", new JSONArray(addresses)));
            }
            if ("del".equals(action)) {
                if (!addresses.remove(address(u, c.get("ids")))) {
                    return c.fail(400, "地址不存在");
                }
                return c.ok(Call.json("list", new JSONArray(addresses)));
            }
            if (!"add".equals(action) && !"edit".equals(action)) {
                return c.fail(400, "操作类型不正确");
            }
            String name = c.get("name").trim(), phone = c.get("phone").trim(), detail = c.get("address").trim();
            if (name.isEmpty() || detail.isEmpty()) {
                return c.fail(400, "信息不能为空");
            }
            if (!phone.matches("1[0-9]{10}")) {
                return c.fail(400, "请输入合法手机号");
            }
            JSONObject a = "add".equals(action) ? Call.json("ID", String.valueOf(b.nextId()), "USER_ID", String.valueOf(u.id))
                    : address(u, c.get("ids"));
            if (a == null) {
                return c.fail(400, "地址不存在");
            }
            if ("1".equals(c.get("is_default"))) {
                for (JSONObject other : addresses) {
                    other.put("IS_DEFAULT", "0");
                }
            }
            a.put("CONSIGNEE", name).put("PHONE", phone).put("ADDRESS", detail)
                    .put("IS_DEFAULT", "1".equals(c.get("is_default")) ? "1" : "0");
            if ("add".equals(action)) {
                addresses.add(a);
                return c.ok(Call.json("info", a));
            }
            return c.ok();
        });

        // an engine-oil order, unpaid until payTure; its price must be what the goods cost
        b.action("goodsOrder", c -> {
            User u = c.user();
            JSONArray goodslist = c.array("goodslist");
            JSONArray items = new JSONArray();
            double price = 0;
            int total = 0;
            for (int i = 0; goodslist != null && i < goodslist.length(); i++) {
                JSONObject line = goodslist.getJSONObject(i);
                JSONObject[] spec = spec(b, line.optString("id"));
                if (spec == null) {
                    return c.fail(400, "商品不存在");
                }
                if (!line.optString("num", "0").matches("\\d{1,4}")) {
                    return c.fail(400, "商品数量有误");
                }
                int n = Integer.parseInt(line.optString("num", "0"));
                if (n > 0) {
                    price += Double.parseDouble(spec[1].getString("G_PRICE")) * n;
                    total += n;
                    items.put(Call.json("G_ID", spec[1].getString("G_ID"),
                            "G_NAME", spec[0].getString("G_NAME") + "/" + spec[1].getString("G_SPEC") + "L",
                            "GOODS_NUMBER", String.valueOf(n), "G_PHOTO", spec[0].getString("G_PHOTO"),
                            "G_PRICE", spec[1].getString("G_PRICE"), "G_UUB", spec[1].getString("G_UUB")));
                }
            }
            if (total == 0) {
                return c.fail(400, "请选择正确的商品数目");
            }
            if (!String.valueOf(total).equals(c.get("total"))) {
                return c.fail(400, "商品数量有误");
            }
            if (!c.get("price").matches("\\d+(\\.\\d+)?") || Math.abs(Double.parseDouble(c.get("price")) - price) > 0.005) {
                return c.fail(400, "订单金额有误");
            }
            String accept = "";
            if (!"2".equals(c.get("type"))) {
                JSONObject a = address(u, c.get("addressId"));
                if (a == null) {
                    return c.fail(400, "请填写地址");
                }
                accept = a.getString("CONSIGNEE") + " " + a.getString("PHONE") + " " + a.getString("ADDRESS");
            }
            String id = String.valueOf(b.nextId());
            String sn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(b.now())) + id;
            String tn = "1".equals(c.get("paytype")) ? String.format("%021d", Math.abs(Backend.RANDOM.nextLong()) % 1000000000000000000L) : "";
            u.list("goodsOrders").add(0, Call.json("ID", id, "ORDER_SN", sn, "TOTAL", String.valueOf(total),
                    "ORDER_MONRY", String.format("%.2f", price), "ACCEPT_GOOD", accept,
                    "PAY_STATUS", "0", "PAY_TIME", SelfCenterActions.time(b), "PAY_TYPE", c.get("paytype"),
                    "BANKTN", tn, "EXPRESS_NAME", "", "EXPRESS_SN", "", "list", items));
            return c.ok(Call.json("order_sn", sn, "banktn", tn));
        });

        b.action("myCoupons", c -> {
            User u = c.user();
            List<JSONObject> coupons = u.list("coupons");
            int num = number(c, "page_num", 1), size = number(c, "page_size", 10);
            JSONArray list = new JSONArray();
            for (int i = (num - 1) * size; i < Math.min(coupons.size(), num * size); i++) {
                list.put(coupons.get(i));
            }
            return c.ok(Call.json("total_page", String.valueOf((coupons.size() + size - 1) / size), "info", list));
        });

        // redeems an unused engine-oil coupon: the goods go to the address, its U-coins to the user
        b.action("couponsOrders", c -> {
            User u = c.user();
            JSONObject coupon = null;
            for (JSONObject k : u.list("coupons")) {
                if (k.getString("C_ID").equals(c.get("cId"))) {
                    coupon = k;
                }
            }
            if (coupon == null || !"1".equals(coupon.getString("TYPE"))) {
                return c.fail(400, "优惠券不存在");
            }
            if (!"0".equals(coupon.getString("U_STATUS"))) {
                return c.fail(400, "优惠券已使用");
            }
            if (coupon.getString("C_END_TIME").compareTo(SelfCenterActions.time(b).substring(0, 10)) < 0) {
                return c.fail(400, "优惠券已过期");
            }
            JSONObject a = address(u, c.get("addressId"));
            if (a == null) {
                return c.fail(400, "请选择收货地址");
            }
            coupon.put("U_STATUS", "1");
            int uub = Integer.parseInt(coupon.getString("UUB"));
            if (uub > 0) {
                SelfCenterActions.addUub(b, u, uub, "使用优惠券" + coupon.getString("C_NUMBER"));
            }
            u.coupans = String.valueOf(unused(u));
            u.list("couponOrders").add(Call.json("C_ID", coupon.getString("C_ID"), "ADDRESS_ID", a.getString("ID"),
                    "TIME", SelfCenterActions.time(b)));
            return c.ok(Call.json("UUB", String.valueOf(u.uub), "COUPANS", u.coupans));
        });
    }

    /**
     * Gives a user a coupon (type "1" engine oil: goods G_ID, name, U-coins on redemption; type "2"
     * gasoline: money off / minimum price), valid from today for the given days.
     */
    public static JSONObject coupon(Backend b, User u, String type, String title, String goodsId, String name,
                                    String content, int uub, String money, String price, int days) {
        String id = String.valueOf(b.nextId());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        JSONObject k = Call.json("C_ID", id, "G_ID", goodsId, "C_NUMBER", String.format("YH%08d", Integer.parseInt(id)),
                "C_START_TIME", day.format(new Date(b.now())),
                "C_END_TIME", day.format(new Date(b.now() + days * 24L * 3600 * 1000)),
                "U_STATUS", "0", "G_NAME", name, "UUB", String.valueOf(uub), "C_CONTENT", content, "D_NAME", title,
                "TYPE", type, "MONEY", money, "PRICE", price);
        u.list("coupons").add(0, k);
        u.coupans = String.valueOf(unused(u));
        return k;
    }

    /**
     * payTure for an engine-oil order: marks it paid (U-coins of its goods go to the user) and
     * answers true; false when the user has no such unpaid order or the price or TN differ.
     */
    public static boolean payGoodsOrder(Backend b, User u, String orderSn, String banktn, String price) throws Exception {
        for (JSONObject o : u.list("goodsOrders")) {
            if (o.optString("ORDER_SN").equals(orderSn) && "0".equals(o.optString("PAY_STATUS"))
                    && o.optString("BANKTN").equals(banktn) && price.matches("\\d+(\\.\\d+)?")
                    && Math.abs(Double.parseDouble(o.optString("ORDER_MONRY")) - Double.parseDouble(price)) < 0.005) {
                o.put("PAY_STATUS", "1");
                o.put("PAY_TIME", SelfCenterActions.time(b));
                int uub = 0;
                JSONArray items = o.getJSONArray("list");
                for (int i = 0; i < items.length(); i++) {
                    uub += Integer.parseInt(items.getJSONObject(i).getString("G_UUB"))
                            * Integer.parseInt(items.getJSONObject(i).getString("GOODS_NUMBER"));
                }
                SelfCenterActions.addUub(b, u, uub, "购买机油赠送");
                return true;
            }
        }
        return false;
    }

    private static int unused(User u) {
        int n = 0;
        for (JSONObject k : u.list("coupons")) {
            n += "0".equals(k.optString("U_STATUS")) ? 1 : 0;
        }
        return n;
    }

    /** Litres of oil an engine takes, from its displacement ("1.6L", "2.0T"). */
    static int oilVolume(String pailiang) {
        double litres = Double.parseDouble(pailiang.replaceAll("[^0-9.]", ""));
        return litres <= 1.6 ? 4 : litres <= 2.4 ? 5 : 6;
    }

    private static JSONObject address(User u, String id) {
        for (JSONObject a : u.list("addresses")) {
            if (a.optString("ID").equals(id)) {
                return a;
            }
        }
        return null;
    }

    /** {goods, spec} of a G_ID, or null. */
    private static JSONObject[] spec(Backend b, String goodsId) {
        for (JSONObject g : b.table("goods")) {
            JSONArray specs = g.optJSONArray("list");
            for (int i = 0; i < specs.length(); i++) {
                if (specs.optJSONObject(i).optString("G_ID").equals(goodsId)) {
                    return new JSONObject[]{g, specs.optJSONObject(i)};
                }
            }
        }
        return null;
    }

    private static int number(Call c, String key, int def) {
        String v = c.get(key);
        if (!v.matches("\\d{1,6}") || Integer.parseInt(v) < 1) {
            if (v.isEmpty()) {
                return def;
            }
            throw c.fail(400, "分页参数不正确");
        }
        return Integer.parseInt(v);
    }

    /** Goods B_ID 1.., their specs G_ID B_ID*10+n. */
    private static void seedGoods(Backend b) {
        String img = b.base() + "/goods/";
        for (int i = 0; i < GOODS.length; i++) {
            String[] f = GOODS[i].split(";");
            int brandId = i + 1;
            JSONArray specs = new JSONArray();
            String[] s = f[3].split(" ");
            for (int j = 0; j < s.length; j++) {
                String[] p = s[j].split("/");
                specs.put(Call.json("B_ID", brandId, "G_ID", String.valueOf(brandId * 10 + j + 1),
                        "G_SPEC", p[0], "G_PRICE", p[1], "G_UUB", p[2]));
            }
            b.table("goods").add(Call.json("B_ID", String.valueOf(brandId), "G_NAME", f[0], "G_TEST", f[1],
                    "ENGINE", f[2], "G_PHOTO", img + "photo" + brandId + ".png", "G_DESC", img + "desc" + brandId + ".png",
                    "D_GOODS_TYPE", img + "icon_genuine.png;" + img + "icon_" + ("T".equals(f[2]) ? "turbo" : "daily") + ".png",
                    "list", specs));
        }
    }
}
