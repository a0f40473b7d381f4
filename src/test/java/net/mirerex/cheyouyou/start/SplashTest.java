/*
 * Runs the launcher under Robolectric with the main looper paused. launch() builds SplashActivity,
 * lets its background work settle and checks that nothing opens yet. It then advances the clock
 * two seconds and returns the screen the launcher moved to. The first test follows a first start
 * through the stored location, the guide and its last page. The second marks the start as a later
 * one, adds a newer version on the server, and checks the main screen's update dialog and its
 * download. The server's versions table is changed only inside try/finally, so other tests see it
 * unchanged.
 */
package net.mirerex.cheyouyou.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.io.File;
import java.time.Duration;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.GuideActivity;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.SplashActivity;
import net.mirerex.cheyouyou.adapter.GuidePagerAdapter;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Job 1: the launcher (location, update check, guide on the first start) and the guide. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Screens.freshProcess();
    }

    private Intent launch() {
        // setup() takes the activity through create, start and resume before the looper is
        // settled.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.settle();
        assertNull("nothing opens before the splash time", Screens.next(splash));
        // Moves the paused main looper two seconds ahead so the delayed move away from the splash
        // runs; by then the splash has finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        return Screens.next(splash);
    }

    @Test
    public void firstStartStoresThePlaceAndShowsTheGuideWhoseLastPageOpensMain() {
        Intent next = launch();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        // The first start stores the place as strings: the city name, then latitude and longitude
        // as decimal text.
        assertEquals("北京市", SPUtils.get(app, "current_city", ""));
        assertEquals("39.915", SPUtils.get(app, "current_latitude", ""));
        assertEquals("116.404", SPUtils.get(app, "current_longitude", ""));
        // this version is the latest: the update check leaves no update to show
        assertEquals("", SPUtils.get(app, "new_app_url", "x"));

        // The guide is built from the launcher's own intent; by now is_first_start is stored as
        // false, although it reads true when absent.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        assertFalse((Boolean) SPUtils.get(app, "is_first_start", true));
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.dot_wraper);
        // The dot row holds one dot per guide image.
        assertEquals(GuidePagerAdapter.IMG_IDS.length, dots.getChildCount());
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        int last = GuidePagerAdapter.IMG_IDS.length - 1;
        // Jumps to the last page without animation, so no scroll has to run.
        pager.setCurrentItem(last, false);

        // an earlier page leads nowhere; the last one opens the main screen
        View first = (View) pager.getAdapter().instantiateItem(new FrameLayout(guide), 0);
        // performClick returns false when a view has no click listener, so an earlier page reacts
        // to nothing.
        assertFalse(first.performClick());
        View lastPage = (View) pager.getAdapter().instantiateItem(new FrameLayout(guide), last);
        lastPage.performClick();
        assertEquals(MainActivity.class.getName(), Screens.next(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterStartOpensMainWhichOffersTheNewVersion() throws Exception {
        // Marks this as a later start, so the launcher opens the main screen instead of the guide.
        SPUtils.put(app, "is_first_start", false);
        // The row the update check reads: a higher version string, the download address in D_ICON
        // and the dialog text in D_DES.
        JSONObject v = new JSONObject().put("version", "v9.0.0").put("D_NAME", "车油优 v9.0.0")
                .put("D_ICON", TestServer.backend().base() + "/apk/CheYouYou-v9.0.0.apk")
                .put("D_PARENT_ID", "1").put("D_DES", "全新的加油体验");
        TestServer.backend().table("versions").add(v);
        Intent next;
        try {
            next = launch();
        } finally {
            TestServer.backend().table("versions").remove(v);
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Building the main screen from the launcher's intent shows the update dialog and removes
        // new_app_url from the store.
        Robolectric.buildActivity(MainActivity.class, next).setup();
        // shown once: the address is taken out of the store
        assertEquals("", SPUtils.get(app, "new_app_url", ""));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("全新的加油体验", ((android.widget.TextView) dialog.findViewById(R.id.content)).getText().toString());
        // a forced update can't be put off
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        // the download starts once, into the app's private folder, and that file is installed
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Makes external storage read as mounted, with 100000 blocks free, before the download is
        // started.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        View update = dialog.findViewById(R.id.btn_go_update);
        TestServer.backend().table("versions").add(v);
        try {
            update.performClick();
            // The second click, made while the first download runs, only shows the wait toast; the
            // download is not started again.
            update.performClick();
            assertEquals("正在下载,请稍等", ShadowToast.getTextOfLatestToast());
            // Waits until the download's thread starts the install screen; peek leaves that intent
            // queued for the read below.
            TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        } finally {
            TestServer.backend().table("versions").remove(v);
        }
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The install intent points at CheYouYou.apk in getFilesDir(), not at external storage.
        assertEquals(new File(app.getFilesDir(), "CheYouYou.apk").getPath(), install.getData().getPath());
    }
}
