/*
 * Tests the home tab inside MainActivity: the ad banner, the product cards, the people count, the
 * user's U-coins and spending, check-in and the shortcut buttons. Each test resets process-wide
 * statics through Screens.freshProcess, builds the main screen, and reads the home page through
 * the fragment's static instance. Login state comes from TestServer, while locally stored values
 * go through SPUtils. Every screen a click starts is taken from Robolectric's started-activity
 * queue by Screens.next.
 */
package net.mirerex.cheyouyou.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import backend.User;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.AdsActivity;
import net.mirerex.cheyouyou.activity.BuyGasolineActivity;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.RecommendMachineOilActivity;
import net.mirerex.cheyouyou.activity.ScanActivity;
import net.mirerex.cheyouyou.activity.selfcenter.CheckInRecordActivity;
import net.mirerex.cheyouyou.domain.AddsInfo;
import net.mirerex.cheyouyou.fragment.HomeFragment;
import net.mirerex.cheyouyou.utils.CalenderUtils;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.view.TransDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: the home tab: ads, product cards, people counts, the user's figures, check-in, shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The application context, used for SharedPreferences reads and writes through SPUtils.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test before clickAd runs, because the banner pages and the started-activity
     * queue both belong to this activity.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Screens.freshProcess();
    }

    private View home(int id) {
        // Reads through HomeFragment's static instance, so it only works after a MainActivity has
        // been set up in this test.
        return HomeFragment.homeFragmentInstance.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) home(id)).getText().toString();
    }

    /** Clicks the ad at this index of the banner and returns the screen it opens. */
    private Intent clickAd(int index) {
        ViewPager pager = (ViewPager) home(R.id.viewpager_activity);
        ((View) pager.getAdapter().instantiateItem(new FrameLayout(main), index)).performClick();
        return Screens.next(main);
    }

    @Test
    public void adsOpenTheirPageByTypeAndLogIn() {
        main = Screens.main();
        assertEquals(View.VISIBLE, home(R.id.viewpager_container).getVisibility());
        assertEquals(View.GONE, home(R.id.progress_bar).getVisibility());
        // The three dots show that the banner holds three ads, which is why index 3 comes back to
        // ad 0.
        assertEquals(3, ((LinearLayout) home(R.id.dot_wraper)).getChildCount());

        Intent ad = clickAd(0);
        assertEquals(AdsActivity.class.getName(), ad.getComponent().getClassName());
        AddsInfo info = (AddsInfo) ad.getSerializableExtra("adds_info");
        assertEquals("加油立减活动", info.getTitle());
        // ads that need a log-in ask for it first
        Intent login = clickAd(1);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("", login.getStringExtra("intent_activity"));

        // The same ad index, once logged in, opens its own screen instead of login.
        TestServer.loggedIn("13800008301");
        assertEquals(CheckInRecordActivity.class.getName(), clickAd(1).getComponent().getClassName());
        assertEquals(BuyGasolineActivity.class.getName(), clickAd(2).getComponent().getClassName());
        // the endless banner comes round to the first ad again
        assertEquals(AdsActivity.class.getName(), clickAd(3).getComponent().getClassName());

        // The AdsActivity is built from the exact Intent the ad produced, so its title and URL
        // come from the extra rather than from fixtures.
        AdsActivity page = Robolectric.buildActivity(AdsActivity.class, ad).setup().get();
        assertEquals("加油立减活动", ((TextView) page.findViewById(R.id.title_text)).getText().toString());
        assertEquals(info.getUrl(), org.robolectric.Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void cardsCountsAndTheUsersFigures() throws Exception {
        // The controller is kept so that pause and resume can run the home tab's refresh again
        // later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        Screens.settle();
        assertEquals("我要加油", text(R.id.gasoline_ad_title));
        assertEquals("最高享9.5折", text(R.id.discount_info));
        assertEquals("我要购机油", text(R.id.buy_machine_ad_title));
        assertEquals("假一赔十", text(R.id.buy_machine_promise_info));
        assertEquals("--个", text(R.id.my_ucoin_number));
        // Read before the new order so the test does not depend on how many orders other tests
        // left on the server.
        String before = text(R.id.gasoline_people_count);

        User u = TestServer.loggedIn("13800008302");
        synchronized (TestServer.backend()) {
            // An order added on the server for this user should raise the count by one after a
            // resume: "12人" becomes "13人".
            u.list("gasolineOrders").add(new JSONObject().put("ID", "1"));
        }
        // Spending is a locally stored value, shown with "元" appended.
        SPUtils.put(app, "money", "300");
        c.pause().resume();
        Screens.settle();
        assertEquals((Integer.parseInt(before.replace("人", "")) + 1) + "人", text(R.id.gasoline_people_count));
        assertEquals(u.uub + "个", text(R.id.my_ucoin_number));
        assertEquals("300元", text(R.id.my_consume_number));
        assertTrue(home(R.id.icon_check_in).isClickable());
    }

    @Test
    public void checkInAddsUCoinsAndOffersTheShare() {
        User u = TestServer.loggedIn("13800008303");
        main = Screens.main();
        // A logged-in check-in: afterwards the button stops taking clicks, today's date and the
        // server's U-coin total are stored locally, and the server records one sign-in.
        home(R.id.icon_check_in).performClick();
        Screens.settle();
        assertFalse(home(R.id.icon_check_in).isClickable());
        assertEquals(CalenderUtils.getToday(), SPUtils.get(app, "checked_day", ""));
        assertEquals(String.valueOf(u.uub), SPUtils.get(app, "uub", ""));
        assertEquals(u.uub + "个", text(R.id.my_ucoin_number));
        assertEquals(1, u.list("signs").size());
        // the check-in animation plays in a dialog of its own
        boolean played = false;
        // Several dialogs may be shown, so any of them being a TransDialog counts.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            played |= d instanceof TransDialog;
        }
        assertTrue(played);
        // the share dialog of job 6
        assertTrue((Boolean) SPUtils.get(app, "firstCheckInAndShare", false));
        // The share dialog is the latest one shown, and it reports the running total of sign-in
        // days.
        assertEquals("累计签到1天", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.total_registration)).getText().toString());
    }

    @Test
    public void checkInAnswers() {
        main = Screens.main();
        // With no one logged in, check-in goes to login.
        home(R.id.icon_check_in).performClick();
        Intent login = Screens.next(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // checked in today on another device
        User u = TestServer.loggedIn("13800008304");
        synchronized (TestServer.backend()) {
            // A sign-in for today recorded on the server makes the server refuse the next one.
            u.list("signs").add(backend.Call.json("S_TIME", CalenderUtils.getToday(), "UUB", 5));
        }
        // The tabs switch to service and back to home before each click, with the new login
        // already in place.
        main.findViewById(R.id.service).performClick();
        main.findViewById(R.id.home).performClick();
        home(R.id.icon_check_in).performClick();
        Screens.settle();
        assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
        // a check-in the server refused is not stored as done: the button stays to try again
        assertEquals("", SPUtils.get(app, "checked_day", ""));
        assertTrue(home(R.id.icon_check_in).isClickable());

        // logged in elsewhere since: the forced-offline dialog
        SPUtils.remove(app, "checked_day");
        // A new server token leaves the device's token stale, so the next check-in gets the
        // forced-offline answer.
        TestServer.backend().newToken(u);
        main.findViewById(R.id.service).performClick();
        main.findViewById(R.id.home).performClick();
        home(R.id.icon_check_in).performClick();
        Screens.settle();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.remind_content)).getText().toString().contains("被迫下线"));
        assertEquals("", SPUtils.get(app, "checked_day", ""));
        assertTrue(home(R.id.icon_check_in).isClickable());
    }

    @Test
    public void rulesDialogAndShortcuts() {
        main = Screens.main();
        // The rules open in an AlertDialog, and no new screen is started.
        home(R.id.about_uucoin).performClick();
        AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(rules.isShowing());

        // Logged out, scan and gasoline open login and name their target in "intent_activity",
        // while machine oil opens directly with no login.
        home(R.id.scan_code).performClick();
        assertEquals(ScanActivity.class.getName(), Screens.next(main).getStringExtra("intent_activity"));
        home(R.id.rl_gasoline).performClick();
        assertEquals(BuyGasolineActivity.class.getName(), Screens.next(main).getStringExtra("intent_activity"));
        home(R.id.rl_buy_machine_oil).performClick();
        assertEquals(RecommendMachineOilActivity.class.getName(), Screens.next(main).getComponent().getClassName());

        TestServer.loggedIn("13800008305");
        home(R.id.scan_code).performClick();
        assertEquals(ScanActivity.class.getName(), Screens.next(main).getComponent().getClassName());
        home(R.id.rl_gasoline).performClick();
        assertEquals(BuyGasolineActivity.class.getName(), Screens.next(main).getComponent().getClassName());
        // Each next() took one started screen off the queue, so null shows that the two logged-in
        // clicks started exactly two screens.
        assertNull(Screens.next(main));
    }
}
