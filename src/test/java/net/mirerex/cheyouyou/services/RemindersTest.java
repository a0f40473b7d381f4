/*
 * Tests the four reminder screens: annual inspection, licence expiry, insurance expiry and
 * maintenance. Each screen is opened with a title extra, filled through date picker dialogs and a
 * popup list, and submitted. submit() waits for a new tip dialog carrying remind_content and
 * returns its text, which must contain the next date the backend worked out. Dates are built
 * relative to today through day(), and the expected dates are derived the same way, so the tests
 * hold on any run date. The order of the validation rules is checked through the toast each
 * incomplete submit leaves, and remembered values are read from the store kept per mobile.
 */
package net.mirerex.cheyouyou.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.CarCheckRemindActivity;
import net.mirerex.cheyouyou.activity.DrivingLicenseExpireActivity;
import net.mirerex.cheyouyou.activity.InsuranceExpireRemindActivity;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.MaintainRemindActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.User;

/** The four reminders: dates from the picker, the server's next date in the tip dialog, remembering. */
@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * The logged-in mobile keys the per-user preferences read in the assertions.
     */
    private static final String MOBILE = "13900000006";
    private Backend backend;
    private User user;

    @Before
    public void setUp() {
        backend = TestServer.backend();
        user = TestServer.loggedIn(MOBILE);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("title", "提醒")).setup().get();
    }

    /** Today moved by the given years, months and days. */
    private static Calendar day(int years, int months, int days) {
        // Adds years, then months, then days. Calendar clamps an out-of-range day, so on 31 March
        // day(0, -1, 0) gives the last day of February.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        c.add(Calendar.MONTH, months);
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    private static String ymd(Calendar c) {
        // The same yyyy-MM-dd pattern the screens use in their date fields and tip text, so built
        // and shown dates compare as strings.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static void pickDate(Activity a, int id, Calendar date) {
        a.findViewById(id).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based like the picker's month, so it is passed on unchanged.
        d.getDatePicker().updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The clicked field must then show the picked date.
        assertEquals(ymd(date), ((TextView) a.findViewById(id)).getText().toString());
    }

    private static void pickFromPopup(Activity a, int row, int index) {
        a.findViewById(row).performClick();
        // The popup is found through the application's shadow, since it is not a dialog.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.pop_list);
        list.getAdapter().getView(index, null, list).performClick();
    }

    /** Submits and returns the text of the tip dialog that answers. */
    private static String submit(Activity a) {
        // Remembering the previous dialog stops an earlier tip dialog from satisfying the wait.
        final Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.btn_submit).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.remind_content) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.remind_content)).getText().toString();
    }

    private static void check(Activity a, String toast) {
        // Submits and asserts the toast that the validation left.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void annualInspectionDateForTheCarAndItsType() {
        CarCheckRemindActivity a = open(CarCheckRemindActivity.class);
        // Nothing chosen gives the combined message; a type with no date asks only for the date.
        check(a, "请选择汽车类型以及购车日期");
        pickFromPopup(a, R.id.car_type, 0);
        assertEquals("小汽车", ((TextView) a.findViewById(R.id.tv_car_type)).getText().toString());
        check(a, "请选择购车日期");
        // A fresh screen is used so that the type already chosen on the first screen does not hide
        // the missing-type case.
        CarCheckRemindActivity dateOnly = open(CarCheckRemindActivity.class);
        pickDate(dateOnly, R.id.date_of_bought_car, day(-1, 0, 0));
        check(dateOnly, "请选择汽车类型");
        Calendar bought = day(-1, 0, 0);
        pickDate(a, R.id.date_of_bought_car, bought);
        ((CheckBox) a.findViewById(R.id.remember_my_info)).setChecked(true);
        // a small car is first inspected after two years
        bought.add(Calendar.YEAR, 2);
        // For a car bought a year ago, the expected date is one year from today.
        assertTrue(submit(a).contains("您的爱车将在" + ymd(bought) + "进行下一次车审"));
        assertEquals("小汽车", SPUtils.get(MOBILE, a, "USER_CAR_TYPE", ""));
        // The submit also records a reminder on the user with the action carVerify.
        assertEquals("carVerify", user.list("reminders").get(user.list("reminders").size() - 1).optString("action"));

        CarCheckRemindActivity again = open(CarCheckRemindActivity.class);
        // The remembered state is restored on the next launch.
        assertTrue(((CheckBox) again.findViewById(R.id.remember_my_info)).isChecked());
        pickFromPopup(again, R.id.car_type, 1); // a coach: yearly
        assertTrue(submit(again).contains(ymd(day(1, 0, 0))));
    }

    @Test
    public void licenceExpiryIsSixYearsAfterTheFirstLicence() {
        DrivingLicenseExpireActivity a = open(DrivingLicenseExpireActivity.class);
        check(a, "请选择驾照类型及初次领证日期");
        pickFromPopup(a, R.id.license_type, 2);
        assertEquals("C本", ((TextView) a.findViewById(R.id.tv_license_type)).getText().toString());
        check(a, "请选择初次领证日期");
        Calendar first = day(-2, 0, 0);
        pickDate(a, R.id.first_get_license_date, first);
        // Six years after the first licence: a licence taken two years ago expires four years from
        // today.
        first.add(Calendar.YEAR, 6);
        assertTrue(submit(a).contains("您的驾照将在" + ymd(first) + "日到期"));
        // Remember was never checked, so nothing is stored for the licence.
        assertEquals("", SPUtils.get(MOBILE, a, "USER_LICENSE", ""));
    }

    @Test
    public void insuranceExpiryIsAYearAfterTheLastPolicy() {
        InsuranceExpireRemindActivity a = open(InsuranceExpireRemindActivity.class);
        check(a, "请选择购车日期及上次购买保险日期！");
        pickDate(a, R.id.date_of_bought_car, day(-1, 0, 0));
        check(a, "请选择上次购买保险日期！");
        pickDate(a, R.id.last_time_insurance_date, day(-2, 0, 0));
        // A policy dated before the purchase is rejected.
        check(a, "保险日期不能早于购车日期");
        Calendar insured = day(0, -2, 0);
        pickDate(a, R.id.last_time_insurance_date, insured);
        ((CheckBox) a.findViewById(R.id.remember_my_info)).setChecked(true);
        // The expiry is one year after the last policy: two months ago plus a year is ten months
        // from today.
        insured.add(Calendar.YEAR, 1);
        assertTrue(submit(a).contains("您的保险将在" + ymd(insured) + "日到期"));
        // The store keeps the picked policy date, not the computed expiry.
        assertEquals(ymd(day(0, -2, 0)), SPUtils.get(MOBILE, a, "USER_LAST_INSURANCE", ""));
    }

    @Test
    public void maintenanceIsDueSixMonthsAfterTheLastOne() {
        MaintainRemindActivity a = open(MaintainRemindActivity.class);
        check(a, "请选择购车日期和上次保养日期以及上次保养公里数！");
        pickDate(a, R.id.date_of_bought_car, day(0, -6, 0));
        pickDate(a, R.id.last_time_maintain_date, day(-1, 0, 0));
        // Once both dates are set, the mileage is the next field checked.
        check(a, "请输入上次保养公里数！");
        ((EditText) a.findViewById(R.id.last_time_insurance_mileage)).setText("5000");
        // The maintenance picked a year ago predates the purchase six months ago, so the ordering
        // check fires.
        check(a, "您输入的上次保养日期应在购车日期之后");
        Calendar kept = day(0, -1, 0);
        pickDate(a, R.id.last_time_maintain_date, kept);
        // A maintenance done a month ago makes the next one due five months from today.
        kept.add(Calendar.MONTH, 6);
        assertTrue(submit(a).contains("您的爱车将在" + ymd(kept) + "进行下一次保养"));

    }

    @Test
    public void aReplacedLoginLeadsBackToLogin() {
        CarCheckRemindActivity a = open(CarCheckRemindActivity.class);
        pickFromPopup(a, R.id.car_type, 2);
        pickDate(a, R.id.date_of_bought_car, day(-3, 0, 0));
        // Replacing the token makes the next request answer as a login taken over elsewhere.
        backend.newToken(user);
        submit(a);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(CarCheckRemindActivity.class.getName(), login.getStringExtra("intent_activity"));
        assertTrue(a.isFinishing());
    }
}
