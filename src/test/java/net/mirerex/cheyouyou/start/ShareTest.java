/*
 * Tests the share dialog that a check-in on the home tab opens, and the share entry of the
 * self-centre list. The uub award comes only after a share completes, and it is written both to
 * the store and to the home tab's counter. UMSocialService.completeNextShare(200) makes the next
 * share report completion; without it a share click leaves the dialog open and gives nothing. A
 * log-in replaced by a new server token ends in the forced-offline dialog, both for the award
 * request and for a later share.
 */
package net.mirerex.cheyouyou.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import backend.User;

import com.umeng.socialize.controller.UMSocialService;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.fragment.FragmentFactory;
import net.mirerex.cheyouyou.fragment.HomeFragment;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.utils.ShareUtils;
import net.mirerex.cheyouyou.view.ImgListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 6: sharing: the check-in share and its award, the self-centre share (the share after a purchase: shop.OrderConfirmTest). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Screens.freshProcess();
    }

    /**
     * Builds the main screen, taps check-in on the home fragment and lets pending work finish
     * before taking the last dialog shown, which is the share dialog; it also sets main for later
     * steps.
     */
    private Dialog checkIn() {
        main = Screens.main();
        HomeFragment.homeFragmentInstance.getView().findViewById(R.id.icon_check_in).performClick();
        Screens.settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sharingTheCheckInEarnsTheAwardOnce() {
        User u = TestServer.loggedIn("13800008601");
        Dialog share = checkIn();
        // Read after the check-in, so that anything the check-in itself adds is not counted as the
        // share award.
        int afterCheckIn = u.uub;
        // no WeChat on this device; a share nobody completes earns nothing
        share.findViewById(R.id.wechat).performClick();
        assertEquals("微信还没有安装", ShadowToast.getTextOfLatestToast());
        // With no completed share queued, the weibo click leaves the dialog showing and the
        // balance unchanged.
        share.findViewById(R.id.weibo).performClick();
        Screens.settle();
        assertTrue(share.isShowing());
        assertEquals(afterCheckIn, u.uub);

        UMSocialService.completeNextShare(200);
        share.findViewById(R.id.weibo).performClick();
        Screens.settle();
        assertTrue(u.uub > afterCheckIn);
        // The new balance is stored as text under uub and shown on the home tab with the 个 suffix.
        assertEquals(String.valueOf(u.uub), SPUtils.get(app, "uub", ""));
        assertEquals(u.uub + "个", ((TextView) HomeFragment.homeFragmentInstance.getView()
                .findViewById(R.id.my_ucoin_number)).getText().toString());
        assertFalse(share.isShowing());
        // firstCheckInAndShare reads true when absent; after the award it is stored as false.
        assertFalse((Boolean) SPUtils.get(app, "firstCheckInAndShare", true));
    }

    @Test
    public void theSelfCentreSharesThroughThePanel() {
        User u = TestServer.loggedIn("13800008602");
        main = Screens.main();
        main.findViewById(R.id.self_center).performClick();
        ImgListView list = (ImgListView) FragmentFactory.newFragment(FragmentFactory.SELF_CENTER).getView().findViewById(R.id.xListView);
        UMSocialService.completeNextShare(200);
        // Item 7 of the self-centre list is its share entry; the position and the id are passed
        // alike with a null view.
        list.performItemClick(null, 7, 7);
        Screens.settle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // A share through the panel leaves ShareUtils' static controller set.
        assertTrue(ShareUtils.mController != null);
    }

    @Test
    public void aReplacedLogInEndsInTheForcedOfflineDialog() {
        User u = TestServer.loggedIn("13800008604");
        Dialog share = checkIn();
        // logged in on another device before the award is asked for (the 417 branch handed the
        // application context to the dialog, which needs the activity)
        TestServer.backend().newToken(u);
        UMSocialService.completeNextShare(200);
        share.findViewById(R.id.weibo).performClick();
        Screens.settle();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.remind_content))
                .getText().toString().contains("被迫下线"));

        // Opening a share again from the main activity, with the stale token, ends in the same
        // forced-offline dialog, shown on that activity.
        ShareUtils.openShare(main, 4);
        Screens.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.remind_content))
                .getText().toString().contains("被迫下线"));
    }
}
