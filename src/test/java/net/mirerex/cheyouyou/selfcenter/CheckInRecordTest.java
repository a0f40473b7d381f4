/*
 * Checks the check-in calendar against records seeded on the test server: one 5-coin sign on the
 * 1st of this month and signs worth 5 and 10 on the 2nd and 3rd of last month. The screen first
 * shows the current month; picking a day in last month through the date dialog reloads the grid
 * and the coin total for that month. The grid's adapter holds one cell per day, and `checked`
 * reads a cell by day number. `seed` runs from the base class's `@Before` before any test body, so
 * `lastMonth` has already been moved back one month when a test reads it.
 */
package net.mirerex.cheyouyou.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.selfcenter.CheckInRecordActivity;
import net.mirerex.cheyouyou.domain.CheckInRecrodInfo;

import org.junit.Test;

import backend.Call;
import backend.User;

/** Job 5: the check-in calendar (CheckInRecordActivity + CheckInRecordAdapter): signManage, uubRule. */
public class CheckInRecordTest extends SelfCenterTestBase {

    /**
     * Starts at the current time; `seed` moves it back one month once per test instance, and both
     * tests read it only after that.
     */
    private final Calendar lastMonth = Calendar.getInstance();
    /**
     * Formats as year and month only, so appending "-01" to its output gives a full day string for
     * the seeded `S_TIME`.
     */
    private final SimpleDateFormat month = new SimpleDateFormat("yyyy-MM");

    @Override
    protected void seed(User u) {
        lastMonth.add(Calendar.MONTH, -1);
        // Months then total 5 coins (this month) and 5 + 10 = 15 coins (last month), which the two
        // `u_coin_count` checks expect.
        u.list("signs").add(Call.json("S_TIME", month.format(Calendar.getInstance().getTime()) + "-01", "UUB", 5));
        u.list("signs").add(Call.json("S_TIME", month.format(lastMonth.getTime()) + "-02", "UUB", 5));
        u.list("signs").add(Call.json("S_TIME", month.format(lastMonth.getTime()) + "-03", "UUB", 10));
    }

    /**
     * Grid positions start at 0, so day n sits at position n - 1.
     */
    private static boolean checked(GridView grid, int day) {
        return ((CheckInRecrodInfo) grid.getAdapter().getItem(day - 1)).isChecked();
    }

    @Test
    public void showsSignedDaysOfAMonthAndTheRules() {
        CheckInRecordActivity a = start(CheckInRecordActivity.class);
        GridView grid = (GridView) a.findViewById(R.id.check_in_records);
        // The hint quotes 5 coins for every day of the current month, e.g. a 30-day month gives
        // 150.
        int monthUub = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH) * 5;
        // Loading is asynchronous, so this waits until both the adapter and the hint are in place
        // before reading the screen.
        TestServer.waitFor(() -> grid.getAdapter() != null && ("本月每天签到可得" + monthUub + "U币").equals(text(a, R.id.hint_u_coin_count)));
        assertEquals(month.format(Calendar.getInstance().getTime()), text(a, R.id.check_in_month));
        assertEquals("5", text(a, R.id.u_coin_count));
        assertTrue(text(a, R.id.prize_content).contains("U币"));
        assertTrue(checked(grid, 1));
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        ListAdapter cells = grid.getAdapter();
        // `Calendar.MONTH` counts from 0 and `int + 1` is added before the string join, so the
        // ninth day of the twelfth month reads "12.9".
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1 + "." + today,
                ((TextView) cells.getView(today - 1, null, grid).findViewById(R.id.day_of_month)).getText().toString());

        a.findViewById(R.id.check_in_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) latestAlert();
        // Any day of last month would do; only the month it falls in is checked.
        picker.updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(month.format(lastMonth.getTime()), text(a, R.id.check_in_month));
        // 15 is the sum of last month's two seeded signs, 5 + 10.
        TestServer.waitFor(() -> "15".equals(text(a, R.id.u_coin_count)));
        assertFalse(checked(grid, 1));
        assertTrue(checked(grid, 2) && checked(grid, 3));
        int days = lastMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Nothing is seeded on the last day of last month, so that cell stays unchecked.
        assertFalse(checked(grid, days));
    }

    /** Under a Material theme the picker is in calendar mode (no calendar view); the month picked still shows. */
    @Test
    public void calendarModePickerSetsTheMonth() {
        CheckInRecordActivity a = start(CheckInRecordActivity.class);
        DatePickerDialog picker = calendarModePicker(a, R.id.check_in_date);
        picker.updateDate(lastMonth.get(Calendar.YEAR), lastMonth.get(Calendar.MONTH), 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(month.format(lastMonth.getTime()), text(a, R.id.check_in_month));
    }
}
