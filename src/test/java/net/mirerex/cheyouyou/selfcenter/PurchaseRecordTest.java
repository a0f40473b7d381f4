/*
 * Checks the purchase-record screen's two tabs against seeded orders: the engine-oil tab lists
 * goods orders and the gasoline tab lists only paid top-ups, with the card type, discount and
 * amount paid. The other tests replace the token so that a pull-to-refresh or load-more is
 * refused, and check that the refresh header closes or the footer offers a retry that works once a
 * new token is stored. The last test buys a top-up on the gasoline purchase screen and then reads
 * the coin discount and amount paid from the new record. `cell` and `last` build row views
 * straight from the adapter, so they don't depend on what is scrolled into view.
 */
package net.mirerex.cheyouyou.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.Duration;

import org.json.JSONArray;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.BuyGasolineActivity;
import net.mirerex.cheyouyou.activity.GasolineAccountActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyPurchaseRecordActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Call;
import backend.User;

/** Job 3: purchase records (MyPurchaseRecordActivity): engine-oil orders and gasoline top-ups from myOrders. */
public class PurchaseRecordTest extends SelfCenterTestBase {

    @Override
    protected void seed(User u) {
        // One goods line of 2 at 338.00, so the order total is 676.00.
        JSONArray goods = new JSONArray().put(Call.json("G_NAME", "美孚1号 5W-30", "GOODS_NUMBER", "2", "G_PHOTO", "",
                "G_PRICE", "338.00", "G_UUB", "30"));
        u.list("goodsOrders").add(Call.json("ID", "7", "ORDER_SN", "20261201120000007", "TOTAL", "2", "ORDER_MONRY", "676.00",
                "ACCEPT_GOOD", "", "PAY_STATUS", "1", "PAY_TIME", "2026-12-01 12:00:00", "EXPRESS_NAME", "顺丰",
                "EXPRESS_SN", "SF1001", "list", goods));
        // G1 and G2 are paid and G3 is not; the gasoline tab lists two rows, so unpaid top-ups are
        // left out.
        u.list("gasolineOrders").add(gasoline("G1", "1", "1"));
        u.list("gasolineOrders").add(gasoline("G2", "4", "1"));
        u.list("gasolineOrders").add(gasoline("G3", "1", "0"));
        // The coins and the oil card are what the purchase screen in the last test works from.
        u.uub = 400;
        u.list("oilCards").add(Call.json("OIL_TYPE", "1", "O_ID", "501", "O_NUM", "9000111122223333", "U_STATUS", "1"));
        u.numId = "501";
        u.num = "9000111122223333";
        u.numType = "1";
    }

    /**
     * Every field except the order number, cost type and paid flag is the same for all orders, so
     * the shown discount is always "9.5折" and the amount paid "￥940".
     */
    private static org.json.JSONObject gasoline(String sn, String costType, String paid) {
        return Call.json("ORDER_SN", sn, "COST_TYPE", costType, "PAY_STATUS", paid, "PAY_TIME", "2026-12-02 09:30:00",
                "O_NUM", "1000113200001234567", "PRICE", "1000", "R_DISCOUNT", "9.5", "SAVE", "50", "UUB", "10",
                "MONEY", "0", "ORDER_MONRY", "940", "R_MONTH", "5", "MONTHLY", "200", "ID", sn);
    }

