// Stand-in for the app's server: one request to it, as an action handler sees it.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Call {
    public static final String RELOGIN = "您的账号已在其他设备登录";

    public final Backend backend;
    public final String action;
    /** The request's "body" object. */
    public final JSONObject body;

    Call(Backend backend, String action, JSONObject body) {
        this.backend = backend;
        this.action = action;
        this.body = body;
    }

    /** A body value as a string; "" when the request has none. */
    public String get(String key) {
        return body.optString(key, "");
    }

    public boolean has(String key) {
        return body.has(key);
    }

    /** A body value sent as a JSON array (goodsOrder's goodslist); null if none. */
    public JSONArray array(String key) {
        return body.optJSONArray(key);
    }

    /** The user of the request's token; throws the 417 reply if it is unknown or replaced. */
    public User user() {
        User u = backend.userByToken(get("token"));
        if (u == null) {
            throw fail(417, RELOGIN);
        }
        return u;
    }

    public Reply ok(JSONObject body) {
        return new Reply(200, "成功", body);
    }

    public Reply ok() {
        return ok(new JSONObject());
    }

    /** A reply with another status code; return it or throw it. */
    public Reply fail(int code, String msg) {
        return new Reply(code, msg, null);
    }

    /** {k1: v1, k2: v2, ...}: keys are strings, values anything org.json takes. */
    public static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }
}
