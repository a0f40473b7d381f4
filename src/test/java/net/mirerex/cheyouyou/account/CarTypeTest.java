/*
 * Robolectric tests of the car-type picker against the shared backend: the full brand, model and
 * displacement pick; the brand list's letter headers, letter index and filter box; and loading the
 * list again from the cache file when the application starts. setUp clears the application's brand
 * list and deletes the cache file, so each test starts by fetching the list from the server.
 */
package net.mirerex.cheyouyou.account;

import static net.mirerex.cheyouyou.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.SelectCarTypeBrandActivity;
import net.mirerex.cheyouyou.activity.YouYouApplication;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;
import net.mirerex.cheyouyou.utils.UIUtils;
import net.mirerex.cheyouyou.view.LetterListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarTypeTest {

    private File cache;

    @Before
    public void setUp() {
        TestServer.backend();
        // Without this the list kept from an earlier test would be used and no fetch would happen.
        YouYouApplication.setCarBrandList(null);
        cache = new File(UIUtils.getContext().getCacheDir(), "car_model");
        // The return value is ignored, so a file that was never written is not an error.
        cache.delete();
    }

    @Test
    public void picksBrandModelAndDisplacement() throws Exception {
        // Picks brand row 3, model row 0 and displacement row 1 of the backend's data.
        android.content.Intent data = pickCar(new android.content.Intent(RuntimeEnvironment.getApplication(),
                SelectCarTypeBrandActivity.class), 3, 0, 1);
        assertEquals("大众", data.getStringExtra("car_brand"));
        assertTrue(data.getStringExtra("car_brand_logo_url").endsWith("/logo/4.png"));
        assertEquals("速腾", data.getStringExtra("car_model"));
        assertEquals("速腾 1.4T  2016款", data.getStringExtra("car_pailiang"));
        assertEquals(4012, data.getIntExtra("car_model_id", 0));
        PaiLiangInfo p = (PaiLiangInfo) data.getSerializableExtra("pailiang_info");
        assertEquals("1.4T", p.getPailiang());
        assertEquals("2016", p.getYear());
        assertEquals("1", p.getChanDi());

        // the list came from car_model and is kept in the cache file and in the application
        assertEquals(6, new JSONArray(new String(Files.readAllBytes(cache.toPath()), "utf-8")).length());
        assertFalse(stored("car_model_time_info").isEmpty());
        assertEquals(6, UIUtils.getCarBrandList().size());
    }

    @Test
    public void brandsByLetterAndFilter() {
        SelectCarTypeBrandActivity a = Robolectric.setupActivity(SelectCarTypeBrandActivity.class);
        ListView list = (ListView) a.findViewById(R.id.brand_list);
        TestServer.waitFor(() -> list.getAdapter() != null);
        assertEquals(6, list.getCount());
        // a letter header on the first brand of each letter only
        View bmw = list.getAdapter().getView(1, null, list);
        View honda = list.getAdapter().getView(2, null, list);
        assertEquals(View.VISIBLE, bmw.findViewById(R.id.alpha).getVisibility());
        assertEquals(View.GONE, honda.findViewById(R.id.alpha).getVisibility());

        LetterListView letters = (LetterListView) a.findViewById(R.id.cityLetterListView);
        // The strip is taken as 26 equal bands; 5.5 of them is the middle of the sixth band, which
        // is F.
        float yOfF = letters.getHeight() * 5.5f / 26;
        long t = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, yOfF, 0));
        assertEquals("F", text(a, R.id.overlay));
        assertEquals(View.VISIBLE, a.findViewById(R.id.overlay).getVisibility());
        // Two seconds of looper time are enough for the overlay to be hidden again.
        idle(2);
        assertEquals(View.GONE, a.findViewById(R.id.overlay).getVisibility());

        type(a, R.id.et, "丰");
        assertEquals(1, list.getCount());
        assertEquals("丰田", ((android.widget.TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.name)).getText().toString());
        type(a, R.id.et, "没有");
        // A word that matches no brand still leaves one row in the list.
        assertEquals(1, list.getCount());
    }

    @Test
    public void applicationReadsTheCachedListAtStart() {
        Robolectric.setupActivity(SelectCarTypeBrandActivity.class);
        // Waits until the first fetch has written the cache and set the list, so the restart below
        // has a file to read.
        TestServer.waitFor(() -> cache.exists() && UIUtils.getCarBrandList() != null);
        // Clears the in-memory list so it can only come back through onCreate reading the file.
        YouYouApplication.setCarBrandList(null);

        ((YouYouApplication) RuntimeEnvironment.getApplication()).onCreate();
        TestServer.waitFor(() -> UIUtils.getCarBrandList() != null);
        assertEquals("奥迪", UIUtils.getCarBrandList().get(0).getBrandName());
        SelectCarTypeBrandActivity a = Robolectric.setupActivity(SelectCarTypeBrandActivity.class);
        // No wait here: the screen must take the list the application already holds rather than
        // fetch it.
        assertEquals(6, ((ListView) a.findViewById(R.id.brand_list)).getCount());
    }
}