    private static String cell(ListView list, int row, int id) {
        // Adapter position 0 is the spacer header, so data row n is at position n + 1.
        View v = list.getAdapter().getView(row + 1, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void oilTabListsEngineOilOrdersAndGasolineTabThePaidTopUps() {
        MyPurchaseRecordActivity a = start(MyPurchaseRecordActivity.class);
        ListView oil = (ListView) a.findViewById(R.id.purchase_oil_list);
        TestServer.waitFor(() -> rows(oil) == 1);
        assertEquals("20261201120000007", cell(oil, 0, R.id.order_number));
        // Each goods line reads name, two spaces, price, then "x" and the count.
        assertEquals("美孚1号 5W-30  ￥338.00 x2", cell(oil, 0, R.id.goods_list));
        assertEquals("￥676.00", cell(oil, 0, R.id.order_money));
        assertEquals("已支付", cell(oil, 0, R.id.pay_status));

        a.findViewById(R.id.gasoline_record).performClick();
        idle();
        ListView gasoline = (ListView) a.findViewById(R.id.purchase_gasoline_list);
        TestServer.waitFor(() -> rows(gasoline) == 2);
        assertEquals("G1", cell(gasoline, 0, R.id.order_number));
        // Cost type "1" shows as 油卡 and "4" (G2) as 银行卡.
        assertEquals("油卡", cell(gasoline, 0, R.id.card_type));
        assertEquals("银行卡", cell(gasoline, 1, R.id.card_type));
        assertEquals("9.5折", cell(gasoline, 0, R.id.discount_count));
        assertEquals("￥940", cell(gasoline, 0, R.id.pay_money_count));

        a.findViewById(R.id.go_account).performClick();
        assertEquals(GasolineAccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A pull to refresh that the server refuses (logged in elsewhere) closes its header: the list ends above the bar. */
    @Test
    public void refusedRefreshLeavesTheListAboveTheBar() {
        MyPurchaseRecordActivity a = start(MyPurchaseRecordActivity.class);
        a.findViewById(R.id.gasoline_record).performClick();
        idle();
        TestServer.waitFor(() -> rows((ListView) a.findViewById(R.id.purchase_gasoline_list)) == 2);
        // The token is replaced only after the first page has loaded, so only the refresh is
        // refused.
        backend.newToken(user);
        ((PtrFrameLayout) a.findViewById(R.id.load_more_list_view_ptr_frame)).autoRefresh(true);
        TestServer.waitFor(SelfCenterTestBase::reloginShown);
        // Gives the closing header two seconds of clock time to finish moving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, a.findViewById(R.id.load_more_list_view_container).getTranslationY(), 0f);
    }

    /** The engine-oil tab's refused refresh closes its header too. */
    @Test
    public void refusedOilRefreshClosesItsHeader() {
        MyPurchaseRecordActivity a = start(MyPurchaseRecordActivity.class);
        ListView oil = (ListView) a.findViewById(R.id.purchase_oil_list);
        TestServer.waitFor(() -> rows(oil) == 1);
        backend.newToken(user);
        ((PtrFrameLayout) oil.getParent().getParent()).autoRefresh(true);
        TestServer.waitFor(SelfCenterTestBase::reloginShown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, ((View) oil.getParent()).getTranslationY(), 0f);
    }

    /** A load-more that the server refuses (logged in elsewhere) ends with a retry in the footer; logged in again, it loads the page. */
    @Test
    public void refusedLoadMoreOffersARetry() {
        // With the three seeded orders this makes 12 paid top-ups, of which the first page shows
        // 10.
        for (int i = 0; i < 10; i++) {
            user.list("gasolineOrders").add(gasoline("M" + i, "1", "1"));
        }
        MyPurchaseRecordActivity a = start(MyPurchaseRecordActivity.class);
        a.findViewById(R.id.gasoline_record).performClick();
        idle();
        ListView gasoline = (ListView) a.findViewById(R.id.purchase_gasoline_list);
        TestServer.waitFor(() -> rows(gasoline) == 10);
        backend.newToken(user);
        // Moving to the last position starts a load-more, which the replaced token makes fail.
        gasoline.setSelection(gasoline.getAdapter().getCount() - 1);
        TestServer.waitFor(() -> footer(gasoline).endsWith("点击重试"));
        // Only after a new token is stored on the device does the footer tap load the remaining 2
        // rows.
        SPUtils.put(a, "token", backend.newToken(user));
        last(gasoline).performClick();
        TestServer.waitFor(() -> rows(gasoline) == 12);
    }

    private static View last(ListView list) {
        // When a load-more footer is present it is the adapter's last item.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** What the load-more footer says ("" while it is not on the list). */
    private static String footer(ListView list) {
        // Each call to `last` builds a new view, so the footer is read from a fresh view every
        // time.
        return last(list) instanceof TextView ? ((TextView) last(list)).getText().toString() : "";
    }

    /** A top-up bought with U-coins and Alipay: its record shows what was paid, and no voucher gift. */
    @Test
    public void gasolineRecordShowsTheAmountPaid() {
        // 6 months at 9.2 (its coins switched on), 300 a month: 1656, less 80 coins (20% of 400, at most 8% of 1800)
        BuyGasolineActivity buy = start(BuyGasolineActivity.class);
        TestServer.waitFor(() -> buy.findViewById(R.id.relativeLayout).getVisibility() == View.VISIBLE);
        ((ViewPager) buy.findViewById(R.id.discount)).setCurrentItem(1);
        buy.findViewById(R.id.add).performClick();
        buy.findViewById(R.id.add).performClick();
        // 1656 less the 80-coin discount leaves 1576.
        assertEquals("1576", text(buy, R.id.total_price));
        ((CheckBox) buy.findViewById(R.id.cb_user_protocol)).setChecked(true);
        PayTask.payNext();
        buy.findViewById(R.id.confirm_to_pay).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_zhifubao_pay).performClick();
        // Three seeded orders plus the one just paid.
        TestServer.waitFor(() -> user.list("gasolineOrders").size() == 4);

        MyPurchaseRecordActivity a = start(MyPurchaseRecordActivity.class);
        a.findViewById(R.id.gasoline_record).performClick();
        idle();
        ListView gasoline = (ListView) a.findViewById(R.id.purchase_gasoline_list);
        // The two seeded paid top-ups and the new one; row 0 is the new one.
        TestServer.waitFor(() -> rows(gasoline) == 3);
        assertEquals("￥80", cell(gasoline, 0, R.id.uudiscount_money));
        assertEquals("￥0", cell(gasoline, 0, R.id.coupons_largess_count));
        assertEquals("￥1576", cell(gasoline, 0, R.id.pay_money_count));
    }
}
