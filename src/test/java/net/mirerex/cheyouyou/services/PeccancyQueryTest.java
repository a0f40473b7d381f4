/*
 * Exercises the violation-query form and its result screen against the test backend. Before every
 * test the city list's download address is set through the wzcx.url system property. open() waits
 * until the downloaded province list is cached to a file and a timestamp is stored, because the
 * city dialog and each city's rules on engine and frame lengths come from that list. Tests pick a
 * city on the province and city wheels, fill the form and submit. The started intent carries
 * encrypted params, which sent() decrypts so the fields actually sent can be checked. Remembered
 * fields are read back from the store kept per mobile. One test swaps a backend handler through
 * reflection and then restores it.
 */
package net.mirerex.cheyouyou.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.PeccancyQueryActivity;
import net.mirerex.cheyouyou.activity.PeccancyQueryResultActivity;
import net.mirerex.cheyouyou.utils.FileUtils;
import net.mirerex.cheyouyou.utils.JsonUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.User;

/** Violation query: the city list, the wheels, the form's checks, remembering, the result list. */
@RunWith(RobolectricTestRunner.class)
public class PeccancyQueryTest {

    /**
     * The logged-in mobile also keys the per-user preferences read in the assertions.
     */
    private static final String MOBILE = "13900000004";
    private Backend backend;
    private User user;

    @Before
    public void setUp() {
        backend = TestServer.backend();
        // setUp sets this property again before every test, so a test that points it at a failing
        // address does not affect the next one.
        System.setProperty("wzcx.url", backend.base() + "/data/wzcx.json");
        user = TestServer.loggedIn(MOBILE);
    }

    private PeccancyQueryActivity open() {
        PeccancyQueryActivity a = Robolectric.setupActivity(PeccancyQueryActivity.class);
        final File cache = new File(UIUtils.getContext().getCacheDir(), "china_province.json");
        // The screen is ready only when the cache file has content and the time info key is
        // non-empty; picking a city before then would find no wheels.
        TestServer.waitFor(() -> cache.length() > 0 && !"".equals(SPUtils.get(a, "wzcx_time_info", "")));
        return a;
    }

    /** Turns the province and city wheels of the city dialog and confirms. */
    private void pickCity(PeccancyQueryActivity a, int province, int city) {
        a.findViewById(R.id.area_info).performClick();
        // The area row opens an AlertDialog holding the two wheels. Setting their current items
        // directly stands in for scrolling them.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.id_province)).setCurrentItem(province);
        ((WheelView) d.findViewById(R.id.id_city)).setCurrentItem(city);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the confirm handler update the form's city fields before the caller reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        // Looks up through the decor view so that one text helper serves both activities and
        // adapter rows.
        return text(a.getWindow().getDecorView(), id);
    }

