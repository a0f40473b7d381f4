/*
 * Drives the gasoline account screen against the test server in Robolectric. Each test seeds a
 * user and paid orders on the server, starts GasolineAccountActivity, waits for its list to fill,
 * and checks the totals, rows, instalment dialog, paging, refusals and empty state. The list
 * always carries a spacer header at position 0, so order rows start at 1. With more orders than
 * one page holds, a load-more footer sits at the end. toTheEnd, last and footer are shared
 * helpers: they give the list a real size, scroll it to its end and read that footer.
 */
package net.mirerex.cheyouyou.gasoline;

import static net.mirerex.cheyouyou.gasoline.Gas.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.time.Duration;

import org.json.JSONObject;

import backend.Backend;
import backend.User;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.GasolineAccountActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GasolineAccountTest {

    @Before
    public void server() {
        // Called before every test so the backend is in place before any activity is set up and
        // sends its first request.
        TestServer.backend();
    }

    /** Job 2: the paid orders with the account totals; a row opens its instalment schedule. */
    @Test
    public void showsOrdersAndTheInstalmentsOfOne() {
        // A user holding one oil card; its number ends in 3333, which the schedule dialog later
        // shows masked.
        User u = Gas.user("13900005301", 0, Gas.OIL_16);
        JSONObject bank = Gas.bankCard(u, "中国工商银行", "6222021234567890123", "张三");
        // 6 × 200 at 9.2 paid two months ago (3 instalments arrived), 3 × 100 at 9.5 paid today
        JSONObject older = Gas.paidOrder(u, u.list("oilCards").get(0), 6, "9.2", 200, 2);
        Gas.paidOrder(u, bank, 3, "9.5", 100, 0);

        // setupActivity takes the activity through create, start and resume, which is when the
        // first order-list request goes out.
        GasolineAccountActivity a = Robolectric.setupActivity(GasolineAccountActivity.class);
        ListView list = a.findViewById(R.id.oil_record_list);
        // the spacer header and two rows, newest first
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("111", text(a, R.id.saved_money));
        // Unpaid remainder: the older order has 6 − 3 = 3 instalments of 200 left (600) and the
        // newer one 3 − 1 = 2 of 100 left (200), 800 in all.
        assertEquals("800元", text(a, R.id.surplus_money));
        // Total of both orders: 6 × 200 + 3 × 100 = 1500.
        assertEquals("1500元", text(a, R.id.total_money));
        View bankRow = Gas.row(list, 1);
        assertEquals("中国工商银行", text(bankRow, R.id.gasoline_company_name));
        // Only the last four digits of the card number are shown.
        assertEquals("****0123", text(bankRow, R.id.oil_car_number));
        // The order paid today already counts one arrived instalment.
        assertEquals("1", text(bankRow, R.id.has_charged_installmentCount));
        View oilRow = Gas.row(list, 2);
        assertEquals("中石油", text(oilRow, R.id.gasoline_company_name));
        assertEquals("6", text(oilRow, R.id.count_number));
        assertEquals("1200", text(oilRow, R.id.count_money));
        assertEquals("3", text(oilRow, R.id.has_charged_installmentCount));
        assertEquals("200", text(oilRow, R.id.terminally_count_money));

        // Position 2 counts the spacer header, so this clicks the second order row.
        list.performItemClick(oilRow, 2, 2);
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.account_list) != null);
        Dialog schedule = ShadowDialog.getLatestDialog();
        // The arrival day is the day-of-month characters (8 and 9) of the order's PAY_TIME.
        assertEquals("到账日为每月" + older.optString("PAY_TIME").substring(8, 10) + "日", text(schedule.findViewById(R.id.account_info), R.id.account_date));
        assertEquals("3", text(schedule.findViewById(R.id.account_info), R.id.had_to_account));
        // 6 instalments − 3 arrived = 3 still to come.
        assertEquals("3", text(schedule.findViewById(R.id.account_info), R.id.unArrived_count));
        assertEquals("中石油", text(schedule.findViewById(R.id.account_info), R.id.company_name));
        assertEquals("****3333", text(schedule.findViewById(R.id.account_info), R.id.oil_car_number));
        ListView months = schedule.findViewById(R.id.account_list);
        // One schedule row per instalment, all six.
        assertEquals(6, months.getAdapter().getCount());
        View first = Gas.row(months, 0);
        assertEquals("第1期", text(first, R.id.account_num));
        assertEquals("200", text(first, R.id.account_money));
        // The first instalment's date is the pay date itself, the first ten characters of
        // PAY_TIME.
        assertEquals(older.optString("PAY_TIME").substring(0, 10), text(first, R.id.date));
        schedule.findViewById(R.id.confirm_btn).performClick();
        assertFalse(schedule.isShowing());
    }

    /** Ten orders a page: reaching the end of the list loads the next page. */
    @Test
    public void loadsTheNextPageAtTheEnd() {
        User u = Gas.user("13900005303", 0, Gas.OIL_16);
        for (int i = 0; i < 11; i++) {
            // Eleven orders, one more than a page; their instalment amounts run 100, 200 … 1100 in
            // creation order.
            Gas.paidOrder(u, u.list("oilCards").get(0), 3, "9.5", 100 * (i + 1), 0);
        }
        GasolineAccountActivity a = Robolectric.setupActivity(GasolineAccountActivity.class);
        ListView list = a.findViewById(R.id.oil_record_list);
        // At least the spacer plus the first page of ten must be in before scrolling.
        TestServer.waitFor(() -> list.getAdapter().getCount() >= 11);
        toTheEnd(list);
        // spacer, 11 rows and the footer
        TestServer.waitFor(() -> list.getAdapter().getCount() == 13);
        // Row 11, the last order row, is the first order created (100 per instalment), since the
        // newest come first.
        assertEquals("100", text(Gas.row(list, 11), R.id.terminally_count_money));
    }

    /** Scrolls a list of 800 pixels to its last item. */
    static void toTheEnd(ListView list) {
        // Robolectric gives the list no size by itself. Measuring and laying it out at 480 × 800
        // makes it create child views; without them it never reaches its end.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Selecting the last position and laying out again scrolls the list there, which is what
        // starts loading the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.layout(0, 0, 480, 800);
    }

    /** A refresh and a load-more that the server refuses (logged in elsewhere) end: the header closes, the footer retries. */
    @Test
    public void refusedRefreshAndLoadMoreEnd() {
        User u = Gas.user("13900005304", 0, Gas.OIL_16);
        for (int i = 0; i < 11; i++) {
            Gas.paidOrder(u, u.list("oilCards").get(0), 3, "9.5", 100 * (i + 1), 0);
        }
        Backend b = TestServer.backend();
        GasolineAccountActivity a = Robolectric.setupActivity(GasolineAccountActivity.class);
        ListView list = a.findViewById(R.id.oil_record_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() >= 11);
        // Issuing a new token makes the one the app stored stale, so the server refuses the next
        // request as a login elsewhere.
        b.newToken(u);
        ((PtrFrameLayout) a.findViewById(R.id.load_more_list_view_ptr_frame)).autoRefresh(true);
        TestServer.waitFor(() -> Gas.RELOGIN.equals(Gas.alertView(R.id.remind_content)));
        // Two seconds of main-looper time let the header's closing animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A translation back to 0 means the header closed fully after the refusal.
        assertEquals(0f, a.findViewById(R.id.load_more_list_view_container).getTranslationY(), 0f);

        toTheEnd(list);
        // The refused load-more turns the footer into a retry button.
        TestServer.waitFor(() -> footer(list).endsWith("点击重试"));
        // logged in again on this device
        SPUtils.put(a, "token", b.newToken(u));
        // Tapping the footer retries with the new token, and the second page arrives: spacer, 11
        // rows and footer.
        last(list).performClick();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 13);
    }

    static View last(ListView list) {
        // Asks the adapter for the view at its final position rather than reading laid-out
        // children, so it works whether or not that row is on screen.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** What the load-more footer says ("" while it is not on the list). */
    static String footer(ListView list) {
        // Order rows are not plain TextViews, so only the footer yields text.
        return last(list) instanceof TextView ? ((TextView) last(list)).getText().toString() : "";
    }

    /** No paid order yet: the list gives way to the no-record view. */
    @Test
    public void showsNoRecordWithoutOrders() {
        // A user with no oil card and no orders.
        Gas.user("13900005302", 0);
        GasolineAccountActivity a = Robolectric.setupActivity(GasolineAccountActivity.class);
        // The no-record view replaces the pull-to-refresh frame entirely.
        TestServer.waitFor(() -> a.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.load_more_list_view_ptr_frame).getVisibility());
    }
}
