/*
 * Drives the service tab of the main screen under Robolectric. It checks that the grid opens
 * services, and that a gated service sends a logged-out user to log-in, carrying the target screen
 * and its title. It also checks that the service list outlives a restart and that banner pages
 * open their screens. Every test starts with Screens.freshProcess and builds the main screen with
 * Screens.main. Screens.next(main) then reads the next started intent, or null when nothing was
 * started.
 */
package net.mirerex.cheyouyou.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.MaintainRemindActivity;
import net.mirerex.cheyouyou.activity.NavigationSearchActivity;
import net.mirerex.cheyouyou.activity.NearbyGasStationActivity;
import net.mirerex.cheyouyou.activity.PingAnInsuranceActivity;
import net.mirerex.cheyouyou.activity.UploadCheckFormActivity;
import net.mirerex.cheyouyou.fragment.FragmentFactory;
import net.mirerex.cheyouyou.fragment.ServiceFragment;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.view.HeaderFooterGridView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 4: the service tab: banners, the service grid and its log-in gate. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * Set by each test before clickService runs, because clickService reads the started intent
     * from this activity.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Every test begins as a newly started process; the second test calls this again mid-test
        // to simulate the next launch.
        Screens.freshProcess();
    }

    /**
     * Reads a view from the service fragment that FragmentFactory hands out for SERVICE; the main
     * screen must already have created that fragment's view, or getView() is null and this throws.
     */
    private View service(int id) {
        return FragmentFactory.newFragment(FragmentFactory.SERVICE).getView().findViewById(id);
    }

    private Intent clickService(int position) {
        HeaderFooterGridView grid = (HeaderFooterGridView) service(R.id.service_grid_view);
        // The position and the id are passed as the same number with a null view, and positions
        // count the header cells too: with three header cells, position 3 is the first service.
        grid.performItemClick(null, position, position);
        return Screens.next(main);
    }

    @Test
    public void gridOpensTheServicesBehindTheLogInGate() {
        main = Screens.main();
        main.findViewById(R.id.service).performClick();
        HeaderFooterGridView grid = (HeaderFooterGridView) service(R.id.service_grid_view);
        // a header row, nine services, a footer row
        assertEquals(3 + 9 + 3, grid.getAdapter().getCount());
        // Position 3 is the first cell after the three header cells, so it holds the first
        // service.
        assertEquals("导航", ((net.mirerex.cheyouyou.domain.ServiceModel) grid.getItemAtPosition(3)).getName());
        // Position 1 lies in the header row, so clicking it starts no screen.
        assertNull(clickService(1));

        // This service needs no log-in, so the click opens it directly and passes the service name
        // under ServiceFragment.TITLE.
        Intent nav = clickService(3);
        assertEquals(NavigationSearchActivity.class.getName(), nav.getComponent().getClassName());
        assertEquals("导航", nav.getStringExtra(ServiceFragment.TITLE));
        assertEquals(NearbyGasStationActivity.class.getName(), clickService(4).getComponent().getClassName());

        // Position 7 is the fifth service; while logged out it opens LoginActivity instead, with
        // the gated screen's class name under intent_activity and its title under title.
        Intent login = clickService(7);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(MaintainRemindActivity.class.getName(), login.getStringExtra("intent_activity"));
        assertEquals("保养提醒", login.getStringExtra("title"));

        // After logging in on the test server, the same cell opens the gated screen directly.
        TestServer.loggedIn("13800008401");
        Intent remind = clickService(7);
        assertEquals(MaintainRemindActivity.class.getName(), remind.getComponent().getClassName());
        assertEquals("保养提醒", remind.getStringExtra(ServiceFragment.TITLE));
    }

    @Test
    public void theListIsKeptAndTheBannersOpenTheirScreens() throws Exception {
        main = Screens.main();
        // The first start stored the server's whole reply under service_info, still in envelope
        // form, so JsonUtils can read its header status of 200.
        String kept = (String) SPUtils.get(RuntimeEnvironment.getApplication(), "service_info", "");
        assertEquals(200, net.mirerex.cheyouyou.utils.JsonUtils.getHeadStatusCode(kept));
        // the next start shows the kept list without asking the server
        List<JSONObject> table = TestServer.backend().table("service");
        // The table is emptied for the restart, and the finally block puts the copy back even if
        // the restart throws, so later tests see the full table.
        List<JSONObject> saved = new ArrayList<JSONObject>(table);
        table.clear();
        try {
            // The stored preferences survive this restart; that is what lets the grid fill while
            // the server table is empty.
            Screens.freshProcess();
            main = Screens.main();
        } finally {
            table.addAll(saved);
        }
        // Still 15 cells (3 header + 9 services + 3 footer) with an empty server table, so the
        // grid came from the stored reply.
        assertEquals(15, ((HeaderFooterGridView) service(R.id.service_grid_view)).getAdapter().getCount());

        // Each banner page is created through the pager adapter into a throwaway FrameLayout and
        // clicked directly. Page 0 is gated and sends a logged-out user to log-in, naming
        // UploadCheckFormActivity; page 1 opens the insurance screen without a log-in.
        ViewPager banner = (ViewPager) service(R.id.viewpager_activity);
        ((View) banner.getAdapter().instantiateItem(new FrameLayout(main), 0)).performClick();
        Intent login = Screens.next(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(UploadCheckFormActivity.class.getName(), login.getStringExtra("intent_activity"));
        ((View) banner.getAdapter().instantiateItem(new FrameLayout(main), 1)).performClick();
        assertEquals(PingAnInsuranceActivity.class.getName(), Screens.next(main).getComponent().getClassName());

        // Once logged in, page 2 opens UploadCheckFormActivity itself instead of the log-in
        // screen.
        TestServer.loggedIn("13800008402");
        ((View) banner.getAdapter().instantiateItem(new FrameLayout(main), 2)).performClick();
        assertEquals(UploadCheckFormActivity.class.getName(), Screens.next(main).getComponent().getClassName());
    }
}