    private static void type(PeccancyQueryActivity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private PeccancyQueryResultActivity submit(PeccancyQueryActivity a) {
        a.findViewById(R.id.btn_submit).performClick();
        // Submit must start the result activity. Building that activity from the captured intent
        // carries the query params across.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PeccancyQueryResultActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PeccancyQueryResultActivity.class, next).setup().get();
    }

    @Test
    public void queryListsTheViolationsOfTheCarAndRemembersIt() {
        PeccancyQueryActivity a = open();
        pickCity(a, 0, 0);
        assertEquals("北京", text(a, R.id.province_city));
        assertEquals("京", text(a, R.id.province_code));
        // 北京 asks for no frame number, so that field is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.frame_number).getVisibility());
        type(a, R.id.input_car_number, "A12345");
        type(a, R.id.input_engine_number, "XYZEN123456"); // 北京 sends the last 6: 123456
        ((CheckBox) a.findViewById(R.id.remember_my_info)).setChecked(true);

        PeccancyQueryResultActivity r = submit(a);
        final ListView list = r.findViewById(R.id.lv_peccancy);
        TestServer.waitFor(() -> list.getAdapter() != null);
        // The backend holds two violations for 京A12345.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Each row splits the violation time into a date view and a time view.
        assertEquals("2026-03-02", text(row, R.id.tv_item_ymd));
        assertEquals("08:15:00", text(row, R.id.tv_item_hms));
        assertEquals("闯红灯", text(row, R.id.tv_item_peccancy_content));
        assertEquals("200", text(row, R.id.tv_item_fine));
        // The progress bar is hidden once the list has loaded.
        assertEquals(View.GONE, r.findViewById(R.id.progress_bar).getVisibility());

        // With remember checked, submit stores the plate, the city's engine length and its O_NAME
        // under the mobile.
        assertEquals("A12345", SPUtils.get(MOBILE, a, "USER_CAR_NUM", ""));
        assertEquals("6", SPUtils.get(MOBILE, a, "EGN_LEN", ""));
        assertEquals("beijing", SPUtils.get(MOBILE, a, "O_NAME", ""));

        // next launch: the form comes back from the per-mobile store and the list from the cache,
        // even with the list's address unreachable
        System.setProperty("wzcx.url", "http://127.0.0.1:9/data/wzcx.json");
        // setupActivity is used directly instead of open(), because the list download is expected
        // to fail. The form fields and the cached list must still come back.
        PeccancyQueryActivity again = Robolectric.setupActivity(PeccancyQueryActivity.class);
        assertEquals("A12345", text(again, R.id.input_car_number));
        assertEquals("XYZEN123456", text(again, R.id.input_engine_number));
        assertTrue(((CheckBox) again.findViewById(R.id.remember_my_info)).isChecked());
        // Picking 深圳 (province 3, city 1) still works, which shows the wheels were filled from the
        // cached list.
        pickCity(again, 3, 1);
        assertEquals("深圳", text(again, R.id.province_city));

        // unchecking forgets the car
        ((CheckBox) again.findViewById(R.id.remember_my_info)).setChecked(false);
        // 深圳 requires a frame number, so one is filled in to let the submit pass its checks. With
        // remember unchecked, that submit then clears the stored plate.
        type(again, R.id.frame_number, "LSV1234567890ABCD");
        again.findViewById(R.id.btn_submit).performClick();
        assertEquals("", SPUtils.get(MOBILE, again, "USER_CAR_NUM", ""));
    }

    @Test
    public void theCityDecidesWhichNumbersAreAskedAndHowManyAreSent() {
        PeccancyQueryActivity a = open();
        pickCity(a, 3, 1); // 广东 深圳: engine 6 and frame 6
        assertEquals("广东", text(a, R.id.province));
        assertEquals("粤", text(a, R.id.province_code));
        assertEquals(View.VISIBLE, a.findViewById(R.id.input_engine_number).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.frame_number).getVisibility());

        // The checks run in order: plate, then engine, then frame. Each missing field stops the
        // submit at its own toast.
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.input_car_number, "B88888");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入发动机号", ShadowToast.getTextOfLatestToast());
        type(a, R.id.input_engine_number, "EN888888");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入车架号", ShadowToast.getTextOfLatestToast());
        // None of those incomplete submits started the result activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        // a frame number shorter than the city's length is warned about and not sent
        type(a, R.id.frame_number, "ABCD");
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入正确的车架号", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        pickCity(a, 3, 0); // 广州: frame only
        assertEquals(View.GONE, a.findViewById(R.id.input_engine_number).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.frame_number).getVisibility());
        type(a, R.id.frame_number, "LFV2222222222ABCD");
        // 广州 asks for no engine number, so the frame alone is enough for the submit to go through.
        final PeccancyQueryResultActivity none = submit(a);
        TestServer.waitFor(() -> none.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // 粤B88888 is a Shenzhen car with one violation; Guangzhou checks only the frame's last 6
        assertEquals(1, ((ListView) none.findViewById(R.id.lv_peccancy)).getAdapter().getCount());
    }

    /**
     * Submits the form and decrypts the params extra, returning its body object. If the form
     * refuses to submit there is no started intent and this throws.
     */
    private static JSONObject sent(PeccancyQueryActivity a) throws Exception {
        a.findViewById(R.id.btn_submit).performClick();
        String params = shadowOf(a).getNextStartedActivity().getStringExtra("params");
        return JsonUtils.deEncryptJson(params).getJSONObject("body");
    }

    /** A remembered car keeps its city when the list is downloaded again; a newly picked city brings its own lengths. */
    @Test
    public void theRememberedCarKeepsItsCityAndANewCityItsLengths() throws Exception {
        PeccancyQueryActivity a = open();
        pickCity(a, 3, 1); // 深圳: engine 6, frame 6
        type(a, R.id.input_car_number, "B88888");
        type(a, R.id.input_engine_number, "EN888888");
        type(a, R.id.frame_number, "LFV2222222222ABCD");
        ((CheckBox) a.findViewById(R.id.remember_my_info)).setChecked(true);
        // The city is sent as the city's O_NAME.
        assertEquals("shenzhen", sent(a).getString("city"));

        // Deleting the cached list makes the next open() download it again, after the remembered
        // form has already been restored.
        new File(UIUtils.getContext().getCacheDir(), "china_province.json").delete();
        PeccancyQueryActivity again = open(); // the list is downloaded after the form is restored
        // The restored city survives the fresh download, both as shown and as sent.
        assertEquals("深圳", text(again, R.id.province_city));
        assertEquals("shenzhen", sent(again).getString("city"));

        pickCity(again, 4, 1); // 宁波: the engine's last 4, no frame
        JSONObject params = sent(again);
        assertEquals("ningbo", params.getString("city"));
        // 宁波 sends the engine's last 4 characters, so EN888888 becomes 8888.
        assertEquals("8888", params.getString("enum"));
        // The stored rules follow the newly picked city: EGN_LEN becomes 4 and IS_FRM becomes 0.
        assertEquals("4", SPUtils.get(MOBILE, again, "EGN_LEN", ""));
        assertEquals("0", SPUtils.get(MOBILE, again, "IS_FRM", ""));
    }

    /** Turning the wheels and closing the dialog without 确定 leaves the shown city the one queried. */
    @Test
    public void aCancelledCityDialogChangesNothing() throws Exception {
        PeccancyQueryActivity a = open();
        a.findViewById(R.id.area_info).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.id_province)).setCurrentItem(4);
        ((WheelView) d.findViewById(R.id.id_city)).setCurrentItem(1); // 宁波 would send the engine's last 4
        // Cancelling instead of confirming must discard the turned wheels.
        d.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        type(a, R.id.input_car_number, "A12345");
        type(a, R.id.input_engine_number, "EN123456");
        type(a, R.id.frame_number, "LSV1234567890ABCD");
        JSONObject params = sent(a);
        // The screen keeps the default 北京, which sends the last 6 characters, so EN123456 becomes
        // 123456.
        assertEquals("beijing", params.getString("city"));
        assertEquals("123456", params.getString("enum"));
    }

    /** Without the city list (download failed), or with a province that has no cities, nothing crashes. */
    @Test
    public void aMissingOrThinCityListNeitherCrashesNorSends() {
        // Points the download at an address the test expects to fail, so no city list is ever
        // loaded.
        System.setProperty("wzcx.url", "http://127.0.0.1:9/data/wzcx.json");
        PeccancyQueryActivity a = Robolectric.setupActivity(PeccancyQueryActivity.class);
        TestServer.waitFor(() -> ShadowToast.showedToast("网络不给力，请检查网络"));
        a.findViewById(R.id.area_info).performClick();
        // Without a list, the city dialog has no province wheel.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.id_province));
        type(a, R.id.input_car_number, "A12345");
        type(a, R.id.input_engine_number, "EN123456");
        type(a, R.id.frame_number, "LSV1234567890ABCD");
        // Resetting the toasts ensures that the next assertion sees only the toast raised by the
        // submit.
        ShadowToast.reset();
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("网络不给力，请检查网络", ShadowToast.getTextOfLatestToast());
        // The submit is refused with the network toast and starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Writes a two-province cache whose second province, 新疆, has no cities.
        FileUtils.save2file("[{\"NAME\":\"北京\",\"N_NAME\":\"京\",\"children\":[{\"NAME\":\"北京\",\"O_NAME\":"
                + "\"beijing\",\"IS_AGN\":\"1\",\"EGN_LEN\":\"6\",\"IS_FRM\":\"0\",\"FRM_LEN\":\"0\"}]},"
                + "{\"NAME\":\"新疆\",\"N_NAME\":\"新\",\"children\":[]}]",
                new File(UIUtils.getContext().getCacheDir(), "china_province.json"));
        PeccancyQueryActivity thin = Robolectric.setupActivity(PeccancyQueryActivity.class);
        // Picks city 0 on an empty city wheel, which must not crash.
        pickCity(thin, 1, 0);
        assertEquals("新疆", text(thin, R.id.province));
        // The province is set while the city text stays empty.
        assertEquals("", text(thin, R.id.province_city));
    }

    /** A query whose request fails (the server's address answers 503) stops the progress bar. */
    @Test
    public void aFailedQueryStopsTheProgressBar() throws Exception {
        // Reflection reaches the backend's private server and its private request handler, so the
        // original behaviour can be put back afterwards.
        Field f = Backend.class.getDeclaredField("server");
        f.setAccessible(true);
        HttpServer server = (HttpServer) f.get(backend);
        Method request = Backend.class.getDeclaredMethod("request", HttpExchange.class);
        request.setAccessible(true);
        server.removeContext("/api/request.php");
        // For the duration of the test, the query endpoint answers 503 with an empty body.
        server.createContext("/api/request.php", ex -> Backend.send(ex, 503, "text/plain", new byte[0]));
        try {
            // The result activity is built directly with a plain params extra, bypassing the form.
            PeccancyQueryResultActivity r = Robolectric.buildActivity(PeccancyQueryResultActivity.class,
                    new Intent().putExtra("params", "{\"city\":\"beijing\"}")).setup().get();
            TestServer.waitFor(() -> r.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
            // After a failure the list stays hidden as well.
            assertEquals(View.GONE, r.findViewById(R.id.lv_peccancy).getVisibility());
        } finally {
            server.removeContext("/api/request.php");
            // Reinstalls a handler that forwards to the private request method. Reflection errors
            // are wrapped in IOException because that is the only checked exception an HttpHandler
            // may throw.
            server.createContext("/api/request.php", ex -> {
                try {
                    request.invoke(backend, ex);
                } catch (ReflectiveOperationException e) {
                    throw new IOException(e);
                }
            });
        }
    }

    @Test
    public void aCleanCarShowsTheSmileAndAReplacedLoginTheDialog() {
        PeccancyQueryActivity a = open();
        pickCity(a, 0, 0);
        type(a, R.id.input_car_number, "B54321");
        type(a, R.id.input_engine_number, "EN654321");
        final PeccancyQueryResultActivity clean = submit(a);
        // For a car with no violations, the smile and the no-violations text are shown and the
        // list is hidden.
        TestServer.waitFor(() -> clean.findViewById(R.id.iv_smile).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, clean.findViewById(R.id.tv_no_peccancy).getVisibility());
        assertEquals(View.GONE, clean.findViewById(R.id.lv_peccancy).getVisibility());

        backend.newToken(user); // logged in on another device
        // Submitting the same form again now sends the token that has just been replaced.
        final PeccancyQueryResultActivity stale = submit(a);
        TestServer.waitFor(() -> stale.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The answer is a tip dialog with remind_content rather than a result list.
        assertNotNull(d.findViewById(R.id.remind_content));
        // The smile stays hidden when the query fails this way.
        assertEquals(View.GONE, stale.findViewById(R.id.iv_smile).getVisibility());
    }
}
