/*
 * Exercises the gasoline purchase screen against the test server: plan prices, U-coin and voucher
 * deductions, Alipay and UnionPay payment, paying with coins alone, the card choosers, and the
 * checks made before paying. Each test seeds a user through Gas, opens the screen with open() and
 * pays with pay(). Payment answers arrive asynchronously, so results are polled on the latest
 * alert, on the server's chargeOrders and gasolineOrders lists, and on the stored preferences.
 * Every payment attempt creates a charge order, but a gasoline order appears only once payment is
 * confirmed.
 */
package net.mirerex.cheyouyou.gasoline;

import static net.mirerex.cheyouyou.gasoline.Gas.OIL_16;
import static net.mirerex.cheyouyou.gasoline.Gas.OIL_19;
import static net.mirerex.cheyouyou.gasoline.Gas.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;

import backend.User;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.AddBankCardActivity;
import net.mirerex.cheyouyou.activity.BuyGasolineActivity;
import net.mirerex.cheyouyou.activity.GasolineAccountActivity;
import net.mirerex.cheyouyou.activity.OilCardManagmentActivity;
import net.mirerex.cheyouyou.activity.UserProtocolActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyGasolineTest {

    @Before
    public void server() {
        TestServer.backend();
    }

    /** The screen with its plans loaded. */
    private static ActivityController<BuyGasolineActivity> open() {
        ActivityController<BuyGasolineActivity> c = Robolectric.buildActivity(BuyGasolineActivity.class).setup();
        BuyGasolineActivity a = c.get();
        // relativeLayout becomes visible only once the plans have arrived, so no test reads prices
        // worked out from an empty plan list.
        TestServer.waitFor(() -> a.findViewById(R.id.relativeLayout).getVisibility() == View.VISIBLE);
        return c;
    }

    /** Ticks the protocol, pays and picks a way to pay in the dialog (0: nothing due, no dialog). */
    private static void pay(BuyGasolineActivity a, int way) {
        ((CheckBox) a.findViewById(R.id.cb_user_protocol)).setChecked(true);
        a.findViewById(R.id.confirm_to_pay).performClick();
        if (way != 0) {
            ShadowAlertDialog.getLatestAlertDialog().findViewById(way).performClick();
        }
    }

    /** Job 1, prices: the plan's discount, the U-coins it lets the user use, the voucher. */
    @Test
    public void pricesFollowThePlanTheCoinsAndTheVoucher() {
        // a voucher (cid) of 30 yuan
        Gas.user("13900005501", 500, OIL_16).cid = "7";
        TestServer.loggedIn("13900005501");
        BuyGasolineActivity a = open().get();
        // The guide mask shows on this first visit, and dismissing it stores buyOilMask as false.
        assertEquals(View.VISIBLE, a.findViewById(R.id.buy_oil_mask).getVisibility());
        a.findViewById(R.id.know).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.buy_oil_mask).getVisibility());
        assertEquals(false, SPUtils.get(a, "buyOilMask", true));
        assertEquals("中石油", text(a, R.id.et_oil_content));
        assertEquals("尾号3333", text(a, R.id.oil_card_number));

        // 3 months at 9.5: 100 a month costs 285 instead of 300
        assertEquals("10%", text(a, R.id.shipping_proportion));
        assertEquals("285", text(a, R.id.total_price));
        assertEquals("300元", text(a, R.id.original_pay));
        assertEquals("15元", text(a, R.id.save_number));
        // 100 a month is the minimum: minus leaves it at 100 and makes the button unclickable. One
        // add brings the monthly amount to 200, so 3 × 200 × 0.95 = 570 against 600.
        a.findViewById(R.id.minus).performClick();
        assertEquals("100", text(a, R.id.charge_number));
        assertFalse(a.findViewById(R.id.minus).isClickable());
        a.findViewById(R.id.add).performClick();
        assertEquals("570", text(a, R.id.total_price));
        assertEquals("600元", text(a, R.id.original_pay));
        // coins: 10% of 500, but at most 5% of the 600
        a.findViewById(R.id.use_uucoin).performClick();
        // 10% of 500 coins is 50, capped at 5% of 600 = 30, so 570 − 30 = 540 and the saving is
        // 600 − 540 = 60.
        assertEquals("30", text(a, R.id.availabe_uucoin));
        assertEquals("540", text(a, R.id.total_price));
        assertEquals("60元", text(a, R.id.save_number));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_dai_jin_quan).getVisibility());
        ((CheckBox) a.findViewById(R.id.cb_dai_jin_quan)).setChecked(true);
        // Ticking the voucher takes another 30 off: 540 − 30 = 510.
        assertEquals("510", text(a, R.id.total_price));

        // 12 months at 8.8: 2112 for 2400, coins 30% of 500 (at most 10% of 2400), voucher 30
        ((ViewPager) a.findViewById(R.id.discount)).setCurrentItem(2);
        // Page 2 is the 12-month plan at 200 a month: 12 × 200 × 0.88 = 2112. The coins, 30% of
        // 500 = 150, stay under the 240 cap, so 2112 − 150 − 30 = 1932 and the saving is 2400 −
        // 1932 = 468.
        assertEquals("30%", text(a, R.id.shipping_proportion));
        assertEquals("150", text(a, R.id.availabe_uucoin));
        assertEquals("1932", text(a, R.id.total_price));
        assertEquals("2400", text(a, R.id.original_pay));
        assertEquals("468元", text(a, R.id.save_number));
    }

    /** Job 1, Alipay: the stand-in answers unpaid (支付失败); paid, the order is confirmed and the user refreshed. */
    @Test
    public void paysByAlipay() {
        User u = Gas.user("13900005502", 0, OIL_16);
        BuyGasolineActivity a = open().get();
        pay(a, R.id.ll_zhifubao_pay);
        // The failed attempt has already created one charge order on the server, but no gasoline
        // order.
        TestServer.waitFor(() -> "支付失败".equals(Gas.alertMessage()));
        assertEquals(1, u.list("chargeOrders").size());
        assertTrue(u.list("gasolineOrders").isEmpty());

        PayTask.payNext();
        // The name is changed on the server so that the refresh after payment shows up in the
        // stored name.
        u.name = "王五";
        pay(a, R.id.ll_zhifubao_pay);
        TestServer.waitFor(() -> "支付成功".equals(Gas.alertMessage()));
        // payTure confirms the order; myInfo refreshes the stored user
        TestServer.waitFor(() -> u.list("gasolineOrders").size() == 1 && "王五".equals(SPUtils.get(a, "name", "")));
        JSONObject order = u.list("gasolineOrders").get(0);
        // The confirmed gasoline order is the second charge order, the one made by the attempt
        // that succeeded.
        assertEquals(u.list("chargeOrders").get(1), order);
        assertEquals("285", order.optString("ORDER_MONRY"));
        assertEquals(u.numId, order.optString("CARD_ID"));
        // The user's money now reads 285, the amount of the one paid order for the default 3-month
        // plan at 100.
        assertEquals("285", u.money);
        // The negative button on the success alert finishes the screen; the main looper is idled
        // so the posted work runs before isFinishing is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    /** Job 1, UnionPay with the bank card: the plug-in answers fail, then success (payTure with its tn). */
    @Test
    public void paysByUnionPayWithTheBankCard() {
        User u = Gas.user("13900005503", 0);
        // The card's ID and number are copied into the User before the login is stored, which
        // makes it the default card whose last four digits the screen shows.
        JSONObject card = Gas.bankCard(u, "中国工商银行", "6222021234567890123", "张三");
        u.bankId = card.optString("ID");
        u.bankNum = card.optString("BANK_NUM");
        u.bankName = "中国工商银行";
        TestServer.loggedIn("13900005503");
        BuyGasolineActivity a = open().get();
        assertEquals("尾号0123", text(a, R.id.bank_card_number));
        a.findViewById(R.id.rl_choose_bank_card).performClick();

        pay(a, R.id.ll_yinlian_pay);
        // Each unionPay call reads a new order; after PayActivity.payNext() the second attempt
        // reports success.
        assertEquals("支付失败", unionPay(a));
        PayActivity.payNext();
        pay(a, R.id.ll_yinlian_pay);
        assertEquals("支付成功", unionPay(a));
        TestServer.waitFor(() -> u.list("gasolineOrders").size() == 1);
        // A bank card payment records COST_TYPE 4 and the bank card's ID as CARD_ID, where
        // Gas.paidOrder gives an oil card 1 and its O_ID.
        assertEquals("4", u.list("gasolineOrders").get(0).optString("COST_TYPE"));
        assertEquals(card.optString("ID"), u.list("gasolineOrders").get(0).optString("CARD_ID"));
    }

    /** The plug-in's screen for the order the screen started it for; its answer handed back. */
    private static String unionPay(BuyGasolineActivity a) {
        ShadowActivity shadow = shadowOf(a);
        // The screen starts the plug-in for a result. The helper waits for that start, builds the
        // plug-in from the same intent, and passes its result code and intent back through
        // receiveResult, which delivers them to the screen's onActivityResult.
        TestServer.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertFalse(started.intent.getStringExtra("tn").isEmpty());
        PayActivity plugin = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        shadow.receiveResult(started.intent, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        return Gas.alertMessage();
    }

    /** Job 1, nothing due: the 1-month plan lets coins pay it all, the order is paid at once. */
    @Test
    public void coinsPayItAll() {
        User u = Gas.user("13900005504", 200, OIL_16);
        BuyGasolineActivity a = open().get();
        ((ViewPager) a.findViewById(R.id.discount)).setCurrentItem(3);
        // Page 3 is the 1-month plan. Its discounted price is 98, which the 200 coins fully cover,
        // so nothing is due and no payment dialog is shown.
        assertEquals("0.00", text(a, R.id.total_price));
        assertEquals("98", text(a, R.id.availabe_uucoin));
        pay(a, 0);
        TestServer.waitFor(() -> "支付成功".equals(Gas.alertMessage()));
        // 200 − 98 = 102 coins are left on the server, and the stored uub follows once the user is
        // refreshed.
        assertEquals(102, u.uub);
        assertEquals("98", u.list("gasolineOrders").get(0).optString("UUB"));
        TestServer.waitFor(() -> "102".equals(SPUtils.get(a, "uub", "")));
    }

    /** The card picked in the chooser is the one charged, also after the screen comes back (re-reads the card). */
    @Test
    public void chargesTheCardPickedInTheChooser() {
        User u = Gas.user("13900005505", 0, OIL_16, OIL_19);
        String picked = u.list("oilCards").get(1).optString("O_ID");
        ActivityController<BuyGasolineActivity> c = open();
        BuyGasolineActivity a = c.get();
        // A long click opens the chooser dialog. Its list loads asynchronously, and the row of the
        // current default card shows the selected mark.
        a.findViewById(R.id.rl_oil_card_number).performLongClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        ListView cards = chooser.findViewById(R.id.list);
        TestServer.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, Gas.row(cards, 0).findViewById(R.id.select_img).getVisibility());
        assertEquals("(尾号4555)", text(Gas.row(cards, 1), R.id.tail_number));
        cards.performItemClick(Gas.row(cards, 1), 1, 1);
        assertFalse(chooser.isShowing());
        assertEquals("中石化", text(a, R.id.et_oil_content));
        assertEquals("尾号4555", text(a, R.id.oil_card_number));

        // Pausing and resuming makes the screen re-read the card, and the chosen card must survive
        // that.
        c.pause().resume();
        assertEquals("尾号4555", text(a, R.id.oil_card_number));
        pay(a, R.id.ll_zhifubao_pay);
        TestServer.waitFor(() -> "支付失败".equals(Gas.alertMessage()));
        assertEquals(picked, u.list("chargeOrders").get(0).optString("CARD_ID"));

        // paid, the user is refreshed: the screen comes back with the default card and its issuer
        PayTask.payNext();
        pay(a, R.id.ll_zhifubao_pay);
        // Both conditions are awaited together: the success alert, and the stored num reset to the
        // default OIL_16 by the refresh.
        TestServer.waitFor(() -> "支付成功".equals(Gas.alertMessage()) && OIL_16.equals(SPUtils.get(a, "num", "")));
        c.pause().resume();
        assertEquals("尾号3333", text(a, R.id.oil_card_number));
        assertEquals("中石油", text(a, R.id.et_oil_content));
    }

    /** The same for a bank card picked in the chooser. */
    @Test
    public void chargesTheBankCardPickedInTheChooser() {
        User u = Gas.user("13900005506", 0);
        JSONObject first = Gas.bankCard(u, "中国工商银行", "6222021234567890123", "张三");
        JSONObject picked = Gas.bankCard(u, "中国建设银行", "6217001234567890", "张三");
        u.bankId = first.optString("ID");
        u.bankNum = first.optString("BANK_NUM");
        u.bankName = "中国工商银行";
        TestServer.loggedIn("13900005506");
        ActivityController<BuyGasolineActivity> c = open();
        BuyGasolineActivity a = c.get();
        a.findViewById(R.id.rl_choose_bank_card).performLongClick();
        ListView cards = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        TestServer.waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        cards.performItemClick(Gas.row(cards, 1), 1, 1);

        c.pause().resume();
        assertEquals("中国建设银行", text(a, R.id.bank_card_name));
        a.findViewById(R.id.rl_choose_bank_card).performClick();
        pay(a, R.id.ll_yinlian_pay);
        // Only the charge order is checked: its CARD_ID is the picked card's ID, not the default
        // card's.
        TestServer.waitFor(() -> u.list("chargeOrders").size() == 1);
        assertEquals(picked.optString("ID"), u.list("chargeOrders").get(0).optString("CARD_ID"));
    }

    /** Without a card, the rows lead to binding one; the protocol must be ticked; a replaced login gets 417. */
    @Test
    public void checksBeforePaying() {
        Gas.user("13900005506", 0);
        BuyGasolineActivity a = open().get();
        // With no oil or bank card, paying is refused by a card toast while the protocol is still
        // unticked, and each card row leads to adding a card instead.
        a.findViewById(R.id.confirm_to_pay).performClick();
        assertEquals("请选择油卡或者银行卡", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.rl_oil_card_number).performClick();
        assertEquals(OilCardManagmentActivity.class.getName(), next(a).getComponent().getClassName());
        a.findViewById(R.id.rl_choose_bank_card).performClick();
        Intent bind = next(a);
        assertEquals(AddBankCardActivity.class.getName(), bind.getComponent().getClassName());
        assertEquals("1", bind.getStringExtra("first_card"));
        a.findViewById(R.id.title_right_text).performClick();
        assertEquals(GasolineAccountActivity.class.getName(), next(a).getComponent().getClassName());

        User u = Gas.user("13900005507", 0, OIL_16);
        BuyGasolineActivity b = open().get();
        b.findViewById(R.id.user_protocol).performClick();
        Intent protocol = next(b);
        assertEquals(UserProtocolActivity.class.getName(), protocol.getComponent().getClassName());
        assertTrue(protocol.getStringExtra("protocol_url").endsWith("/oil_deal.html"));
        // This user has a card but the protocol box is still unticked, so paying stops at the
        // protocol toast.
        b.findViewById(R.id.confirm_to_pay).performClick();
        assertEquals("请勾选用户协议", ShadowToast.getTextOfLatestToast());

        // Once the token is replaced, the charge request is refused and no charge order is
        // created.
        TestServer.backend().newToken(u);
        pay(b, R.id.ll_yinlian_pay);
        TestServer.waitFor(() -> Gas.RELOGIN.equals(Gas.alertView(R.id.remind_content)));
        assertTrue(u.list("chargeOrders").isEmpty());
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }
}
