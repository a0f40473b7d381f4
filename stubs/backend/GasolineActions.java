// Stand-in for the app's server: the gasoline actions (see Backend for how to add one).
// rule (the discount plans, seeded catalogue table "rules"), oilManage / bankManage (the user's
// cards, u.list("oilCards") / u.list("bankCards"); the default card is also the user's
// num* / bank* fields), bank (looks a card number up in the seeded table "bankBins"),
// oilCharge / bankCharge (an instalment order: u.list("chargeOrders"); once paid it joins
// u.list("gasolineOrders"), which myOrders, petrolInfo and accountInfo read), payAction (the
// Alipay merchant data with a private key the app signs with), payTure (the app reports a
// payment; engine-oil orders go on to ShopActions.payGoodsOrder), oilCharge with car/sum
// (U-coins to an oil card), payment (scan to pay in U-coins at a shop of the seeded table
// "uubShops").
package backend;

import java.security.KeyPairGenerator;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GasolineActions {

    /** R_ID R_MONTH R_DISCOUNT CUT T_CUT IS_USE R_MSG */
    private static final String[] RULES = {
            "1 3 9.5 10 5 1 三个月",
            "2 6 9.2 20 8 1 六个月",
            "3 12 8.8 30 10 1 十二个月",
            "4 1 9.8 100 100 1 即时充值",
    };
    /** card number prefix, bank */
    private static final String[] BANKS = {
            "622202 中国工商银行", "622848 中国农业银行", "621700 中国建设银行", "621661 中国银行", "622588 招商银行",
    };
    /** shop id, shop name, service id:name ... (shops that take U-coins; their codes carry these ids) */
    private static final String[] SHOPS = {
            "101 优优洗车中心 1:普通洗车 2:精致洗车",
            "102 车友汽修厂 3:四轮定位 4:空调清洗",
    };
    /** the voucher ("代金券") the app takes off an order */
    private static final int VOUCHER = 30;

    static void register(final Backend b) {
        try {
            seed(b);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        final String privateKey = newPrivateKey();

        b.action("rule", c -> c.ok(Call.json("info", new JSONArray(b.table("rules")))));

        b.action("oilManage", c -> {
            User u = c.user();
            List<JSONObject> cards = u.list("oilCards");
            switch (c.get("actions")) {
                case "list":
                    return c.ok(Call.json("info", new JSONArray(cards)));
                case "add": {
                    String type = oilType(c.get("carNum"));
                    if (type == null) {
                        return c.fail(400, "请输入正确的油卡号");
                    }
                    if (find(cards, "O_NUM", c.get("carNum")) != null) {
                        return c.fail(400, "该油卡已绑定");
                    }
                    addOilCard(b, u, c.get("carNum"), type);
                    return c.ok(Call.json("info", new JSONArray(cards)));
                }
                case "edit":
                    setDefault(u, cards, oilCard(c, cards), "O_ID", "U_STATUS");
                    return c.ok();
                case "del":
                    cards.remove(oilCard(c, cards));
                    defaultAfterDelete(u, cards, "U_STATUS");
                    return c.ok(Call.json("list", new JSONArray(cards)));
                default:
                    return c.fail(400, "操作类型不正确");
            }
        });

        b.action("bank", c -> {
            User u = c.user();
            String num = c.get("bankNum");
            if (c.get("name").isEmpty() || !num.matches("[0-9]{16,19}")) {
                return c.fail(400, "请输入正确的银行卡号");
            }
            String bank = null;
            for (JSONObject bin : b.table("bankBins")) {
                if (num.startsWith(bin.getString("prefix"))) {
                    bank = bin.getString("bank");
                }
            }
            if (bank == null) {
                return c.fail(400, "暂不支持该银行的银行卡");
            }
            JSONObject card = Call.json("BANK_NAME", bank, "BANK_NUM", num, "NAME", c.get("name"),
                    "STATUS", "0", "ID", String.valueOf(b.nextId()));
            u.list("bankLookups").add(card);
            return c.ok(Call.json("info", card));
        });

        b.action("bankManage", c -> {
            User u = c.user();
            List<JSONObject> cards = u.list("bankCards");
            switch (c.get("actions")) {
                case "list":
                    return c.ok(Call.json("info", new JSONArray(cards)));
                case "add": {
                    JSONObject card = find(u.list("bankLookups"), "ID", c.get("bankId"));
                    if (card == null) {
                        return c.fail(400, "没有这张银行卡");
                    }
                    if (find(cards, "BANK_NUM", card.getString("BANK_NUM")) != null) {
                        return c.fail(400, "该银行卡已绑定");
                    }
                    u.list("bankLookups").remove(card);
                    cards.add(card);
                    if (cards.size() == 1) {
                        setDefault(u, cards, card, "ID", "STATUS");
                    }
                    return c.ok();
                }
                case "edit":
                    setDefault(u, cards, bankCard(c, cards), "ID", "STATUS");
                    return c.ok();
                case "del":
                    cards.remove(bankCard(c, cards));
                    defaultAfterDelete(u, cards, "STATUS");
                    return c.ok(Call.json("list", new JSONArray(cards)));
                default:
                    return c.fail(400, "操作类型不正确");
            }
        });

        // two requests share this name: BuyGasolineActivity's order (carId...) and
        // LargessOilActivity's U-coins to an oil card (car, sum, save)
        b.action("oilCharge", c -> c.has("car") ? largess(b, c) : order(b, c, "1"));
        b.action("bankCharge", c -> order(b, c, "4"));

        b.action("payAction", c -> {
            c.user();
            if (!"1".equals(c.get("paymode"))) {
                return c.fail(400, "不支持的支付方式");
            }
            return c.ok(Call.json("info", Call.json("partner", "2088000000000001", "seller", "pay@fuelpay.example",
                    "privateKey", privateKey, "callBackUrl", b.base() + "/alipay/notify")));
        });

        b.action("payTure", c -> {
            User u = c.user();
            JSONObject o = find(u.list("chargeOrders"), "ORDER_SN", c.get("orderid"));
            if (o == null) {
                // OrderConfirmActivity's engine-oil orders use the same handshake
                return ShopActions.payGoodsOrder(b, u, c.get("orderid"), c.get("banktn"), c.get("price"))
                        ? c.ok() : c.fail(400, "订单不存在");
            }
            if ("1".equals(o.getString("PAID"))) {
                return c.fail(400, "订单已支付");
            }
            boolean unionPay = "2".equals(c.get("paytype"));
            if (!unionPay && !"1".equals(c.get("paytype")) || unionPay && !o.getString("banktn").equals(c.get("banktn"))
                    || !money(c.get("price")).equals(o.getString("ORDER_MONRY"))) {
                return c.fail(400, "支付信息不符");
            }
            paid(b, u, o);
            return c.ok();
        });

        b.action("petrolInfo", c -> {
            User u = c.user();
            List<JSONObject> orders = u.list("gasolineOrders");
            int save = 0, yet = 0, total = 0;
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : orders) {
                int months = o.getInt("R_MONTH"), monthly = o.getInt("MONTHLY"), used = arrived(b, o);
                save += o.getInt("SAVE");
                yet += (months - used) * monthly;
                total += months * monthly;
                JSONObject row = Call.json("ORDER_SN", o.get("ORDER_SN"), "PRICE", o.get("PRICE"),
                        "R_MONTH", o.get("R_MONTH"), "USENUM", String.valueOf(used), "MONTHLY", o.get("MONTHLY"),
                        "PAY_TIME", o.get("PAY_TIME"), "ID", o.get("ID"), "OIL_CARD_ID", o.get("CARD_ID"),
                        "COST_TYPE", o.get("COST_TYPE"));
                if ("1".equals(o.getString("COST_TYPE"))) {
                    row.put("OIL_TYPE", o.get("OIL_TYPE")).put("O_NUM", o.get("O_NUM"));
                } else {
                    row.put("BANK_NAME", o.get("BANK_NAME")).put("BANK_NUM", o.get("O_NUM"));
                }
                rows.add(row);
            }
            int num = c.get("page_num").isEmpty() ? 1 : Integer.parseInt(c.get("page_num"));
            int size = c.get("page_size").isEmpty() ? 10 : Integer.parseInt(c.get("page_size"));
            if (num < 1 || size < 1) {
                return c.fail(400, "分页参数不正确");
            }
            JSONArray list = new JSONArray();
            for (int i = (num - 1) * size; i < Math.min(rows.size(), num * size); i++) {
                list.put(rows.get(i));
            }
            return c.ok(Call.json("total_page", String.valueOf((rows.size() + size - 1) / size), "list", list,
                    "total_save", String.valueOf(save), "yu_money", String.valueOf(yet), "lj_money", String.valueOf(total)));
        });

        b.action("accountInfo", c -> {
            User u = c.user();
            JSONObject o = find(u.list("gasolineOrders"), "ID", c.get("orderId"));
            if (o == null || !o.getString("CARD_ID").equals(c.get("carId"))
                    || !o.getString("COST_TYPE").equals(c.get("costType"))) {
                return c.fail(400, "订单不存在");
            }
            int months = o.getInt("R_MONTH"), used = arrived(b, o);
            Calendar day = Calendar.getInstance();
            day.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.getString("PAY_TIME")));
            JSONArray list = new JSONArray();
            for (int i = 0; i < months; i++) {
                list.put(Call.json("MONTH", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()),
                        "MONTHLY", o.get("MONTHLY")));
                day.add(Calendar.MONTH, 1);
            }
            String company = "1".equals(o.getString("COST_TYPE"))
                    ? ("1".equals(o.getString("OIL_TYPE")) ? "中石油" : "中石化") : o.getString("BANK_NAME");
            return c.ok(Call.json("DAY", o.getString("PAY_TIME").substring(8, 10), "SURPLUS", String.valueOf(months - used),
                    "USENUM", String.valueOf(used), "O_NUM", o.get("O_NUM"), "OIL_TYPE", company, "list", list));
        });

        b.action("payment", c -> {
            User u = c.user();
            JSONObject shop = find(b.table("uubShops"), "ID", c.get("mch_id"));
            String service = shop == null ? null : shop.getJSONObject("services").optString(c.get("project"), null);
            if (service == null) {
                return c.fail(400, "商户或服务项目不存在");
            }
            if (!c.get("price").matches("[0-9]+") || Integer.parseInt(c.get("price")) <= 0) {
                return c.fail(400, "U币数量不合法");
            }
            int price = Integer.parseInt(c.get("price"));
            if (price > u.uub) {
                return c.fail(400, "U币余额不足");
            }
            SelfCenterActions.addUub(b, u, -price, "扫码支付-" + shop.getString("NAME"));
            return c.ok(Call.json("order_sn", orderSn(b), "pay_time", SelfCenterActions.time(b), "payment", "U币支付",
                    "price", String.valueOf(price), "project", service, "merchant", shop.getString("NAME"),
                    "uub", String.valueOf(u.uub)));
        });
    }

    /** BuyGasolineActivity's order on an oil card (costType "1") or a bank card ("4"). */
    private static Reply order(Backend b, Call c, String costType) throws Exception {
        User u = c.user();
        JSONObject rule = find(b.table("rules"), "R_ID", c.get("rId"));
        JSONObject card = "1".equals(costType) ? find(u.list("oilCards"), "O_ID", c.get("carId"))
                : find(u.list("bankCards"), "ID", c.get("carId"));
        if (rule == null || card == null) {
            return c.fail(400, rule == null ? "优惠方案不存在" : "请选择支付卡");
        }
        if (!c.get("monthly").matches("[1-9][0-9]*00") || !c.get("uub").matches("[0-9]+")) {
            return c.fail(400, "充值金额不正确");
        }
        int monthly = Integer.parseInt(c.get("monthly")), months = rule.getInt("R_MONTH"), uub = Integer.parseInt(c.get("uub"));
        double discount = Double.parseDouble(rule.getString("R_DISCOUNT"));
        int original = monthly * months;
        // the app's own arithmetic (BuyGasolineActivity getActualTotalPrice / getMaxLargessUCount)
        int actual = Integer.parseInt(new DecimalFormat("0").format(monthly * discount * months / 10));
        int maxUub = Math.min((int) (rule.getDouble("CUT") * u.uub / 100), (int) (rule.getDouble("T_CUT") * original / 100));
        boolean voucher = !"0".equals(c.get("cid"));
        if (voucher && !c.get("cid").equals(u.cid)) {
            return c.fail(400, "代金券不可用");
        }
        if (uub > 0 && !"1".equals(rule.getString("IS_USE")) || uub > maxUub) {
            return c.fail(400, "优优币抵扣超出限额");
        }
        int money = Math.max(0, actual - (voucher ? VOUCHER : 0) - uub);
        if (!money(c.get("mongey")).equals(String.valueOf(money))) {
            return c.fail(400, "订单金额不正确");
        }
        String payType = c.get("paytype");
        if ("0".equals(payType) != (money == 0) || !payType.matches("[013]")) {
            return c.fail(400, "支付方式不正确");
        }
        JSONObject o = Call.json("ID", String.valueOf(b.nextId()), "ORDER_SN", orderSn(b), "PAID", "0",
                "banktn", "1".equals(payType) ? String.format("%021d", Math.abs(Backend.RANDOM.nextLong()) % 1000000000000000000L) : "",
                "COST_TYPE", costType, "CARD_ID", c.get("carId"),
                "O_NUM", last4("1".equals(costType) ? card.getString("O_NUM") : card.getString("BANK_NUM")),
                "OIL_TYPE", card.optString("OIL_TYPE"), "BANK_NAME", card.optString("BANK_NAME"),
                "R_MONTH", String.valueOf(months), "R_DISCOUNT", rule.getString("R_DISCOUNT"), "MONTHLY", String.valueOf(monthly),
                // the app's reading: ORDER_MONRY is what is paid, MONEY the voucher's gift
                "PRICE", String.valueOf(original), "ORDER_MONRY", String.valueOf(money),
                "MONEY", String.valueOf(voucher ? VOUCHER : 0),
                "UUB", String.valueOf(uub), "SAVE", String.valueOf(original - money), "CID", c.get("cid"));
        u.list("chargeOrders").add(o);
        if (money == 0) {
            paid(b, u, o);
        }
        return c.ok(Call.json("orderNum", o.getString("ORDER_SN"), "banktn", o.getString("banktn")));
    }

    /** The order is paid: coins and voucher are spent, the order joins the user's gasoline orders. */
    private static void paid(Backend b, User u, JSONObject o) throws Exception {
        int uub = o.getInt("UUB");
        if (uub > u.uub || !"0".equals(o.getString("CID")) && !o.getString("CID").equals(u.cid)) {
            throw new Reply(400, "优优币或代金券已不可用", null);
        }
        if (uub > 0) {
            SelfCenterActions.addUub(b, u, -uub, "加油抵扣-" + o.getString("ORDER_SN"));
        }
        if (!"0".equals(o.getString("CID"))) {
            u.cid = "0";
        }
        o.put("PAID", "1").put("PAY_TIME", SelfCenterActions.time(b));
        u.list("gasolineOrders").add(0, o);
        u.money = String.valueOf(Integer.parseInt(u.money) + o.getInt("ORDER_MONRY"));
        u.saveMoney = String.valueOf(Integer.parseInt(u.saveMoney) + o.getInt("SAVE"));
    }

    /** LargessOilActivity: U-coins (1 coin = 1 yuan) charged onto an oil card. */
    private static Reply largess(Backend b, Call c) throws Exception {
        User u = c.user();
        String car = c.get("car"), type = oilType(car);
        if (type == null) {
            return c.fail(400, "请输入正确的油卡号");
        }
        if (!c.get("sum").matches("[0-9]+") || Integer.parseInt(c.get("sum")) <= 0) {
            return c.fail(400, "请输入油卡充值金额");
        }
        int sum = Integer.parseInt(c.get("sum"));
        if (sum > u.uub) {
            return c.fail(400, "余额不足");
        }
        SelfCenterActions.addUub(b, u, -sum, "赠送加油卡-" + last4(car));
        if ("1".equals(c.get("save")) && find(u.list("oilCards"), "O_NUM", car) == null) {
            addOilCard(b, u, car, type);
        }
        return c.ok(Call.json("uub", String.valueOf(u.uub)));
    }

    /** Instalments arrived so far: the first on the day of payment, then one a month. */
    private static int arrived(Backend b, JSONObject o) throws Exception {
        Calendar day = Calendar.getInstance();
        day.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.getString("PAY_TIME")));
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(b.now());
        int n = 0;
        while (n < o.getInt("R_MONTH") && !day.after(now)) {
            n++;
            day.add(Calendar.MONTH, 1);
        }
        return n;
    }

    /** "1" 中石油 (16 digits from 9), "2" 中石化 (19 digits from 100011), null if neither. */
    private static String oilType(String num) {
        return num.matches("9[0-9]{15}") ? "1" : num.matches("100011[0-9]{13}") ? "2" : null;
    }

    private static void addOilCard(Backend b, User u, String num, String type) throws Exception {
        List<JSONObject> cards = u.list("oilCards");
        JSONObject card = Call.json("OIL_TYPE", type, "O_ID", String.valueOf(b.nextId()), "O_NUM", num, "U_STATUS", "0");
        cards.add(card);
        if (cards.size() == 1) {
            setDefault(u, cards, card, "O_ID", "U_STATUS");
        }
    }

    private static JSONObject oilCard(Call c, List<JSONObject> cards) {
        JSONObject card = find(cards, "O_ID", c.get("oId"));
        if (card == null) {
            throw c.fail(400, "没有这张油卡");
        }
        return card;
    }

    private static JSONObject bankCard(Call c, List<JSONObject> cards) {
        JSONObject card = find(cards, "ID", c.get("bankId"));
        if (card == null) {
            throw c.fail(400, "没有这张银行卡");
        }
        return card;
    }

    /** Marks the card default (flag key "1", the others "0") and makes it the user's default card. */
    private static void setDefault(User u, List<JSONObject> cards, JSONObject card, String idKey, String flag) throws Exception {
        for (JSONObject other : cards) {
            other.put(flag, other == card ? "1" : "0");
        }
        if ("U_STATUS".equals(flag)) {
            u.numId = card.getString(idKey);
            u.num = card.getString("O_NUM");
            u.numType = card.getString("OIL_TYPE");
        } else {
            u.bankId = card.getString(idKey);
            u.bankNum = card.getString("BANK_NUM");
            u.bankName = card.getString("BANK_NAME");
        }
    }

    /** After a delete: the first card left becomes default if none is; none left clears it. */
    private static void defaultAfterDelete(User u, List<JSONObject> cards, String flag) throws Exception {
        if (cards.isEmpty()) {
            if ("U_STATUS".equals(flag)) {
                u.numId = u.num = u.numType = "";
            } else {
                u.bankId = u.bankNum = u.bankName = "";
            }
        } else if (find(cards, flag, "1") == null) {
            setDefault(u, cards, cards.get(0), "U_STATUS".equals(flag) ? "O_ID" : "ID", flag);
        }
    }

    private static JSONObject find(List<JSONObject> records, String key, String value) {
        for (JSONObject r : records) {
            if (r.optString(key).equals(value)) {
                return r;
            }
        }
        return null;
    }

    /** A shown amount ("264", "0.00") as whole yuan, or "" if it isn't one. */
    private static String money(String shown) {
        try {
            double d = Double.parseDouble(shown);
            return d == Math.rint(d) ? String.valueOf((long) d) : "";
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private static String last4(String num) {
        return num.substring(num.length() - 4);
    }

    private static String orderSn(Backend b) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(b.now())) + String.format("%04d", b.nextId() % 10000);
    }

    /** A PKCS8 RSA private key, Base64, that the app signs Alipay orders with. */
    private static String newPrivateKey() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(1024);
            return Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void seed(Backend b) throws Exception {
        for (String r : RULES) {
            String[] f = r.split(" ");
            b.table("rules").add(Call.json("R_ID", f[0], "R_MONTH", f[1], "R_DISCOUNT", f[2], "CUT", f[3], "T_CUT", f[4],
                    "IS_USE", f[5], "R_MSG", f[6]));
        }
        for (String bank : BANKS) {
            b.table("bankBins").add(Call.json("prefix", bank.split(" ")[0], "bank", bank.split(" ")[1]));
        }
        for (String s : SHOPS) {
            String[] f = s.split(" ");
            JSONObject services = new JSONObject();
            for (int i = 2; i < f.length; i++) {
                services.put(f[i].split(":")[0], f[i].split(":")[1]);
            }
            b.table("uubShops").add(Call.json("ID", f[0], "NAME", f[1], "services", services));
        }
    }
}
