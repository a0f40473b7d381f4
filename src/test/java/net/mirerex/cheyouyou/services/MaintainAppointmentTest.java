/*
 * Tests maintenance booking across three screens: the form, the shop picker with its list and map,
 * and the records screen with its maintenance and oil-change tabs. All of it runs against the test
 * backend and one logged-in user. setUp clears that user's bookings and stores the current city
 * and coordinates in SharedPreferences, so shop distances and the city check have fixed inputs.
 * Screens opened from one another are built by hand from the recorded intents, and results are
 * passed back with receiveResult. records fills the server's booking list, and
 * refusedRefreshCloses, used by three tests, replaces the login token and checks that a refused
 * pull-to-refresh leaves the list at rest.
 */
package net.mirerex.cheyouyou.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.MaintainAppointmentActivity;
import net.mirerex.cheyouyou.activity.MaintainAppointmentRecordActivity;
import net.mirerex.cheyouyou.activity.SelectCarTypeBrandActivity;
import net.mirerex.cheyouyou.activity.SelectShopActivity;
import net.mirerex.cheyouyou.domain.MaintainAppointModel;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Call;
import backend.User;

/** Maintenance booking: a shop from the list or the map, the form's checks, submitUpKeeper, the records per tab. */
@RunWith(RobolectricTestRunner.class)
public class MaintainAppointmentTest {

    /**
     * The mobile number logged in for every test, which the form's phone check also accepts.
     */
    private static final String MOBILE = "13900000008";
    private Backend backend;
    private User user;

    @Before
    public void setUp() {
        backend = TestServer.backend();
        user = TestServer.loggedIn(MOBILE);
        // Cleared so each test starts from an empty booking list.
        synchronized (backend) {
            user.list("upkeep").clear();
        }
        // what the launcher stores from the location stand-in
        Context app = RuntimeEnvironment.getApplication();
        // The city must be 北京市 for the shop picker to offer its service;
        // outsideBeijingTheServiceIsNotOffered overwrites it.
        SPUtils.put(app, "current_city", "北京市");
        // Shop distances are measured from these coordinates, which decides which shop is listed
        // first.
        SPUtils.put(app, "current_latitude", "39.915");
        SPUtils.put(app, "current_longitude", "116.404");
    }

    private static Adapter rows(ListView list) {
        // The lists wrap their adapter with header and footer views, and the wrapped adapter
        // counts only records. It returns null until the screen has set an adapter, which the
        // waits check first.
        return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Searches the activity's whole window.
        return text(a.getWindow().getDecorView(), id);
    }

    private static SelectShopActivity openShops(MaintainAppointmentActivity form) {
        form.findViewById(R.id.rl_choose_shop).performClick();
        // The shop screen is built from the intent the form started, since Robolectric does not
        // launch it on its own.
        Intent toShop = shadowOf(form).getNextStartedActivity();
        SelectShopActivity s = Robolectric.buildActivity(SelectShopActivity.class, toShop).setup().get();
        final ListView list = s.findViewById(R.id.shop_list);
        // Shops load asynchronously, so this waits until at least one row is in the adapter.
        TestServer.waitFor(() -> rows(list) != null && rows(list).getCount() > 0);
        return s;
    }

