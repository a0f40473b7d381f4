/*
 * Builds request JSON and reads response JSON for a message shaped as {header:{version,…},
 * body:{…}}. makeJson serializes that message, encrypts it with EncryptionUtils and stores the
 * text line by line under the "data" field of an outer object; makeJsonPublic does the same
 * without encryption. On the way back, deEncryptJson parses the outer object, decrypts its "data"
 * string and parses the result. The getters take that result and read header statusCode and msg or
 * body fields. Nearly every method catches any exception, prints the stack trace and returns a
 * default (0, -1, "", null or an empty object) instead of throwing; makeOrder catches only
 * per-item JSONException.
 */
package net.mirerex.cheyouyou.utils;

import net.mirerex.cheyouyou.domain.BrandGoodsModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description: Json工具类
 * </p>
 */
public class JsonUtils {

    /**
     * 头部keys
     */
    private static final String KEY_HEADER = "header";
    /**
     * Requests send only the version in the header; statusCode and msg are keys read from response
     * headers.
     */
    private static final String KEY_VERSION = "version";
    private static final String VERSION_VALUE = "1.1.0";
    private static final String KEY_STATUSCODE = "statusCode";
    private static final String STATUSCODE_VALUE = "200";
    private static final String KEY_MSG = "msg";

    /**
     * 主体keys
     */
    private static final String KEY_BODY = "body";

