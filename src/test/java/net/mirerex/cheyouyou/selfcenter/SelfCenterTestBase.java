/*
 * Gives each test a new user, created on the shared test backend with a unique mobile number,
 * seeded by the subclass and then logged in on this device. Screens are started through `start`,
 * which keeps their controllers so `closeScreens` can pause, stop and destroy them after the test.
 * The static helpers read what a screen shows: view text, list rows without header and footer, the
 * latest alert, the resting offset of a refresh container and whether the relogin dialog is up.
 * `idle` and `restingOffset` advance the main looper, which asynchronous screen work needs before
 * checks can see it.
 */
package net.mirerex.cheyouyou.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.mirerex.cheyouyou.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import backend.User;

/** A fresh user logged in on this device for each test; small readers of what a screen shows. */
@RunWith(RobolectricTestRunner.class)
public abstract class SelfCenterTestBase {

    /**
     * Comes from `TestServer` and may be shared with other tests; `user` is new for each test.
     */
    protected Backend backend;
    protected User user;
    /**
     * Every screen started in a test, kept so that all of them can be torn down afterwards.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void logIn() {
        backend = TestServer.backend();
        String mobile;
        // The user count sets the next number, so reading it and creating the user are done under
        // one lock, keeping the number unique.
        synchronized (backend) {
            // "139" plus the count + 1 padded to 8 digits: with 5 users the new mobile is
            // "13900000006".
            mobile = String.format("139%08d", backend.users.size() + 1);
            user = backend.createUser(mobile);
        }
        // Seeding comes before the login, so the records exist before any screen asks for them.
        seed(user);
        TestServer.loggedIn(mobile);
    }

    /** Screens end with the test, so their event handlers stop listening. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : screens) {
            // Moves each screen through pause, stop and destroy in the order Android would.
            c.pause().stop().destroy();
        }
    }

    protected <T extends Activity> T start(Class<T> screen) {
        return start(screen, null);
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // `setup` creates, starts and resumes the activity; a null intent is passed on unchanged.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Server records the user has before logging in (a test class may override). */
    protected void seed(User u) {
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Rows of a list screen's own adapter (without the spacer header and load-more footer). */
    static int rows(ListView list) {
        ListAdapter a = list.getAdapter();
        // List screens wrap their adapter to add a header and footer; the wrapped adapter's count
        // is the data rows alone.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter().getCount() : a.getCount();
    }

    static AlertDialog latestAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog is not an `AlertDialog`; a `DatePickerDialog` is
        // one, so the date tests can cast the result.
        return d instanceof AlertDialog ? (AlertDialog) d : null;
    }

    static void idle() {
        // Runs only what is already queued on the main looper; delayed work needs the clock to
        // move, as in `restingOffset`.
        ShadowLooper.idleMainLooper();
    }

    /** Opens a row's date picker as a Material theme shows it: in calendar mode, with no calendar view. */
    static DatePickerDialog calendarModePicker(Activity a, int row) {
        // The theme is set before the click so the dialog is built with it.
        a.setTheme(android.R.style.Theme_DeviceDefault_Light);
        a.findViewById(row).performClick();
        DatePickerDialog d = (DatePickerDialog) latestAlert();
        // Fails at once if the picker opened in any other mode, so the test can't pass on the
        // wrong picker.
        assertEquals(DatePicker.MODE_CALENDAR, d.getDatePicker().getMode());
        return d;
    }

    /** Where the pull-to-refresh content rests once a closing header has had time to go (0: at the top). */
    static float restingOffset(View content) {
        // Moves the main looper's clock on two seconds so any closing animation ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return content.getTranslationY();
    }

    /** The relogin dialog of DialogUtils (a 417 reply). */
    static boolean reloginShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null ? null : (TextView) d.findViewById(net.mirerex.cheyouyou.R.id.remind_content);
        // The dialog must be showing as well as latest, and its message must contain "被迫下线".
        return d != null && d.isShowing() && t != null && t.getText().toString().contains("被迫下线");
    }
}