    private static void check(Activity a, String toast) {
        // Submits and reads the latest toast. Each missing or wrong field gives its own message,
        // and they are checked one at a time in the form's order.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void pickArrival(MaintainAppointmentActivity a, Calendar day, int hour, int minute) {
        a.findViewById(R.id.ll_choose_date).performClick();
        // The date and time pickers share one dialog, and the positive button applies both.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                day.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) d.findViewById(R.id.time_picker)).setCurrentHour(hour);
        ((TimePicker) d.findViewById(R.id.time_picker)).setCurrentMinute(minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs work the click posted to the main looper, so the form's date field is updated
        // before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOilChangeIsBookedAtTheNearestShopAndListedUnderItsTab() {
        MaintainAppointmentActivity form = Robolectric.setupActivity(MaintainAppointmentActivity.class);
        check(form, "请选择店铺");

        SelectShopActivity s = openShops(form);
        ListView list = s.findViewById(R.id.shop_list);
        // Five shops, sorted nearest first.
        assertEquals(5, rows(list).getCount());
        View nearest = rows(list).getView(0, null, list);
        assertEquals("优优汽车保养(西单店)", text(nearest, R.id.tv_shop_name)); // 2.6 km from 天安门
        assertEquals("2.6公里", text(nearest, R.id.shop_loaction));
        nearest.findViewById(R.id.select_this_shop).performClick();
        assertTrue(s.isFinishing());
        // Picking a shop finishes the picker with result code 1, not RESULT_OK. The test hands
        // that result to the form itself.
        assertEquals(1, shadowOf(s).getResultCode());
        shadowOf(form).receiveResult(new Intent(form, SelectShopActivity.class), 1, shadowOf(s).getResultIntent());
        assertEquals("优优汽车保养(西单店)", text(form, R.id.tv_choose_shop));

        check(form, "请填写到店时间");
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A time yesterday is refused with a toast, and the date field stays empty.
        pickArrival(form, yesterday, 9, 5);
        assertEquals("预约时间不能是过去时间", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(form, R.id.tv_choose_date));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        pickArrival(form, tomorrow, 9, 5);
        // The field shows the date as yyyy-MM-dd and a zero-padded time, so 9:05 becomes 09:05.
        String arrival = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 09:05";
        assertEquals(arrival, text(form, R.id.tv_choose_date));

        check(form, "请填写公里数");
        ((EditText) form.findViewById(R.id.input_miles)).setText("0");
        assertEquals("请输入合理公里数", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.input_miles)).setText(""); // the "0" is deleted first
        ((EditText) form.findViewById(R.id.input_miles)).setText("12000");
        check(form, "请填写用户名");
        ((EditText) form.findViewById(R.id.input_username)).setText("张三");
        check(form, "请填写车牌号");
        ((EditText) form.findViewById(R.id.input_car_number)).setText("京A12345");
        check(form, "请填写手机号码");
        ((EditText) form.findViewById(R.id.input_phone_number)).setText("12345");
        // A five-digit number is rejected as invalid.
        check(form, "无效的手机号码");
        ((EditText) form.findViewById(R.id.input_phone_number)).setText(MOBILE);
        check(form, "请选择车型");

        form.findViewById(R.id.ll_choose_car_type).performClick();
        Intent toCar = shadowOf(form).getNextStartedActivity();
        assertEquals(SelectCarTypeBrandActivity.class.getName(), toCar.getComponent().getClassName());
        // The car-type result carries the brand as a string and the model as a PaiLiangInfo.
        PaiLiangInfo sagitar = new PaiLiangInfo(); // what the car-type screens return for 大众 速腾 1.6L
        sagitar.setId("4011");
        sagitar.setName("速腾");
        sagitar.setPailiang("1.6L");
        shadowOf(form).receiveResult(toCar, Activity.RESULT_OK,
                new Intent().putExtra("car_brand", "大众").putExtra("pailiang_info", sagitar));
        // Shown as brand, name and pailiang joined by " - ".
        assertEquals("大众 - 速腾 - 1.6L", text(form, R.id.tv_choose_car_type));

        // Switches the booking from maintenance to oil change.
        form.findViewById(R.id.apponit_change).performClick();
        form.findViewById(R.id.btn_submit).performClick();
        TestServer.waitFor(() -> "信息提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // After success the form is reset: the shop is cleared and the maintenance option is
        // checked again.
        assertEquals("", text(form, R.id.tv_choose_shop));
        assertTrue(((RadioButton) form.findViewById(R.id.maintain_appoint)).isChecked());
        JSONObject booked = user.list("upkeep").get(0);
        // The oil-change booking is stored with status "2", and its arrival time in the same form
        // the field showed.
        assertEquals("2", booked.optString("status"));
        assertEquals(arrival, booked.optString("ARRVICE_TIME"));

        // the records: nothing under maintenance, the oil change under its own tab
        form.findViewById(R.id.title_right_text).performClick();
        MaintainAppointmentRecordActivity records = Robolectric.buildActivity(MaintainAppointmentRecordActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        // The records screen opens on the maintenance tab, which is empty here. no_record is
        // checked for null first, since the wait may start before that view exists.
        TestServer.waitFor(() -> records.findViewById(R.id.no_record) != null
                && records.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
        records.findViewById(R.id.appointment_change).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final ListView changes = records.findViewById(R.id.appointment_change_list);
        // Only this test's booking shows under the oil-change tab.
        TestServer.waitFor(() -> rows(changes) != null && rows(changes).getCount() == 1);
        View row = rows(changes).getView(0, null, changes);
        assertEquals("优优汽车保养(西单店)", text(row, R.id.shop_name));
        assertEquals("12000公里", text(row, R.id.miles));
        // A new booking shows as 未处理.
        assertEquals("未处理", text(row, R.id.status_text));
    }

    /** n records of one tab (status "1" maintenance, "2" oil change) kept by the server. */
    private void records(String status, int n) {
        synchronized (backend) {
            for (int i = 0; i < n; i++) {
                // STATUS cycles from 0 to 4 with i % 5, so rows 3 and 4 hold STATUS 3 and 4. KM
                // grows by 1000 per record.
                user.list("upkeep").add(Call.json("status", status, "ARRVICE_TIME", "2026-01-" + (10 + i) + " 10:00",
                        "ADD_TIME", "2026-01-01 08:00", "U_COMPANY_NAME", "优优汽车保养(国贸店)",
                        "STATUS", String.valueOf(i % 5), "KM", String.valueOf(1000 * i)));
            }
        }
    }

    private static String footer(ListView list) {
        // The last position of the full adapter is the footer, a TextView whose text shows the
        // paging state.
        return ((TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getText().toString();
    }

    /** A pull to refresh that the server refuses (logged in elsewhere) closes its header again. */
    private void refusedRefreshCloses(Activity a) {
        // From here on, the screen's stored token is refused.
        backend.newToken(user);
        Dialog before = ShadowDialog.getLatestDialog();
        ((PtrFrameLayout) a.findViewById(R.id.load_more_list_view_ptr_frame)).autoRefresh(true);
        // The new dialog shows that the refusal has arrived.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        // Two seconds of looper time let the header's closing movement run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A translation of 0 means the list sits at rest with the header closed.
        assertEquals(0f, a.findViewById(R.id.load_more_list_view_container).getTranslationY(), 0f);
    }

    @Test
    public void aRefusedRecordPageOffersARetryAndARefusedRefreshCloses() {
        records("1", 12);
        MaintainAppointmentRecordActivity records = Robolectric.setupActivity(MaintainAppointmentRecordActivity.class);
        final ListView list = records.findViewById(R.id.maintain_appointment_list);
        // The first page holds 10 of the 12.
        TestServer.waitFor(() -> rows(list) != null && rows(list).getCount() == 10);
        backend.newToken(user);
        list.setSelection(list.getCount() - 1);
        // The refused next-page request leaves a footer made of Call.RELOGIN's text followed by a
        // tap-to-retry note.
        TestServer.waitFor(() -> (Call.RELOGIN + "，点击重试").equals(footer(list)));
        refusedRefreshCloses(records);
    }

    @Test
    public void anEmptyChangeRecordPageEndsTheListAndARefusedRefreshCloses() {
        // Eleven oil-change bookings: one page of 10 and one left over.
        records("2", 11);
        MaintainAppointmentRecordActivity records = Robolectric.setupActivity(MaintainAppointmentRecordActivity.class);
        records.findViewById(R.id.appointment_change).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = records.findViewById(R.id.appointment_change_list);
        TestServer.waitFor(() -> rows(list) != null && rows(list).getCount() == 10);
        synchronized (backend) {
            // Removing one leaves exactly 10, so the page after the first comes back empty and the
            // footer says all are loaded.
            user.list("upkeep").remove(0); // gone before the second page is asked for
        }
        list.setSelection(list.getCount() - 1);
        TestServer.waitFor(() -> "已全部加载".equals(footer(list)));
        refusedRefreshCloses(records);
    }

    @Test
    public void eachRecordTabPagesItsOwnRecords() {
        records("1", 12);
        MaintainAppointmentRecordActivity records = Robolectric.setupActivity(MaintainAppointmentRecordActivity.class);
        final ListView list = records.findViewById(R.id.maintain_appointment_list);
        TestServer.waitFor(() -> rows(list) != null && rows(list).getCount() == 10);
        // STATUS 3 and 4 from records show as 已到店 and 已取消.
        assertEquals("已到店", text(rows(list).getView(3, null, list), R.id.status_text));
        assertEquals("已取消", text(rows(list).getView(4, null, list), R.id.status_text));
        list.setSelection(list.getCount() - 1); // scrolled to the end: the next page
        // The second page adds the last two.
        TestServer.waitFor(() -> rows(list).getCount() == 12);

        records.findViewById(R.id.appointment_change).performClick();
        // The oil-change tab shows no records, since every booking here is a maintenance one.
        TestServer.waitFor(() -> records.findViewById(R.id.no_record) != null
                && records.findViewById(R.id.no_record).getVisibility() == View.VISIBLE);
        assertTrue(records.findViewById(R.id.appointment_change_list) != null);
    }

    @Test
    public void aReplacedLoginEndsTheRecordsScreen() {
        // Replacing the token before the screen opens makes its first request refused.
        backend.newToken(user);
        MaintainAppointmentRecordActivity records = Robolectric.setupActivity(MaintainAppointmentRecordActivity.class);
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.remind_content) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button click run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(records).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Confirming opens the login screen and closes the records screen.
        assertTrue(records.isFinishing());
    }

    @Test
    public void aShopCanBePickedOnTheMap() {
        // standing at 优优汽车保养(望京店): the map centres on it
        System.setProperty("location.lat", "39.9967");
        System.setProperty("location.lng", "116.4710");
        try {
            MaintainAppointmentActivity form = Robolectric.setupActivity(MaintainAppointmentActivity.class);
            SelectShopActivity s = openShops(form);
            // title_right_btn switches between the list and the map.
            s.findViewById(R.id.title_right_btn).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View map = s.findViewById(R.id.map_view);
            assertEquals(View.VISIBLE, s.findViewById(R.id.map).getVisibility());
            // A tap four pixels above the map's centre, which must hit the marker of the shop the
            // map is centred on.
            float x = map.getWidth() / 2f, y = map.getHeight() / 2f - 4;
            long t = SystemClock.uptimeMillis();
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The tap opens a window for that shop inside the map view, holding the select button
            // and the shop name.
            View window = map.findViewById(R.id.select_this_shop);
            assertEquals("优优汽车保养(望京店)", text((View) window.getParent(), R.id.shop_name));
            window.performClick();
            // The chosen shop comes back as a serializable MaintainAppointModel under shop_info.
            MaintainAppointModel shop = (MaintainAppointModel) shadowOf(s).getResultIntent().getSerializableExtra("shop_info");
            assertEquals("优优汽车保养(望京店)", shop.getU_COMPANY_NAME());

            s.findViewById(R.id.title_right_btn).performClick(); // back to the list
            assertEquals(View.VISIBLE, s.findViewById(R.id.load_more_list_view_ptr_frame).getVisibility());
        } finally {
            System.clearProperty("location.lat");
            System.clearProperty("location.lng");
        }
    }

    @Test
    public void theMapOpensBeforeTheShopsArriveAndARefusedRefreshCloses() {
        // Started on its own, not from the form.
        SelectShopActivity s = Robolectric.setupActivity(SelectShopActivity.class);
        // The map is opened before the shop list has arrived, and it must still show once the
        // shops load.
        s.findViewById(R.id.title_right_btn).performClick();
        final ListView list = s.findViewById(R.id.shop_list);
        TestServer.waitFor(() -> rows(list) != null && rows(list).getCount() > 0);
        assertEquals(View.VISIBLE, s.findViewById(R.id.map).getVisibility());
        refusedRefreshCloses(s);
    }

    @Test
    public void outsideBeijingTheServiceIsNotOffered() {
        // Outside 北京市, the picker shows a notice as soon as it opens.
        SPUtils.put(RuntimeEnvironment.getApplication(), "current_city", "上海市");
        SelectShopActivity s = Robolectric.setupActivity(SelectShopActivity.class);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("亲,您所在的地区暂不支持该服务", text(d.getWindow().getDecorView(), R.id.remind_content));
        // Confirming the notice closes the picker.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.isFinishing());
    }
}
