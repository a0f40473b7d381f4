/*
 * Tests the self-centre tab: the header with the user's name, car, invite code and avatar, and the
 * menu list that opens each self-centre screen. open() logs a user in, stores a car, switches the
 * main screen to the tab and keeps its list. The header is read through ImgListView's header view,
 * and menu rows are clicked by list position, with the header at position 0. The avatar test
 * follows camera or gallery, then crop, then an upload the test waits on.
 */
package net.mirerex.cheyouyou.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.User;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.MainActivity;
import net.mirerex.cheyouyou.activity.ScanActivity;
import net.mirerex.cheyouyou.activity.selfcenter.CheckInRecordActivity;
import net.mirerex.cheyouyou.activity.selfcenter.EditSelfInfoActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MoreActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyCouponsActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyMessageActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyPurchaseRecordActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MyUCionActivity;
import net.mirerex.cheyouyou.fragment.FragmentFactory;
import net.mirerex.cheyouyou.utils.SPUtils;
import net.mirerex.cheyouyou.view.ImgListView;
import net.mirerex.cheyouyou.view.NoScrollViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Job 5: the self-centre tab: who the user is, the avatar, the invite code, the menu, more. */
@RunWith(RobolectricTestRunner.class)
public class SelfCenterTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * Set by open(); the header and menu helpers all read from it.
     */
    private ImgListView list;

    @Before
    public void setUp() throws Exception {
        Screens.freshProcess();
    }

    private void open(String mobile) {
        TestServer.loggedIn(mobile);
        // The car is set locally before the screen is built, so the header can show brand and
        // model.
        SPUtils.put(app, "car_brand", "本田");
        SPUtils.put(app, "car_model", "雅阁");
        SPUtils.put(app, "car_chan_di", "2");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        main.findViewById(R.id.self_center).performClick();
        // Pause and resume run the activity's resume again after the tab switch, with the login
        // and car already stored.
        c.pause().resume();
        // The list is taken from the fragment that FragmentFactory hands out for SELF_CENTER.
        list = (ImgListView) FragmentFactory.newFragment(FragmentFactory.SELF_CENTER).getView().findViewById(R.id.xListView);
    }

    private String header(int id) {
        return ((TextView) list.getHeaderView().findViewById(id)).getText().toString();
    }

    private Intent item(int position) {
        // A null view is passed, so only the position matters; position 0 is the header.
        list.performItemClick(null, position, position);
        return Screens.next(main);
    }

    @Test
    public void headerShowsTheUserAndCopiesTheInviteCode() {
        open("13800008501");
        User u = TestServer.backend().users.get("13800008501");
        // A user with no name set shows the placeholder, and the car shows as brand and model
        // joined by a space.
        assertEquals("未设置", header(R.id.user_name));
        assertEquals("本田 雅阁", header(R.id.car_brand));
        assertEquals(View.VISIBLE, list.getHeaderView().findViewById(R.id.icon_import).getVisibility());

        // The invite field shows its label until clicked; the click reveals the server's code and
        // the copy button.
        list.getHeaderView().findViewById(R.id.invite_code).performClick();
        assertEquals(u.inviteCode, header(R.id.invite_code));
        View copy = list.getHeaderView().findViewById(R.id.copy);
        assertEquals(View.VISIBLE, copy.getVisibility());
        // Copying puts the code on the clipboard, shows a toast and turns the field back into its
        // label.
        copy.performClick();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(u.inviteCode, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        assertEquals("邀请码", header(R.id.invite_code));

        list.getHeaderView().findViewById(R.id.right_arrow).performClick();
        assertEquals(EditSelfInfoActivity.class.getName(), Screens.next(main).getComponent().getClassName());
    }

    @Test
    public void menuOpensTheSelfCentreScreensAndMoreComesBackHome() {
        open("13800008502");
        Class<?>[] screens = {MyUCionActivity.class, MyCouponsActivity.class, MyPurchaseRecordActivity.class,
                ScanActivity.class, MyMessageActivity.class, CheckInRecordActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // Menu rows start at 1, after the header, and open the screens in this order.
            assertEquals(screens[i].getName(), item(i + 1).getComponent().getClassName());
        }
        // Clicking the header row starts nothing.
        assertNull(item(0));

        Intent more = item(8);
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        // An OK result from More switches the pager back to page 1, the home tab.
        shadowOf(main).receiveResult(more, Activity.RESULT_OK, null);
        assertEquals(1, ((NoScrollViewPager) main.findViewById(R.id.main_container)).getCurrentItem());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAvatarIsTakenOrPickedThenCroppedAndUploaded() {
        open("13800008503");
        User u = TestServer.backend().users.get("13800008503");
        View photo = list.getHeaderView().findViewById(R.id.iv_photo);
        photo.performClick();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        choose.findViewById(R.id.btn_take_photo).performClick();
        Intent camera = Screens.next(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the photo goes to the cropper, which hands back the picture
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals("com.android.camera.action.CROP", Screens.next(main).getAction());

        photo.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = Screens.next(main);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Bitmap cropped = Bitmap.createBitmap(92, 92, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xff43a047);
        // A picked picture that comes back with a "data" bitmap is uploaded without another crop
        // step.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The upload is asynchronous, so the test waits until a head URL has been stored.
        TestServer.waitFor(() -> !"".equals(SPUtils.get(app, "head_url", "")));
        // The stored URL is the one the server recorded, and the temporary head.png in the cache
        // is gone once the upload is done.
        assertEquals(u.photo, SPUtils.get(app, "head_url", ""));
        assertEquals(false, new java.io.File(app.getCacheDir(), "head.png").exists());
    }
}
