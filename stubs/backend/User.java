// Stand-in for the app's server: one registered user and the records the server keeps for it.
// Fields are shared by all areas (see Backend); per-user record lists live in list(name).
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class User {
    public final int id;
    public final String mobile;
    /** Its own invite code ("Y" and 7 digits); invitedBy: the code it registered with, or "". */
    public final String inviteCode;
    public String invitedBy = "";
    /** The current token; a new login replaces it. */
    public String token;

    // profile (editUser, uploadimage)
    public String name = "", gender = "", carModelId = "0", buyCarDate = "", carNum = "", photo = "";
    // U-coins, money, coupons
    public int uub;
    public String money = "0", saveMoney = "0", coupans = "0";
    // default oil card and bank card (num_type: "1" 中石油, else 中石化), default voucher ("0" = none)
    public String numId = "", num = "", numType = "", bankId = "", bankNum = "", bankName = "";
    public String cid = "0", cmoney = "0", cprice = "0";

    private final Map<String, List<JSONObject>> lists = new HashMap<>();

    User(int id, String mobile, String inviteCode) {
        this.id = id;
        this.mobile = mobile;
        this.inviteCode = inviteCode;
    }

    /** This user's records of a kind (addresses, oil cards, orders...), created empty on first use. */
    public List<JSONObject> list(String name) {
        return lists.computeIfAbsent(name, k -> new ArrayList<>());
    }
}
