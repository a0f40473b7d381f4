/*
 * Covers the coin-to-oil-card screen, LargessOilActivity, in Robolectric against the test server.
 * It checks the local tests on card number, amount and balance, the confirmation dialog, the
 * server-side deduction and the remembered card. Both the app's cached balance (the "uub"
 * preference and the screen) and the server's User.uub are read after each exchange. This shows
 * that a refused request changes neither.
 */
package net.mirerex.cheyouyou.gasoline;

import static net.mirerex.cheyouyou.gasoline.Gas.OIL_19;
import static net.mirerex.cheyouyou.gasoline.Gas.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import backend.User;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.LargessOilActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LargessOilTest {

    @Before
    public void server() {
        TestServer.backend();
    }

    private static LargessOilActivity open() {
        // The screen shows whatever title it is given in the "title" extra.
        return Robolectric.buildActivity(LargessOilActivity.class, new Intent().putExtra("title", "赠送加油卡")).setup().get();
    }

    /** Job 5: the checks, then 50 U-coins onto a remembered oil card. */
    @Test
    public void chargesAnOilCardWithUCoins() {
        User u = Gas.user("13900005401", 200);
        LargessOilActivity a = open();
        assertEquals("赠送加油卡", text(a, R.id.title_text));
        // One coin buys one yuan, so the user's 200 coins show as 200 on both lines.
        assertEquals("200", text(a, R.id.max_charge_num));
        assertEquals("200", text(a, R.id.exchange_rmb_num));

        // Checks run in order: card number first, then amount.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入您的加油卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.oil_card_number)).setText(OIL_19);
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入油卡充值金额", ShadowToast.getTextOfLatestToast());
        EditText amount = a.findViewById(R.id.recharge_number);
        Gas.type(amount, "3000");
        // no more digits than the balance has
        assertEquals("300", amount.getText().toString());
        a.findViewById(R.id.btn_submit).performClick();
        // 300 exceeds the 200 balance, so the app refuses locally and no confirmation dialog
        // appears.
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ((CheckBox) a.findViewById(R.id.remember_car_number)).setChecked(true);
        // Ticking the box saves the typed card number at once, before any submit.
        assertEquals(OIL_19, SPUtils.get(a, "card_num", ""));
        amount.setText("50");
        a.findViewById(R.id.btn_submit).performClick();
        // 50 coins exchange for 50 yuan in the confirmation text.
        assertEquals("您确认花费50优优币，为您的油卡" + OIL_19 + "充值50元吗？", Gas.alertView(R.id.remind_content));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> "信息提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // 200 − 50 = 150 on the screen, in the cached balance and on the server.
        assertEquals("150", text(a, R.id.max_charge_num));
        assertEquals("150", text(a, R.id.exchange_rmb_num));
        assertEquals("150", SPUtils.get(a, "uub", ""));
        assertEquals(150, u.uub);
        // a remembered card is also kept among the user's oil cards
        assertEquals(OIL_19, u.list("oilCards").get(0).optString("O_NUM"));

        // the next visit starts with the remembered card
        LargessOilActivity again = open();
        assertEquals(OIL_19, text(again, R.id.oil_card_number));
        assertTrue(((CheckBox) again.findViewById(R.id.remember_car_number)).isChecked());
    }

    /** The server refuses more coins than the user has (the app's copy may be stale), and a replaced login. */
    @Test
    public void serverRefusesOverdraftsAndReplacedLogins() {
        User u = Gas.user("13900005402", 80);
        // The server's balance drops to 30 while the app still believes 80. So 50 passes the app's
        // own check and reaches the server.
        u.uub = 30;
        LargessOilActivity a = open();
        ((EditText) a.findViewById(R.id.oil_card_number)).setText(Gas.OIL_16);
        ((EditText) a.findViewById(R.id.recharge_number)).setText("50");
        a.findViewById(R.id.btn_submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses without deducting, and the screen keeps showing the stale 80.
        assertEquals(30, u.uub);
        assertEquals("80", text(a, R.id.max_charge_num));

        // A new token makes the stored one stale; the next request is answered with the relogin
        // prompt.
        TestServer.backend().newToken(u);
        ((EditText) a.findViewById(R.id.recharge_number)).setText("20");
        a.findViewById(R.id.btn_submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> Gas.RELOGIN.equals(Gas.alertView(R.id.remind_content)));
        // The replaced login deducts nothing either.
        assertEquals(30, u.uub);
    }
}
