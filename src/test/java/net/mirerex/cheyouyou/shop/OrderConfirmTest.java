/*
 * Runs the order confirmation screen through address loading, pay-way choice, submission and
 * payment with Alipay and UnionPay. It then checks the payment result page and its share, home and
 * oil-change buttons. Orders are read back from the backend under its lock through order(), so
 * each assertion sees what the server stored after the screen's request. The server compares the
 * total sent with its own price before it stores an order.
 */
package net.mirerex.cheyouyou.shop;

import static net.mirerex.cheyouyou.shop.Shop.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.umeng.socialize.controller.UMSocialService;
import com.unionpay.uppay.PayActivity;

import backend.User;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.MaintainAppointmentActivity;
import net.mirerex.cheyouyou.activity.OrderConfirmActivity;
import net.mirerex.cheyouyou.activity.OrderlPayStatusActivity;
import net.mirerex.cheyouyou.start.Screens;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderConfirmTest {

    @Before
    public void server() {
        TestServer.backend();
    }

    /** The order OrderDetails makes for 5 L of 金装 (one barrel of each), once the address has loaded. */
    private static OrderConfirmActivity confirm(String total) {
        // Builds the intent the order details screen would send: one 4L and one 1L barrel of the
        // gold oil. The total is passed in so a test can send a wrong one; 508.00 is the 399.00
        // barrel plus the 109.00 one.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class)
                .putExtra("goods_info", Shop.goldOil()).putExtra("firs_good_count", "1")
                .putExtra("second_good_count", "1").putExtra("total_price_count", total);
        OrderConfirmActivity a = Robolectric.buildActivity(OrderConfirmActivity.class, i).setup().get();
        // The address panel turns VISIBLE only after the default address has loaded from the
        // server.
        TestServer.waitFor(() -> a.findViewById(R.id.rl_address_info).getVisibility() == View.VISIBLE);
        return a;
    }

    private static void payWith(OrderConfirmActivity a, int way) {
        // Opens the pay-way dialog and taps the option with the given view id. The choice then
        // shows in pay_way.
        a.findViewById(R.id.rl_choose_pay_way).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(way).performClick();
    }

    /** Submits, runs the UnionPay plugin stand-in on the order's TN and hands its answer back. */
    private static void unionPay(OrderConfirmActivity a, User u) throws Exception {
        a.findViewById(R.id.submit_btn).performClick();
        // The plugin is started only after the submit's server request, so the test waits for that
        // start.
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent plugin = shadowOf(a).getNextStartedActivity();
        // The plugin must get the TN stored on order 0.
        assertEquals(order(u, 0).getString("BANKTN"), plugin.getStringExtra("tn"));
        PayActivity p = Robolectric.buildActivity(PayActivity.class, plugin).setup().get();
        // The plugin's result code and intent go back to the confirm screen unchanged.
        shadowOf(a).receiveResult(plugin, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    private static String latestDialogMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null while no dialog is showing, so waitFor keeps polling until a shown dialog
        // has the message. String.valueOf turns the CharSequence into a String for equals.
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    private static JSONObject order(User u, int i) {
        // Reads under the backend's lock, the monitor also held wherever the tests change backend
        // data.
        synchronized (TestServer.backend()) {
            return u.list("goodsOrders").get(i);
        }
    }

    /** Job 2 with Alipay: unpaid answers 支付失败; a paid answer confirms (payTure) and shows the result page. */
    @Test
    public void confirmsAndPaysWithAlipay() throws Exception {
        User u = Shop.user("13800007011", "0");
        Shop.address(u, "张三", "13912345678", "北京市朝阳区建国路1号", true);
        // the shop's screens cover the main screen that the app opened with
        ActivityController<MainActivity> main = Screens.mainScreen().pause().stop();
        OrderConfirmActivity a = confirm("508.00");
        assertEquals("张三", text(a, R.id.user_name_info));
        // The first goods row shows the name and barrel size joined by a slash.
        assertEquals("金装全合成机油 SN 5W-30/4L", text(a.findViewById(R.id.first_goods), R.id.oil_type));
        assertEquals("x 1", text(a.findViewById(R.id.second_goods), R.id.goods_count));

        payWith(a, R.id.ll_zhifubao_pay);
        TestServer.waitFor(() -> "支付宝".equals(text(a, R.id.pay_way)));
        // Before payNext the Alipay call ends unpaid: the order is stored with PAY_STATUS 0 and
        // the full 508.00, and a 支付失败 dialog shows.
        a.findViewById(R.id.submit_btn).performClick();
        TestServer.waitFor(() -> "支付失败".equals(latestDialogMessage()));
        assertEquals("0", order(u, 0).getString("PAY_STATUS"));
        assertEquals("508.00", order(u, 0).getString("ORDER_MONRY"));
        // Dismissed so that latestDialogMessage returns null again for later waits.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        PayTask.payNext();
        a.findViewById(R.id.submit_btn).performClick();
        // Waits for both the result page start and the server's paid flag, since they come from
        // separate steps.
        TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null && "1".equals(order(u, 0).optString("PAY_STATUS")));
        Intent result = shadowOf(a).getNextStartedActivity();
        assertEquals(OrderlPayStatusActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(order(u, 0).getString("ORDER_SN"), result.getStringExtra("order_number"));
        // A paid order sets first_share, gives the user 50 U-coins and closes the confirm screen.
        assertEquals(Boolean.TRUE, SPUtils.get(a, "first_share", false));
        assertTrue(a.isFinishing());
        assertEquals(50, u.uub);

        // the result page: the goods, share (the first share after a purchase earns U-coins), back home, book an oil change
        OrderlPayStatusActivity s = Robolectric.buildActivity(OrderlPayStatusActivity.class, result).setup().get();
        assertEquals("金装全合成机油 SN 5W-30", text(s, R.id.oil_type));
        assertEquals("4L/桶×1", text(s, R.id.amount_first_oil));
        // ¥109.00 is one 1L barrel; the pay total is 508.00 = 399.00 + 109.00.
        assertEquals("¥109.00", text(s, R.id.price_second_oil));
        assertEquals("50个", text(s, R.id.receive_ub_text));
        assertEquals("¥508.00", text(s, R.id.pay_price_text));
        // The next share completes with code 200. It earns 2 U-coins (50 to 52) and clears
        // first_share.
        UMSocialService.completeNextShare(200);
        s.findViewById(R.id.share).performClick();
        TestServer.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()) && u.uub == 52);
        assertEquals(false, SPUtils.get(s, "first_share", true));
        s.findViewById(R.id.return_home).performClick();
        Intent home = shadowOf(s).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Following the home intent must resume the same main screen instance rather than build a
        // new one.
        assertSame(main.get(), Screens.follow(home, main));
        Screens.assertPagesShow(main.get());
        // The oil-change button starts appointment booking with the change_oil marker and closes
        // the result page.
        s.findViewById(R.id.change_oil).performClick();
        Intent change = shadowOf(s).getNextStartedActivity();
        assertEquals(MaintainAppointmentActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("change_oil", change.getStringExtra("change_oil"));
        assertTrue(s.isFinishing());
    }

    /** The result page's row prices are money: three barrels at 109.90 and at 32.30. */
    @Test
    public void resultRowsShowMoneyAmounts() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderlPayStatusActivity.class)
                .putExtra("goods_info", Shop.goods("蓝装半合成机油 SM 10W-40", "31/4/109.90/10", "32/1/32.30/3"))
                .putExtra("firs_good_count", "3").putExtra("second_good_count", "3").putExtra("total_price_count", "426.60");
        OrderlPayStatusActivity s = Robolectric.buildActivity(OrderlPayStatusActivity.class, i).setup().get();
        // Each row price is count times unit price: 3 × 109.90 = 329.70 and 3 × 32.30 = 96.90,
        // together the 426.60 total.
        assertEquals("¥329.70", text(s, R.id.price_first_oil));
        assertEquals("¥96.90", text(s, R.id.price_second_oil));
    }

    /** Job 2 with UnionPay: the plugin's fail, then its success with the order's TN. */
    @Test
    public void paysWithUnionPay() throws Exception {
        User u = Shop.user("13800007012", "0");
        Shop.address(u, "李四", "13912345679", "北京市海淀区中关村1号", true);
        OrderConfirmActivity a = confirm("508.00");
        payWith(a, R.id.ll_yinlian_pay);
        // The UnionPay choice shows at once, with no wait.
        assertEquals("银联卡", text(a, R.id.pay_way));

        unionPay(a, u);
        // Without payNext the plugin answers failed, giving the same 支付失败 dialog.
        assertEquals("支付失败", latestDialogMessage());
        PayActivity.payNext();
        unionPay(a, u);
        // The second attempt made another order. After it, order 0 is paid while order 1 stays
        // unpaid.
        TestServer.waitFor(() -> "1".equals(order(u, 0).optString("PAY_STATUS")));
        assertEquals("0", order(u, 1).getString("PAY_STATUS"));
        assertEquals(OrderlPayStatusActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The checks before goodsOrder, the server's price rule, and 417 for a replaced token. */
    @Test
    public void addressPayWayPriceAndRelogin() throws Exception {
        User u = Shop.user("13800007013", "0");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderConfirmActivity.class)
                .putExtra("goods_info", Shop.goldOil()).putExtra("firs_good_count", "1")
                .putExtra("second_good_count", "0").putExtra("total_price_count", "399.00");
        OrderConfirmActivity none = Robolectric.buildActivity(OrderConfirmActivity.class, i).setup().get();
        // This user has no address yet, so the choose-address prompt shows and submit stops at
        // 请填写地址 without a request.
        TestServer.waitFor(() -> none.findViewById(R.id.choose_adress).getVisibility() == View.VISIBLE);
        none.findViewById(R.id.submit_btn).performClick();
        assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());

        Shop.address(u, "王五", "13912345670", "北京市西城区1号", true);
        OrderConfirmActivity a = confirm("400.00");
        a.findViewById(R.id.submit_btn).performClick();
        // The pay way is checked next, still before any request.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        payWith(a, R.id.ll_yinlian_pay);
        a.findViewById(R.id.submit_btn).performClick();
        // 400.00 differs from the 508.00 the server works out for one barrel of each size, so it
        // refuses and stores no order.
        TestServer.waitFor(() -> "订单金额有误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(u.list("goodsOrders").isEmpty());

        synchronized (TestServer.backend()) {
            // Gives the user a new token, so the one the screen holds is no longer accepted.
            TestServer.backend().newToken(u);
        }
        a.findViewById(R.id.submit_btn).performClick();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.remind_content) != null);
        assertEquals("您的车油优账号在另一台设备上登录，您已被迫下线",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.remind_content)).getText().toString());
    }
}
