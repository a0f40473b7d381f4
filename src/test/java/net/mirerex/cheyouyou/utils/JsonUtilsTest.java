/*
 * Plain JUnit with no Android runner. makeJson takes alternating key/value strings and puts them
 * under body, next to a header holding the version. It then encrypts the whole JSON and splits the
 * base64 over a "data" array of lines. The reply readers decrypt a single "data" string and pick
 * out the header status, the message, the token and the body status. Any reply they can't read
 * gives 0, empty text and -1 instead.
 */
package net.mirerex.cheyouyou.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The request/reply envelope of JsonUtils and EncryptionUtils, and the reply rules every job reads.
 */
public class JsonUtilsTest {

    /** A reply as the server sends it: "data" is one base64 string of the encrypted JSON. */
    private static String reply(String json) throws Exception {
        // The newlines of the line-wrapped base64 are removed, because a reply carries one
        // unbroken string.
        return new JSONObject().put("data", EncryptionUtils.encrypt(json).replace("\n", "")).toString();
    }

    @Test
    public void requestEnvelopeRoundTripsThroughSeveralLines() throws Exception {
        StringBuilder address = new StringBuilder();
        // Forty copies of the address make the encrypted text long enough to wrap onto more than
        // two lines.
        for (int i = 0; i < 40; i++) {
            address.append("北京市东城区").append(i);
        }
        JSONObject request = JsonUtils.makeJson("token", "abc", "address", address.toString());

        JSONArray lines = request.getJSONArray("data");
        assertTrue(lines.length() > 2);
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < lines.length(); i++) {
            // 76 characters is the line length of MIME-style wrapped base64.
            assertTrue(lines.getString(i).length() <= 76);
            // Joining the lines with newlines rebuilds the wrapped text that deEncrypt is given.
            joined.append(lines.getString(i)).append('\n');
        }
        JSONObject plain = new JSONObject(EncryptionUtils.deEncrypt(joined.toString()).trim());
        assertEquals("1.1.0", plain.getJSONObject("header").getString("version"));
        assertEquals("abc", plain.getJSONObject("body").getString("token"));
        assertEquals(address.toString(), plain.getJSONObject("body").getString("address"));

        // A short request travels as one line; no body without a key/value pair.
        JSONObject headerOnly = new JSONObject(EncryptionUtils.deEncrypt(JsonUtils.makeJson().getString("data")).trim());
        assertFalse(headerOnly.has("body"));
        // An odd count or a value that is not text gives an empty request.
        assertEquals(0, JsonUtils.makeJson("token", "abc", "page_num").length());
        // 3 is boxed as an Integer, not text, so the pair is refused.
        assertEquals(0, JsonUtils.makeJson("num", 3).length());
    }

    @Test
    public void replyIsReadForStatusMessageTokenAndBodyStatus() throws Exception {
        String ok = reply("{\"header\":{\"statusCode\":\"417\",\"msg\":\"已在其他设备登录\"},"
                + "\"body\":{\"token\":\"t1\",\"status\":0}}");
        assertEquals(417, JsonUtils.getHeadStatusCode(ok));
        assertEquals("已在其他设备登录", JsonUtils.getMsg(ok));
        assertEquals("t1", JsonUtils.getUserToken(ok));
        assertEquals(0, JsonUtils.getBodyStatusCode(ok));
    }

    @Test
    public void unreadableRepliesGiveTheFailureValues() throws Exception {
        // Three kinds of bad reply are tried: text that is not JSON, a data string that is not a
        // valid encrypted reply, and a reply whose header is empty; each gives the same failure
        // values.
        for (String bad : new String[]{"not json", "{\"data\":\"AAAA\"}", reply("{\"header\":{}}")}) {
            assertEquals(0, JsonUtils.getHeadStatusCode(bad));
            assertEquals("", JsonUtils.getMsg(bad));
            assertEquals("", JsonUtils.getUserToken(bad));
            assertEquals(-1, JsonUtils.getBodyStatusCode(bad));
        }
    }
}
