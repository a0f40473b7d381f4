/*
 * Helpers for the account screens: typing into and clicking views by id, tapping list rows through
 * their adapters, waiting for toasts, reading stored preferences and moving the looper's clock.
 * Screens started with startActivity are not launched by Robolectric, so next() takes the recorded
 * intent and the tests build the target screen from it themselves. pickCar uses this to walk the
 * three car-picker screens and pass each result back by hand.
 */
package net.mirerex.cheyouyou.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import android.os.Looper;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.CarTypeBrandDetailActivity;
import net.mirerex.cheyouyou.activity.CarTypePaiLiangActivity;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.SelectCarTypeBrandActivity;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.UIUtils;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What the account tests share: typing, clicking, list rows, toasts, stored values. */
class Account {

    static final String MAIN = "net.mirerex.cheyouyou.activity.MainActivity";

    /** The log-in screen that the main screen's 个人中心 opens, the main screen stopped under it. */
    static LoginActivity loginFrom(ActivityController<MainActivity> main) {
        click(main.get(), R.id.self_center);
        // Builds the screen the click asked for; the click only records the intent.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(main.get())).setup().get();
        // Pausing and stopping main afterwards matches a real screen going to the background once
        // the new one is up.
        main.pause().stop();
        return login;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps row `position` of a list the way a finger does (the row view of its adapter). */
    static void clickRow(ListView list, int position) {
        // With null as the view to reuse, the adapter builds a new row each time, so this tests
        // the row's own views.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    static void waitForToast(String text) {
        // Passes only when the latest toast has exactly this text, so an earlier toast with the
        // same text is matched at once.
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String stored(String key) {
        // Reads the key with an empty default and casts to String, so it suits keys stored as
        // strings only.
        return (String) SPUtils.get(UIUtils.getContext(), key, "");
    }

    static void idle(long seconds) {
        // Moves the paused looper's clock forward, running delayed messages such as countdown
        // ticks due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Goes through the car type picker the caller started (brand screen, model screen,
     * displacement screen), tapping the given rows, and returns what the brand screen hands back.
     */
    static Intent pickCar(Intent toBrands, int brand, int model, int entry) {
        SelectCarTypeBrandActivity brands = Robolectric.buildActivity(SelectCarTypeBrandActivity.class, toBrands).setup().get();
        ListView brandList = (ListView) brands.findViewById(R.id.brand_list);
        // The brand list is filled once the server's reply arrives, so the adapter is missing
        // until then.
        TestServer.waitFor(() -> brandList.getAdapter() != null);
        clickRow(brandList, brand);
        Intent toModels = next(brands);
        CarTypeBrandDetailActivity models = Robolectric.buildActivity(CarTypeBrandDetailActivity.class, toModels).setup().get();
        clickRow((ListView) models.findViewById(R.id.car_type_names), model);
        Intent toEntries = next(models);
        CarTypePaiLiangActivity entries = Robolectric.buildActivity(CarTypePaiLiangActivity.class, toEntries).setup().get();
        clickRow((ListView) entries.findViewById(R.id.car_type_names), entry);
        assertTrue(entries.isFinishing());
        // Results are handed back from the innermost screen out, because each screen builds its
        // result from the one before it.
        shadowOf(models).receiveResult(toEntries, Activity.RESULT_OK, shadowOf(entries).getResultIntent());
        assertTrue(models.isFinishing());
        shadowOf(brands).receiveResult(toModels, Activity.RESULT_OK, shadowOf(models).getResultIntent());
        assertTrue(brands.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(brands).getResultCode());
        return shadowOf(brands).getResultIntent();
    }

    /** The intent of the activity this one started last (and forgets it). */
    static Intent next(Activity a) {
        // Each intent is removed once read, so a second call returns the next one or null.
        return shadowOf(a).getNextStartedActivity();
    }
}
