/*
 * Exercises the oil-card management screen, OilCardManagmentActivity, in Robolectric against the
 * test server. It covers adding cards, which the app recognises by their number, setting a
 * default, deleting, handing a tapped card back, swiping rows open and shut, and refusing bad
 * numbers or a replaced login. After each change three places must agree: the list, the server's
 * User fields (num, numId) and the preferences the app keeps (num, num_id, num_type, oilIsEmpty).
 * swipe and drag feed synthetic touch events straight to the list. They then run the clock and the
 * main looper so any scrolling ends before a row's offset is read.
 */
package net.mirerex.cheyouyou.gasoline;

import static net.mirerex.cheyouyou.gasoline.Gas.OIL_16;
import static net.mirerex.cheyouyou.gasoline.Gas.OIL_19;
import static net.mirerex.cheyouyou.gasoline.Gas.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;

import backend.User;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.OilCardManagmentActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OilCardTest {

    @Before
    public void server() {
        TestServer.backend();
    }

    /** Job 3: add a 中石油 and a 中石化 card, make the second default, delete both. */
    @Test
    public void addsSetsDefaultAndDeletesOilCards() {
        User u = Gas.user("13900005101", 0);
        OilCardManagmentActivity a = Robolectric.setupActivity(OilCardManagmentActivity.class);
        // A new user has no cards, so the empty view shows first.
        TestServer.waitFor(() -> a.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
        EditText input = a.findViewById(R.id.input);
        ListView list = a.findViewById(R.id.list);

        // Typing a 16-digit number shows the recognised company before anything is sent.
        Gas.type(input, OIL_16);
        assertEquals(View.VISIBLE, a.findViewById(R.id.warn_message).getVisibility());
        assertEquals("中石油", text(a, R.id.oil_company_name));
        a.findViewById(R.id.add_btn).performClick();
        TestServer.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful add clears the input.
        assertEquals("", input.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        // The row shows the number in groups of four.
        assertEquals("9000 1111 2222 3333", text(Gas.row(list, 0), R.id.number_part_one));
        // The first card added becomes the default in the preferences, under the server's id.
        assertEquals(OIL_16, SPUtils.get(a, "num", ""));
        assertEquals(u.numId, SPUtils.get(a, "num_id", ""));
        assertEquals("1", SPUtils.get(a, "num_type", ""));

        // the server refuses a card it already has
        Gas.type(input, OIL_16);
        a.findViewById(R.id.add_btn).performClick();
        TestServer.waitFor(() -> "该油卡已绑定".equals(ShadowToast.getTextOfLatestToast()));
        // Clears the refused number so the next typed one starts from empty.
        input.setText("");

        Gas.type(input, OIL_19);
        assertEquals("中石化", text(a, R.id.oil_company_name));
        a.findViewById(R.id.add_btn).performClick();
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        View second = Gas.row(list, 1);
        assertEquals("中石化", text(second, R.id.oil_company_name));
        // The first card still carries the default marker.
        assertEquals(View.VISIBLE, Gas.row(list, 0).findViewById(R.id.statue).getVisibility());

        second.findViewById(R.id.tv_default).performClick();
        TestServer.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
        // Making the second card default updates the server, the preferences (with its own type,
        // 2) and the list order. The default moves to the top, its 19 digits grouped 4-4-4-4-3.
        assertEquals(OIL_19, u.num);
        assertEquals(OIL_19, SPUtils.get(a, "num", ""));
        assertEquals("2", SPUtils.get(a, "num_type", ""));
        assertEquals("1000 1132 0000 4444 555", text(Gas.row(list, 0), R.id.number_part_one));

        // deleting the default card leaves the other one, which the server makes default
        Gas.row(list, 0).findViewById(R.id.delete).performClick();
        TestServer.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter().getCount() == 1);
        // The preferences follow the server's new default later than the list, hence a separate
        // wait.
        TestServer.waitFor(() -> OIL_16.equals(SPUtils.get(a, "num", "")));
        assertEquals(OIL_16, u.num);

        Gas.row(list, 0).findViewById(R.id.delete).performClick();
        TestServer.waitFor(() -> a.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
        // Deleting the last card empties the stored default and flags that no card is left.
        TestServer.waitFor(() -> "".equals(SPUtils.get(a, "num", "")));
        assertTrue((Boolean) SPUtils.get(a, "oilIsEmpty", false));
        assertEquals("", u.numId);
    }

    /** A finger moving across the first row from x to x2. */
    private static void swipe(ListView list, int x, int x2) {
        // y = 20 lies within the first row.
        drag(list, x, 20, x2, 20);
    }

    /** A finger put down at (x, y), moved to (x2, y2) if that is elsewhere, and lifted. */
    private static void drag(ListView list, int x, int y, int x2, int y2) {
        // All events share this down time; the later ones are stamped 10, 20 and 30 ms after it.
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Equal start and end points make a tap: only down and up are sent.
        if (x != x2 || y != y2) {
            list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x + x2) / 2, (y + y2) / 2, 0));
            list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
        // Advancing the clock two seconds and idling the main looper lets any scroll the gesture
        // started run out.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        shadowOf(Looper.getMainLooper()).idle();
        // computeScroll lets the first row bring its scroll position up to the advanced clock, so
        // getScrollX reflects the finished gesture.
        list.getChildAt(0).computeScroll();
    }

    /** A tapped card goes back to the screen that opened this one, also right after a swipe; a swipe under the rows moves none. */
    @Test
    public void tappedCardIsHandedBack() {
        Gas.user("13900005103", 0, OIL_16);
        OilCardManagmentActivity a = Robolectric.setupActivity(OilCardManagmentActivity.class);
        ListView list = a.findViewById(R.id.list);
        // The adapter may still be null until the first response arrives.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = Gas.row(list, 0);
        // a scroll that starts on the row, then a swipe below the rows
        drag(list, 200, 20, 202, 120);
        drag(list, 400, 1000, 100, 1000);
        // Neither the mostly vertical drag on the row nor the swipe at y = 1000, below the rows,
        // opens the row.
        assertEquals(0, row.getScrollX());
        // A tap on the row, right after those gestures, still selects it.
        drag(list, 200, 20, 200, 20);
        assertTrue(a.isFinishing());
        // The screen finishes with result code 1 and the card number in the "oil_card" extra.
        assertEquals(1, shadowOf(a).getResultCode());
        assertEquals(OIL_16, shadowOf(a).getResultIntent().getStringExtra("oil_card"));
    }

    /** A number that is neither 16 nor 19 digits is refused before sending; a replaced login gets 417. */
    @Test
    public void refusesWrongNumbersAndReplacedLogins() {
        User u = Gas.user("13900005102", 0, OIL_16);
        OilCardManagmentActivity a = Robolectric.setupActivity(OilCardManagmentActivity.class);
        ListView list = a.findViewById(R.id.list);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // a row swiped left shows its buttons, one swiped back hides them
        View row = Gas.row(list, 0);
        // Moving 300 pixels left opens the row; moving back right closes it again.
        swipe(list, 400, 100);
        assertTrue(row.getScrollX() > 0);
        swipe(list, 100, 400);
        assertEquals(0, row.getScrollX());
        EditText input = a.findViewById(R.id.input);
        Gas.type(input, "1234567");
        // an unknown 6-digit start: "查询失败" and the field stops at 6 digits
        assertEquals(View.VISIBLE, a.findViewById(R.id.query_fail_info).getVisibility());
        assertEquals("123456", input.getText().toString());
        a.findViewById(R.id.add_btn).performClick();
        // Add is refused locally, since the number is neither 16 nor 19 digits.
        assertEquals("请输入正确的油卡号", ShadowToast.getTextOfLatestToast());

        TestServer.backend().newToken(u);
        // A fresh screen loads its list with the stale token and gets the relogin prompt.
        OilCardManagmentActivity again = Robolectric.setupActivity(OilCardManagmentActivity.class);
        TestServer.waitFor(() -> Gas.RELOGIN.equals(Gas.alertView(R.id.remind_content)));
        // The list stays in place instead of giving way to the empty view.
        assertEquals(View.VISIBLE, again.findViewById(R.id.list).getVisibility());
    }
}
