/*
 * Helpers shared by the start-area tests. freshProcess clears the static state that would
 * otherwise carry from one test to the next: the tab fragments cached in FragmentFactory and the
 * share controller. Stored preferences are left as they are. main, mainScreen and follow build
 * MainActivity in different ways and then call settle, which gives asynchronous server replies and
 * the images they name time to arrive. next and texts read what a screen started and what it
 * shows.
 */
package net.mirerex.cheyouyou.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.fragment.FragmentFactory;
import net.mirerex.cheyouyou.utils.ShareUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What the start area's tests share: a fresh process state, the main screen, a screen's texts. */
public class Screens {

    /** Static state a new process would not have: the cached tab fragments and the share controller. */
    public static void freshProcess() throws Exception {
        // Called for its effect of getting the test backend first, before any screen is built.
        TestServer.backend();
        // mFragments is a private static, so it is cleared by reflection; without this a new
        // MainActivity would reuse fragments bound to an earlier activity.
        Field f = FragmentFactory.class.getDeclaredField("mFragments");
        f.setAccessible(true);
        f.set(null, null);
        ShareUtils.mController = null;
    }

    /** The main screen of a new process, as the launcher opens it. */
    public static ActivityController<MainActivity> mainScreen() throws Exception {
        // The controller is returned rather than the activity, so callers can drive later
        // lifecycle steps; unlike main(), it does not settle.
        freshProcess();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** MainActivity set up, its first replies (ads, slogans, counts) in. */
    static MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return a;
    }

    /**
     * The main screen that an Intent for it reaches, as the platform delivers it: where the manifest
     * keeps one per task (singleTask), the main screen already there (stopped under the screens that
     * covered it) comes back and takes it; else a new one starts. Its replies are let in.
     */
    public static MainActivity follow(Intent intent, ActivityController<MainActivity> stopped) throws Exception {
        // The launch mode is read from the manifest for the Intent's target, so the test follows
        // whatever the manifest declares.
        int mode = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        // singleTask with an existing stopped screen runs restart, onNewIntent and resume on that
        // same instance; otherwise, or when stopped is null, a new screen is built from the
        // Intent.
        MainActivity a = stopped != null && mode == ActivityInfo.LAUNCH_SINGLE_TASK
                ? stopped.restart().newIntent(intent).resume().get()
                : Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return a;
    }

    /** The main screen shows its pages: the pager holds them, and the home page's texts are on screen. */
    public static void assertPagesShow(MainActivity main) {
        // Three children show that the pager has created all three pages.
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.main_container)).getChildCount());
        // The search walks the whole window's visible texts, so a home page present but off screen
        // would not count.
        assertTrue(texts(main.getWindow().getDecorView(), new StringBuilder()).toString().contains("我要加油"));
    }

    /** Lets pending replies and the images they name arrive. */
    static void settle() {
        // Each of the 15 rounds advances the main looper by 10 ms, then sleeps 40 ms of real time
        // so that work on other threads can post its results. That is 150 ms of looper time and
        // about 600 ms of waiting in all.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of returning with the replies only partly
                // in.
                throw new AssertionError(e);
            }
        }
        // Runs whatever was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Activity a) {
        // Pops the oldest screen the activity started, or null if none is left; each call consumes
        // one.
        return shadowOf(a).getNextStartedActivity();
    }

    /** The texts of the TextViews (buttons included) on screen, in layout order. */
    static StringBuilder texts(View v, StringBuilder out) {
        // Views that are not VISIBLE, or that have no on-screen area (clipped or scrolled away),
        // are skipped along with all their children.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
            return out;
        }
        // Button and other TextView subclasses pass this check; empty texts are left out, and each
        // text ends with a newline.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            // Depth-first in child order, which makes the output follow the layout order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }
}