    /**
     * 将指定数据按行存入json对象的data字段
     *
     * @param jsonOjbect 目标json对象
     * @param data       数据
     */
    public static void putStrToJsonObj(JSONObject jsonOjbect, String data) {
        // A null target or null data leaves the object unchanged.
        if (jsonOjbect == null || data == null) {
            return;
        }
        // String.split drops trailing empty strings, so "a\n" yields one element.
        String[] strs = data.split("\n");
        try {
            for (int i = 0; i < strs.length; i++) {
                // accumulate stores a first value as a plain string and turns "data" into an array
                // from the second value on: "a\nb" gives {"data":["a","b"]}, while "a" gives
                // {"data":"a"}; a target that already has "data" gets the lines appended.
                jsonOjbect.accumulate("data", strs[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求数据组装json
     *
     * @param bodyData 键值对，依次为key、value
     * @return 加密后的请求json
     */
    public static JSONObject makeJson(Object... bodyData) {
        // requestOjbect is the outer object that is returned; dataObject is the plaintext message
        // that gets encrypted.
        JSONObject requestOjbect = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            JSONObject headerJson = new JSONObject();
            JSONObject bodyJson = new JSONObject();
            headerJson.put(KEY_VERSION, VERSION_VALUE);
            //主体数据处理
            if (bodyData.length >= 2) {
                // Arguments are read as key/value pairs, so the count must be even, keys must be
                // Strings and values Strings or JSONArray. An odd count overruns bodyData[i + 1],
                // and another value type fails the cast; both are caught by the outer catch, so an
                // empty requestOjbect is returned.
                for (int i = 0; i < bodyData.length; i++, i++) {
                    if (bodyData[i + 1] instanceof JSONArray) {
                        bodyJson.put((String) bodyData[i], (JSONArray) bodyData[i + 1]);
                    } else {
                        bodyJson.put((String) bodyData[i], (String) bodyData[i + 1]);
                    }
                }
                // With fewer than two arguments no body is written, so makeJson() encrypts just
                // {"header":{"version":"1.1.0"}}.
                dataObject.put(KEY_BODY, bodyJson);
            }
            dataObject.put(KEY_HEADER, headerJson);
            //进行加密处理
            String enData = EncryptionUtils.encrypt(dataObject.toString());
            // If encryption throws, the catch below leaves requestOjbect empty.
            putStrToJsonObj(requestOjbect, enData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestOjbect;
    }

    /**
     * 生成非加密json
     *
     * @param bodyData 键值对，依次为key、value
     * @return 请求json
     */
    public static JSONObject makeJsonPublic(String... bodyData) {
        JSONObject requestOjbect = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            JSONObject headerJson = new JSONObject();
            JSONObject bodyJson = new JSONObject();
            headerJson.put(KEY_VERSION, VERSION_VALUE);
            //主体数据处理
            if (bodyData.length >= 2) {
                for (int i = 0; i < bodyData.length; i++, i++) {
                    // Same pairing rule as makeJson, but values are Strings only.
                    bodyJson.put(bodyData[i], bodyData[i + 1]);
                }
                dataObject.put(KEY_BODY, bodyJson);
            }
            dataObject.put(KEY_HEADER, headerJson);
            // JSONObject.toString is a single line, so "data" ends up as one plain string holding
            // the message JSON.
            putStrToJsonObj(requestOjbect, dataObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestOjbect;
    }

    /**
     * 解密返回数据中的data字段
     *
     * @param responJson 返回数据
     * @return 解密后json
     */
    public static JSONObject deEncryptJson(String responJson){
        JSONObject obj = null;
        try {
            // Returns null if the outer parse fails; if decryption or the inner parse fails, obj
            // still holds the outer, undecrypted object.
            obj = new JSONObject(responJson);
            obj = new JSONObject(EncryptionUtils.deEncrypt(obj.getString("data")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 解密返回数据中的data字段（解密结果转为字符串后解析）
     *
     * @param responJson 返回数据
     * @return 解密后json
     */
    public static JSONObject deEncryptCodeJson(String responJson){
        JSONObject obj = null;
        try {
        	obj = new JSONObject(responJson);
        	// Same two-stage parse as deEncryptJson, but toString is called on the decryption
        	// result before parsing.
        	obj = new JSONObject(EncryptionUtils.deEncrypt(obj.getString("data")).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
        return obj;
    }

    /**
     * 获取头部的statusCode
     *
     * @param jsonStr 数据
     * @return statusCode，失败时为0
     */
    public static int getHeadStatusCode(String jsonStr) {
        // A null from deEncryptJson or a missing key throws here and leaves 0, so callers that
        // compare against 200 treat parse failures as non-success.
        int statusCode = 0;
        try {
            statusCode = deEncryptJson(jsonStr).getJSONObject(KEY_HEADER).getInt(KEY_STATUSCODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusCode;
    }

    /**
     * 获取头部的statusCode
     *
     * @param jsonStr     数据
     * @param isEncrypted 判断数据是否加密
     * @return statusCode，失败时为0
     */
    public static int getHeadStatusCode(String jsonStr, boolean isEncrypted) {
        int statusCode = 0;
        try {
            JSONObject jsonObject;
            if (isEncrypted) {
                jsonObject = deEncryptJson(jsonStr);
            } else {
                // Unencrypted responses must carry the message as a JSON object under "data", not
                // as a string.
                jsonObject = new JSONObject(jsonStr).getJSONObject("data");
            }
            statusCode = jsonObject.getJSONObject(KEY_HEADER).getInt(KEY_STATUSCODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusCode;
    }

    /**
     * 获取主体的status
     *
     * @param jsonStr 数据
     * @return status，失败时为-1
     */
    public static int getBodyStatusCode(String jsonStr) {
        // -1 is the failure value, so a real status of -1 cannot be told apart from a failure.
        int statusCode = -1;
        try {
            statusCode = deEncryptJson(jsonStr).getJSONObject(KEY_BODY).getInt("status");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusCode;
    }

    /**
     * 获取msg
     *
     * @param jsonStr 数据
     * @return msg
     */
    public static String getMsg(String jsonStr) {
        String msg = "";
        try {
            // Failures leave the empty string, so callers that toast this can show an empty
            // message.
            msg = deEncryptJson(jsonStr).getJSONObject(KEY_HEADER).getString(KEY_MSG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 获取msg
     *
     * @param jsonStr     数据
     * @param isEncrypted 判断是否加密
     * @return msg
     */
    public static String getMsg(String jsonStr, boolean isEncrypted) {
        String msg = "";
        try {
            JSONObject jsonObject;
            if (isEncrypted) {
                jsonObject = deEncryptJson(jsonStr);
            } else {
                jsonObject = new JSONObject(jsonStr).getJSONObject("data");
            }
            msg = jsonObject.getJSONObject(KEY_HEADER).getString(KEY_MSG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 获取token
     *
     * @param jsonStr 数据
     * @return token
     */
    public static String getUserToken(String jsonStr) {
        String token = "";
        try {
            token = deEncryptJson(jsonStr).getJSONObject(KEY_BODY).getString("token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    //拿到邀请码
    public static String getInviteCode(String jsonStr) {
        String inviteCode = "";
        try {
            // Same pattern as getUserToken, reading the body's invitecode.
            inviteCode = deEncryptJson(jsonStr).getJSONObject(KEY_BODY).getString("invitecode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inviteCode;
    }

    //拿到U币数量
    public static String getUConin(String jsonStr) {
        String uCoin = "";
        try {
            // Reads USER_UUB from the body as a string; "" on any failure.
            uCoin = deEncryptJson(jsonStr).getJSONObject(KEY_BODY).getString("USER_UUB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uCoin;
    }


    /**
     * 生成订单数据
     *
     * @return 订单列表
     */
    public static JSONArray makeOrder(BrandGoodsModel.BrandGoodsInfo goodsInfo) {
        JSONArray orderList = new JSONArray();
        // Each goods entry becomes {"id":…, "num":…} at the same index; a null goodsInfo or list
        // is not caught.
        for (int i = 0; i < goodsInfo.list.size(); i++) {
            JSONObject orderInfo = new JSONObject();
            try {
                // If a put throws, the partly filled object is still appended, so the array length
                // matches the list size.
                orderInfo.put("id", goodsInfo.list.get(i).getG_ID());
                orderInfo.put("num", goodsInfo.list.get(i).getGoodNumber());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            orderList.put(orderInfo);
        }
        return orderList;
    }

}
