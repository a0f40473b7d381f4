/*
 * Drives the U-coin screen's two record tabs against the test backend. It checks the balance,
 * paging, pull-to-refresh and the answers given for an empty list or a replaced login token. seed
 * gives the user a fixed set of records, and the tests add more under the backend's lock while the
 * screen runs. Rows are read straight from the list adapters. Every check after a click, scroll or
 * pull waits with TestServer.waitFor, because the records arrive asynchronously.
 */
package net.mirerex.cheyouyou.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.selfcenter.MyUCionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.SelfCenterActions;
import backend.User;

/** Job 2: U-coin records (MyUCionActivity with its consume and income tabs): myUb, refresh, load more. */
public class UCoinTest extends SelfCenterTestBase {

    @Override
    protected void seed(User u) {
        // Two income records, then twelve spendings of 1 to 12 coins. The balance is 50 + 30 − (1
        // + … + 12) = 80 − 78 = 2, which the first test reads back.
        SelfCenterActions.addUub(backend, u, 50, "邀请好友");
        SelfCenterActions.addUub(backend, u, 30, "签到奖励");
        // Spendings are added oldest first, so 加油抵扣12 is the newest and heads the consume list.
        for (int i = 1; i <= 12; i++) {
            SelfCenterActions.addUub(backend, u, -i, "加油抵扣" + i);
        }
    }

    private static String row(ListView list, int i) {
        // Adapter position i + 1 is read because the adapter holds one view ahead of the records,
        // so record i sits one place further down. Each call builds a fresh row view without a
        // recycled one.
        View v = list.getAdapter().getView(i + 1, null, list);
        return ((TextView) v.findViewById(R.id.record_type)).getText() + " " + ((TextView) v.findViewById(R.id.obtain_u_coin_number)).getText();
    }

    /**
     * A 350-pixel downward drag on the pull-to-refresh frame over 150 ms. It goes down at y 50,
     * moves through 200 to 400, then lifts at 400.
     */
    private static void pull(View frame) {
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void eachTabListsItsOwnRecordsWithLoadMoreAndPullToRefresh() {
        MyUCionActivity a = start(MyUCionActivity.class);
        // The balance from seed: 80 earned minus 78 spent.
        assertEquals("2", text(a, R.id.u_coin_count));
        ListView consume = (ListView) a.findViewById(R.id.consume_record_list);
        // At first only one page of ten of the twelve spendings arrives.
        TestServer.waitFor(() -> rows(consume) == 10);
        // Spendings are shown newest first and without their minus sign.
        assertEquals("加油抵扣12 12U币", row(consume, 0));

        // Selecting the last adapter position scrolls to the bottom, which asks for the next page.
        // The remaining two then arrive, making 12.
        consume.setSelection(consume.getAdapter().getCount() - 1);
        TestServer.waitFor(() -> rows(consume) == 12);
        // The oldest spending ends the list.
        assertEquals("加油抵扣1 1U币", row(consume, 11));

        a.findViewById(R.id.income_record).performClick();
        // idle lets the tab switch finish before the income list is looked up.
        idle();
        ListView income = (ListView) a.findViewById(R.id.income_record_list);
        TestServer.waitFor(() -> rows(income) == 2);
        assertEquals("签到奖励 30U币", row(income, 0));
        assertEquals("邀请好友 50U币", row(income, 1));

        // Taken under the backend's lock, as is every change these tests make while the screen is
        // running.
        synchronized (backend) {
            SelfCenterActions.addUub(backend, user, 5, "分享奖励");
        }
        // The pull fetches the first income page again, so the new record must appear at the top
        // and the list grow to three rows.
        pull(a.findViewById(R.id.load_more_list_view_ptr_frame));
        TestServer.waitFor(() -> rows(income) == 3);
        assertEquals("分享奖励 5U币", row(income, 0));

        // Switching back shows the consume list again with its first page of ten.
        a.findViewById(R.id.consume_record).performClick();
        idle();
        ListView again = (ListView) a.findViewById(R.id.consume_record_list);
        TestServer.waitFor(() -> rows(again) == 10);
    }

    /** More income records than one page of 100: the load-more brings the next page, not the first again. */
    @Test
    public void incomeLoadMoreBringsTheNextPage() {
        // 101 new income records plus the two from seed make 103. That is three more than the
        // first page of 100 holds.
        synchronized (backend) {
            for (int i = 1; i <= 101; i++) {
                SelfCenterActions.addUub(backend, user, i, "邀请" + i);
            }
        }
        MyUCionActivity a = start(MyUCionActivity.class);
        a.findViewById(R.id.income_record).performClick();
        idle();
        ListView income = (ListView) a.findViewById(R.id.income_record_list);
        TestServer.waitFor(() -> rows(income) == 100);
        income.setSelection(income.getAdapter().getCount() - 1);
        // The test first waits for any growth, then requires exactly 103. A repeated first page
        // would give 200.
        TestServer.waitFor(() -> rows(income) > 100);
        assertEquals(103, rows(income));
        // Income is newest first, so the oldest record from seed ends the second page at index
        // 102.
        assertEquals("邀请好友 50U币", row(income, 102));
    }

    /** Refreshes that the server refuses (logged in elsewhere) close their header, on both tabs. */
    @Test
    public void refusedRefreshesCloseTheirHeader() {
        // Replacing the token makes the screen's stored login refused, so its first load ends in
        // the relogin prompt.
        backend.newToken(user);
        MyUCionActivity a = start(MyUCionActivity.class);
        TestServer.waitFor(SelfCenterTestBase::reloginShown);
        // The consume list's parent must be back at rest, with its refresh header closed.
        assertEquals(0f, restingOffset((View) a.findViewById(R.id.consume_record_list).getParent()), 0f);

        // The first prompt is dismissed so that the income tab's refusal is checked with a prompt
        // of its own.
        ShadowDialog.getLatestDialog().dismiss();
        a.findViewById(R.id.income_record).performClick();
        TestServer.waitFor(SelfCenterTestBase::reloginShown);
        assertEquals(0f, restingOffset((View) a.findViewById(R.id.income_record_list).getParent()), 0f);
    }

    @Test
    public void emptyListShowsNoRecordAndReplacedTokenAsksToLogInAgain() {
        synchronized (backend) {
            // Clears every U-coin record, those from seed included.
            user.list("uub").clear();
        }
        MyUCionActivity a = start(MyUCionActivity.class);
        View noRecord = a.findViewById(R.id.no_record);
        TestServer.waitFor(() -> noRecord.getVisibility() == View.VISIBLE);
        // The empty state replaces the whole list frame, not just its rows.
        assertEquals(View.GONE, a.findViewById(R.id.load_more_list_view_ptr_frame).getVisibility());

        // The token is replaced only after the first load, so only the income tab's request is
        // refused.
        backend.newToken(user);
        a.findViewById(R.id.income_record).performClick();
        TestServer.waitFor(SelfCenterTestBase::reloginShown);
        assertTrue(reloginShown());
    }
}
