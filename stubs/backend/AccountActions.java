// Stand-in for the app's server: the account actions — checkphone, sendSms (it also
// stands in for the SMS gateway: the code goes to this server's log), register, login, myInfo,
// editUser, logout — and car_model with its seeded catalogue of car brands, models and
// displacements (kept in table "car_model"), plus the brand logos it names under /logo/.
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountActions {

    private static final long HOUR = 3600 * 1000L;

    /** brand letter: model chanDi(1 国产 / 2 进口) displacement/year ...; next model ... */
    private static final String[] CARS = {
            "奥迪 A: A4L 1 2.0T/2015 1.8T/2013; Q5 2 2.0T/2016",
            "宝马 B: 3系 1 2.0T/2016 1.5T/2017; X5 2 3.0T/2015",
            "本田 B: 雅阁 1 2.4L/2015; 思域 1 1.8L/2014",
            "大众 D: 速腾 1 1.6L/2015 1.4T/2016; 高尔夫 1 1.4T/2015",
            "丰田 F: 卡罗拉 1 1.6L/2014; 普拉多 2 4.0L/2015",
            "日产 R: 轩逸 1 1.6L/2016",
    };

    static void register(final Backend b) {
        seedCars(b);
        b.serve("/logo/", ex -> {
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((ex.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.6f, 0.8f);
            for (int x = 0; x < 48; x++) {
                for (int y = 0; y < 48; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            Backend.send(ex, 200, "image/png", png.toByteArray());
        });

        b.action("checkphone", c -> {
            String mobile = checkedMobile(c, "mobilenum");
            return b.users.containsKey(mobile) ? c.fail(201, "该手机号已经注册") : c.ok();
        });

        b.action("sendSms", c -> {
            String mobile = checkedMobile(c, "mobile");
            String type = c.get("type");
            if (!"1".equals(type) && !"2".equals(type)) {
                return c.fail(400, "短信类型不正确");
            }
            Backend.Sms s = b.sms.computeIfAbsent(mobile, k -> new Backend.Sms());
            long now = b.now();
            int lastHour = 0, lastDay = 0;
            for (long t : s.times) {
                lastHour += now - t < HOUR ? 1 : 0;
                lastDay += now - t < 24 * HOUR ? 1 : 0;
            }
            if (lastHour >= 3) {
                return c.fail(206, "一小时内不能发送超过3条短信");
            }
            if (lastDay >= 5) {
                return c.fail(207, "24小时内不能发送超过5条短信");
            }
            s.times.add(now);
            s.type = type;
            s.code = String.format("%06d", Backend.RANDOM.nextInt(1000000));
            System.out.println("backend: SMS to " + mobile + ": 验证码 " + s.code + " (type " + type + ")");
            return c.ok();
        });

        b.action("register", c -> {
            String mobile = checkedMobile(c, "mobilenum");
            if (b.users.containsKey(mobile)) {
                return c.fail(201, "该手机号已经注册");
            }
            checkCode(c, mobile, "1");
            String invite = c.get("invitecode");
            if (!invite.isEmpty() && b.userByInviteCode(invite) == null) {
                return c.fail(400, "邀请码不存在");
            }
            User u = b.createUser(mobile);
            u.invitedBy = invite.toUpperCase();
            return c.ok(Call.json("token", b.newToken(u), "userinfo", userinfo(b, u)));
        });

        b.action("login", c -> {
            String mobile = checkedMobile(c, "mobilenum");
            User u = b.users.get(mobile);
            if (u == null) {
                return c.fail(400, "该手机号还未注册");
            }
            checkCode(c, mobile, "2");
            return c.ok(Call.json("token", b.newToken(u)));
        });

        b.action("myInfo", c -> c.ok(Call.json("userinfo", userinfo(b, c.user()))));

        b.action("editUser", c -> {
            User u = c.user();
            String model = c.get("car_model_id").isEmpty() ? "0" : c.get("car_model_id");
            if (!"0".equals(model) && car(b, model) == null) {
                return c.fail(400, "没有这个车型");
            }
            u.name = c.get("name");
            u.gender = c.get("gender");
            u.carModelId = model;
            u.buyCarDate = c.get("buy_car_date");
            u.carNum = c.get("car_num");
            return c.ok();
        });

        b.action("logout", c -> {
            c.user().token = null;
            return c.ok();
        });

        b.action("car_model", c -> c.ok(Call.json("info", new JSONArray(b.table("car_model")))));
    }

    /** The body's mobile number, or a 400 reply if it isn't one. */
    private static String checkedMobile(Call c, String key) {
        String mobile = c.get(key);
        if (!mobile.matches("1[0-9]{10}")) {
            throw c.fail(400, "请输入正确的手机号码");
        }
        return mobile;
    }

    /** Checks the vertifycode against the last code of this type sent to the phone; a code serves once. */
    private static void checkCode(Call c, String mobile, String type) {
        Backend.Sms s = c.backend.sms.get(mobile);
        if (s == null || s.code == null || !type.equals(s.type) || !s.code.equals(c.get("vertifycode"))) {
            throw c.fail(400, "验证码错误");
        }
        s.code = null;
    }

    /** The userinfo record of myInfo and register (every key DialogUtils.saveUserInfoToLocal reads). */
    public static JSONObject userinfo(Backend b, User u) {
        JSONObject[] car = car(b, u.carModelId);
        return Call.json("car_num", u.carNum, "name", u.name, "uub", String.valueOf(u.uub),
                "car_model", car == null ? "" : car[2].optString("M_NAME"),
                "car_chan_di", car == null ? "" : car[2].optString("M_TYPE"),
                "car_log", car == null ? "" : car[2].optString("M_LOG"),
                "m_productive_year", car == null ? "" : car[2].optString("M_PRODUCTIVE_YEAR"),
                "car_model_id", u.carModelId, "gender", u.gender, "buy_car_date", u.buyCarDate,
                "invit_code", u.inviteCode, "photo", u.photo, "mobile", u.mobile, "money", u.money,
                "coupans", u.coupans, "save_money", u.saveMoney,
                "car_brand", car == null ? "" : car[0].optString("M_NAME"),
                "car_pailiang", car == null ? "" : car[2].optString("M_PAILIANG"),
                "num_id", u.numId, "num", u.num, "num_type", u.numType,
                "bankid", u.bankId, "banknum", u.bankNum, "bankname", u.bankName,
                "pushTag", u.mobile, "cid", u.cid, "cmoney", u.cmoney, "cprice", u.cprice);
    }

    /** {brand, model, displacement entry} of a car_model_id (the entry's M_ID), or null. */
    public static JSONObject[] car(Backend b, String id) {
        for (JSONObject brand : b.table("car_model")) {
            JSONArray models = brand.optJSONArray("list");
            for (int i = 0; i < models.length(); i++) {
                JSONArray entries = models.optJSONObject(i).optJSONArray("list");
                for (int j = 0; j < entries.length(); j++) {
                    if (entries.optJSONObject(j).optString("M_ID").equals(id)) {
                        return new JSONObject[]{brand, models.optJSONObject(i), entries.optJSONObject(j)};
                    }
                }
            }
        }
        return null;
    }

    /** Brands get ids 1.., models brand*100+n, displacements model*10+n. */
    private static void seedCars(Backend b) {
        List<JSONObject> brands = b.table("car_model");
        for (int i = 0; i < CARS.length; i++) {
            String[] head = CARS[i].split(": ");
            String brandId = String.valueOf(i + 1);
            String logo = b.base() + "/logo/" + brandId + ".png";
            JSONArray models = new JSONArray();
            String[] modelSpecs = head[1].split("; ");
            for (int j = 0; j < modelSpecs.length; j++) {
                String[] m = modelSpecs[j].split(" ");
                int modelId = (i + 1) * 100 + j + 1;
                JSONArray entries = new JSONArray();
                for (int k = 2; k < m.length; k++) {
                    String[] py = m[k].split("/");
                    entries.put(Call.json("M_ID", String.valueOf(modelId * 10 + k - 1), "M_NAME", m[0],
                            "M_PAILIANG", py[0], "M_PRODUCTIVE_YEAR", py[1], "M_TYPE", m[1], "M_LOG", logo));
                }
                models.put(Call.json("M_NAME", m[0], "M_CHAN_DI", m[1], "M_ID", String.valueOf(modelId),
                        "list", entries));
            }
            brands.add(Call.json("M_NAME", head[0].split(" ")[0], "M_FIRST_LETTER", head[0].split(" ")[1],
                    "M_LOG", logo, "M_ID", brandId, "list", models));
        }
    }
}
