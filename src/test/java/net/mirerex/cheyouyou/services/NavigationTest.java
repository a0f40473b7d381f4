/*
 * Drives the navigation and nearby-station screens through Robolectric against the test backend,
 * checking what each screen shows, toasts and starts. The search screen hands the choice of
 * destination to a second activity, and chooseDestination replays that round trip by hand: it
 * captures the started intent, builds the destination activity from it, clicks a result row and
 * feeds the result intent back to the search screen. The route hand-over is checked twice. It
 * first runs with no map package installed, so a dialog offers a web link, and then again after
 * installing the package through the shadow package manager. The Shanghai case sets the location
 * through system properties and clears them afterwards.
 */
package net.mirerex.cheyouyou.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.NavigationDestinationActivity;
import net.mirerex.cheyouyou.activity.NavigationSearchActivity;
import net.mirerex.cheyouyou.activity.NearbyGasStationActivity;
import net.mirerex.cheyouyou.utils.DialogUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Navigation (locate, search a place in the city, geocode, hand over the route) and nearby gas stations. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /** Picks a place on the destination screen and brings it back to the search screen. */
    private static void chooseDestination(NavigationSearchActivity s, String keyword, int row) {
        // Clicking the field starts the destination activity. The captured intent is used twice:
        // once to build that activity, and later as the request intent the result is delivered
        // against.
        s.findViewById(R.id.et_destination).performClick();
        Intent toDestination = shadowOf(s).getNextStartedActivity();
        // The search screen must pass its city along, so the destination search is scoped to 北京市.
        assertEquals("北京市", toDestination.getStringExtra("city"));
        NavigationDestinationActivity d = Robolectric.buildActivity(NavigationDestinationActivity.class,
                toDestination).setup().get();
        ((EditText) d.findViewById(R.id.auto_tv)).setText(keyword);
        final ListView list = d.findViewById(R.id.des_list);
        // The results come back asynchronously and the adapter is set only once they arrive, so a
        // row click made before then would have nothing to hit.
        TestServer.waitFor(() -> list.getAdapter() != null);
        // Clicking a row must finish the destination activity with a result intent, which the next
        // two lines check and relay.
        shadowOf(list).performItemClick(row);
        assertTrue(d.isFinishing());
        // Delivers the picked place back to the search screen against the same intent it was
        // started with, so the search screen's result handler fills the destination field.
        shadowOf(s).receiveResult(toDestination, 0, shadowOf(d).getResultIntent());
    }

    /**
     * Reads back the same view that opens the picker when clicked, which holds the chosen place's
     * name after a pick.
     */
    private static String destination(NavigationSearchActivity s) {
        return ((TextView) s.findViewById(R.id.et_destination)).getText().toString();
    }

    @Test
    public void theRouteFromHereToTheChosenPlaceGoesToTheMapApp() {
        NavigationSearchActivity s = Robolectric.buildActivity(NavigationSearchActivity.class,
                new Intent().putExtra("title", "导航")).setup().get();
        // Submitting with no destination must stop at a toast.
        s.findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入终点", ShadowToast.getTextOfLatestToast());

        // The first match for 故宫 is expected to be named 故宫博物院, and that name is what the field
        // then shows.
        chooseDestination(s, "故宫", 0);
        assertEquals("故宫博物院", destination(s));

        // without the Baidu Map app: the dialog offers the web route
        s.findViewById(R.id.btn_submit).performClick();
        // The dialog appears only after the submit's lookup answers, so the wait covers both the
        // dialog being shown and its negative button existing.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE) != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs whatever the button click posted before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent web = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().startsWith("http://api.map.baidu.com/direction"));
        // The web link's destination parameter carries the chosen place by name.
        assertTrue(web.getData().getQueryParameter("destination").contains("name:故宫博物院"));

        // with the app installed the route is handed to it, from the located start
        PackageInfo app = new PackageInfo();
        app.packageName = "com.baidu.BaiduMap";
        // With a package of that name installed, submit skips the dialog and launches the map app
        // directly.
        shadowOf(s.getPackageManager()).installPackage(app);
        s.findViewById(R.id.btn_submit).performClick();
        // Uses peek rather than get so that the wait does not consume the intent asserted next.
        TestServer.waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        Intent navi = shadowOf(s).getNextStartedActivity();
        assertEquals("com.baidu.BaiduMap", navi.getPackage());
        // The origin carries the located start's address, while the destination carries the
        // coordinates resolved for the chosen place.
        assertTrue(navi.getData().getQueryParameter("origin").contains("name:东长安街1号"));
        assertTrue(navi.getData().getQueryParameter("destination").contains("latlng:39.9225,116.4035"));
    }

    @Test
    public void unknownPlacesAreReported() {
        NavigationSearchActivity s = Robolectric.buildActivity(NavigationSearchActivity.class,
                new Intent().putExtra("title", "导航")).setup().get();
        s.findViewById(R.id.et_destination).performClick();
        NavigationDestinationActivity d = Robolectric.buildActivity(NavigationDestinationActivity.class,
                shadowOf(s).getNextStartedActivity()).setup().get();
        ((EditText) d.findViewById(R.id.auto_tv)).setText("火星基地");
        // A keyword with no matches leaves the list empty and toasts on the destination screen.
        TestServer.waitFor(() -> "未找到结果".equals(ShadowToast.getTextOfLatestToast()));

        ((TextView) s.findViewById(R.id.et_destination)).setText("火星基地");
        s.findViewById(R.id.btn_submit).performClick();
        TestServer.waitFor(() -> "抱歉，未能找到结果".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Before the first location fix: submit waits for it, and typing a destination does not hang. */
    @Test
    public void withoutALocationFixNothingHangsOrIsHandedOver() {
        NavigationSearchActivity s = Robolectric.buildActivity(NavigationSearchActivity.class,
                new Intent().putExtra("title", "导航")).create().get(); // not started: no fix yet
        ((TextView) s.findViewById(R.id.et_destination)).setText("故宫博物院");
        // With no fix yet, submit must toast and show no progress dialog.
        s.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("正在定位，请稍候", ShadowToast.getTextOfLatestToast());
        assertFalse(DialogUtils.isShowing());

        // A destination screen that is typed into before any fix must not leave a progress dialog
        // up either.
        NavigationDestinationActivity d = Robolectric.setupActivity(NavigationDestinationActivity.class);
        ((EditText) d.findViewById(R.id.auto_tv)).setText("故宫");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(DialogUtils.isShowing());
    }

    @Test
    public void nearbyGasStationsAreListedNearestFirst() {
        NearbyGasStationActivity a = Robolectric.buildActivity(NearbyGasStationActivity.class,
                new Intent().putExtra("title", "附近加油站")).setup().get();
        // The title extra becomes the screen's header text.
        assertEquals("附近加油站", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
        final ListView list = a.findViewById(R.id.station_list);
        TestServer.waitFor(() -> list.getAdapter() != null);
        // around 天安门 (the location stand-in's place) within 5 km: the five in the city centre
        assertEquals(5, list.getAdapter().getCount());
        // Nearest first: row 0 is the closest station and row 4 is the furthest of the five.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("中国石化加油站(东单北大街)"));
        assertTrue(list.getAdapter().getItem(4).toString().contains("广安门内大街"));

        // These properties move the location to Shanghai for the second screen only.
        System.setProperty("location.lat", "31.2440"); // 外滩, Shanghai
        System.setProperty("location.lng", "121.4970");
        try {
            NearbyGasStationActivity sh = Robolectric.buildActivity(NearbyGasStationActivity.class).setup().get();
            final ListView shList = sh.findViewById(R.id.station_list);
            TestServer.waitFor(() -> shList.getAdapter() != null);
            // Only one station lies within range of the Shanghai point.
            assertEquals(1, shList.getAdapter().getCount());
        } finally {
            // Cleared in finally so that a failed assertion cannot leave the Shanghai location in
            // place for later tests in the same JVM.
            System.clearProperty("location.lat");
            System.clearProperty("location.lng");
        }
    }
}
