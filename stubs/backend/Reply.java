// Stand-in for the app's server: one reply of the stand-in (header statusCode and msg, and the
// body). It is thrown to answer at once (Call.user() throws the 417 one).
package backend;

import org.json.JSONObject;

public class Reply extends RuntimeException {
    public final int code;
    public final String msg;
    public final JSONObject body;

    public Reply(int code, String msg, JSONObject body) {
        super(code + " " + msg, null, false, false);
        this.code = code;
        this.msg = msg;
        this.body = body;
    }
}
