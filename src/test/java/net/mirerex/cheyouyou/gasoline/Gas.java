/*
 * Test helpers shared by the gasoline tests. They seed the test server's users with U-coins, oil
 * cards, bank cards and paid orders, and they read views, list rows and the latest alert. Every
 * change to server state is made while holding the Backend's lock, and IDs are drawn from the
 * server's nextId() in the same way as the records it creates. A failing JSON put becomes an
 * AssertionError, so a bad seed fails the test.
 */
package net.mirerex.cheyouyou.gasoline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import backend.Backend;
import backend.User;
import net.mirerex.cheyouyou.TestServer;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the gasoline tests share: users with U-coins and cards kept by the server, views, dialogs. */
class Gas {

    /**
     * A 16-digit oil card number and a 19-digit one; user() gives OIL_TYPE "1" to the first and
     * "2" to the second, by length.
     */
    static final String OIL_16 = "9000111122223333";
    static final String OIL_19 = "1000113200004444555";
    static final String RELOGIN = "您的车油优账号在另一台设备上登录，您已被迫下线";

    /** A user with these U-coins and oil cards (the first one default), logged in on this device. */
    static User user(String mobile, int uub, String... oilCards) {
        Backend b = TestServer.backend();
        synchronized (b) {
            // A mobile the server already knows is reused, so calling user() again adds cards to
            // that user's existing list.
            User u = b.users.containsKey(mobile) ? b.users.get(mobile) : b.createUser(mobile);
            u.uub = uub;
            for (String num : oilCards) {
                String type = num.length() == 16 ? "1" : "2";
                JSONObject card = new JSONObject();
                try {
                    card.put("OIL_TYPE", type).put("O_ID", String.valueOf(b.nextId())).put("O_NUM", num)
                            .put("U_STATUS", u.list("oilCards").isEmpty() ? "1" : "0");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                // Only a card added to an empty list gets U_STATUS "1" and is copied into numId,
                // num and numType as the default; later cards get "0".
                if (u.list("oilCards").isEmpty()) {
                    u.numId = card.optString("O_ID");
                    u.num = num;
                    u.numType = type;
                }
                u.list("oilCards").add(card);
            }
        }
        return TestServer.loggedIn(mobile);
    }

    /**
     * A paid instalment order as the server keeps it after oilCharge / bankCharge (costType "1" on
     * an oil card, "4" on a bank card), paid monthsAgo months ago.
     */
    static JSONObject paidOrder(User u, JSONObject card, int months, String discount, int monthly, int monthsAgo) {
        Backend b = TestServer.backend();
        synchronized (b) {
            // Oil cards carry O_ID and bank cards do not. This decides COST_TYPE, CARD_ID, and
            // which number is cut down to its last four digits.
            boolean oil = card.has("O_ID");
            String num = oil ? card.optString("O_NUM") : card.optString("BANK_NUM");
            int original = months * monthly;
            // For 3 months at 100 with discount "9.5": original is 300, price is round(100 × 9.5 ×
            // 3 / 10) = 285, and SAVE is 15.
            int price = (int) Math.round(monthly * Double.parseDouble(discount) * months / 10);
            Calendar paid = Calendar.getInstance();
            // The pay time counts back from the server's clock, not the device's.
            paid.setTimeInMillis(b.now());
            paid.add(Calendar.MONTH, -monthsAgo);
            try {
                JSONObject o = new JSONObject().put("ID", String.valueOf(b.nextId())).put("ORDER_SN", "2026" + b.nextId())
                        .put("PAID", "1").put("banktn", "").put("COST_TYPE", oil ? "1" : "4")
                        .put("CARD_ID", oil ? card.optString("O_ID") : card.optString("ID"))
                        .put("O_NUM", num.substring(num.length() - 4)).put("OIL_TYPE", card.optString("OIL_TYPE"))
                        .put("BANK_NAME", card.optString("BANK_NAME")).put("R_MONTH", String.valueOf(months))
                        .put("R_DISCOUNT", discount).put("MONTHLY", String.valueOf(monthly))
                        .put("PRICE", String.valueOf(original)).put("ORDER_MONRY", String.valueOf(price))
                        .put("MONEY", "0").put("UUB", "0").put("SAVE", String.valueOf(original - price))
                        .put("CID", "0").put("PAY_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(paid.getTime()));
                // Orders are inserted at index 0, so the most recently seeded order comes first.
                u.list("gasolineOrders").add(0, o);
                return o;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A bank card of the user kept by the server (not default). */
    static JSONObject bankCard(User u, String bank, String num, String holder) {
        Backend b = TestServer.backend();
        synchronized (b) {
            try {
                JSONObject card = new JSONObject().put("BANK_NAME", bank).put("BANK_NUM", num).put("NAME", holder)
                        .put("STATUS", "0").put("ID", String.valueOf(b.nextId()));
                // STATUS "0" leaves the card as non-default; callers that want it as the default
                // set bankId, bankNum and bankName on the User themselves.
                u.list("bankCards").add(card);
                return card;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Types into a field one character at a time, as a user does (the watchers see every step). */
    static void type(EditText field, String text) {
        for (char ch : text.toCharArray()) {
            field.append(String.valueOf(ch));
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The row at a list position, after laying the list out. */
    static View row(ListView list, int position) {
        // ListView creates its child rows only during layout, so it is measured and laid out at
        // 480 by 4000 pixels before a row is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Children are indexed from the first visible position, so the position is shifted; a row
        // outside the laid-out range gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The message of the latest AlertDialog (null if none was shown). */
    static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** The text of a view of the latest AlertDialog (dialog_remind's remind_content), or null. */
    static String alertView(int id) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Both a missing dialog and a missing view give null instead of throwing.
        TextView v = d == null ? null : (TextView) d.findViewById(id);
        return v == null ? null : v.getText().toString();
    }
}
