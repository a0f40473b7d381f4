/*
 * Tests the main screen's frame: the three tabs of the pager (0 service, 1 home, 2 self-centre),
 * the login gate of the self-centre tab, the first-run mask, and the first back press. Each test
 * starts from Screens.freshProcess, which clears cached fragments but keeps stored preferences.
 * That is why the mask's "known" flag carries over to the next start.
 */
package net.mirerex.cheyouyou.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.view.NoScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 2: the main screen's three tabs, the log-in gate of the self-centre, the first-run mask, back. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Before
    public void setUp() throws Exception {
        Screens.freshProcess();
    }

    @Test
    public void tabsSwitchPagesAndTheSelfCentreNeedsALogIn() {
        MainActivity main = Screens.main();
        NoScrollViewPager pager = (NoScrollViewPager) main.findViewById(R.id.main_container);
        // Home is the middle page, and the screen opens on it.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.home).isSelected());

        main.findViewById(R.id.service).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.service).isSelected());
        assertFalse(main.findViewById(R.id.home).isSelected());

        main.findViewById(R.id.self_center).performClick();
        // Logged out, the self-centre starts login with MainActivity as the screen to come back
        // to, and the pager stays on the previous tab.
        Intent login = Screens.next(main);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), login.getStringExtra("intent_activity"));
        assertEquals(0, pager.getCurrentItem());

        TestServer.loggedIn("13800008201");
        main.findViewById(R.id.self_center).performClick();
        // Logged in, the same click starts nothing and just switches to page 2.
        assertNull(Screens.next(main));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.self_center).isSelected());

        main.findViewById(R.id.home).performClick();
        assertEquals(1, pager.getCurrentItem());
        // swiping doesn't change tabs
        assertFalse(pager.onTouchEvent(null));
    }

    @Test
    public void maskShowsUntilKnownAndBackAsksForASecondPress() throws Exception {
        MainActivity main = Screens.main();
        View mask = main.findViewById(R.id.home_mask);
        // Visible on the first start, until the user taps "know".
        assertEquals(View.VISIBLE, mask.getVisibility());
        main.findViewById(R.id.know).performClick();
        assertEquals(View.GONE, mask.getVisibility());
        // The flag is stored under "homeMask" with true as the default, so only an explicit false
        // hides the mask.
        assertFalse((Boolean) SPUtils.get(RuntimeEnvironment.getApplication(), "homeMask", true));
        // the app's next start
        Screens.freshProcess();
        assertEquals(View.GONE, Screens.main().findViewById(R.id.home_mask).getVisibility());

        // the second press within 2 s ends the process (System.exit), which a test can't take
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
