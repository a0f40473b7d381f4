/*
 * Drives the profile editor end to end: each row opens a text, choice or date dialog, or starts a
 * car-type or photo activity whose result the test feeds back with `receiveResult`. Pressing the
 * title's right-hand text submits the edits, and the test then reads both the server-side `user`
 * and the values kept in local preferences. Other tests check that blank names and bad plates are
 * refused while the dialog stays open, that a camera shot is passed on to a crop activity, and
 * that a replaced token ends in the relogin dialog with nothing saved.
 */
package net.mirerex.cheyouyou.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.SelectCarTypeBrandActivity;
import net.mirerex.cheyouyou.activity.selfcenter.EditSelfInfoActivity;
import net.mirerex.cheyouyou.domain.PaiLiangInfo;
import net.mirerex.cheyouyou.utils.DialogUtils;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 1: edit the profile (EditSelfInfoActivity) and save it with editUser / uploadimage. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditSelfInfoTest extends SelfCenterTestBase {

    /** Types into the edit dialog a row opens and presses OK; returns the dialog. */
    private static AlertDialog edit(Activity a, int row, String value) {
        // Rejected input leaves the dialog open, so the dialog is returned for the caller to check
        // `isShowing`.
        a.findViewById(row).performClick();
        AlertDialog d = latestAlert();
        ((EditText) d.findViewById(R.id.content)).setText(value);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the OK handler run before the caller reads the screen.
        idle();
        return d;
    }

    @Test
    public void editsEveryFieldAndSavesWithNewPhoto() {
        EditSelfInfoActivity a = start(EditSelfInfoActivity.class);
        assertEquals(user.mobile, text(a, R.id.phone_number));
        assertEquals("未设置", ((TextView) a.findViewById(R.id.nickname)).getHint().toString());

        edit(a, R.id.rl_nickname, "小明");
        assertEquals("小明", text(a, R.id.nickname));
        edit(a, R.id.rl_car_number, "京a12345");
        // The lower-case letter typed is shown upper-cased.
        assertEquals("京A12345", text(a, R.id.car_number));
        a.findViewById(R.id.rl_gender).performClick();
        // Item 0 of the gender list is "男", which is saved to the server as "M" (see the later
        // check).
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("男", text(a, R.id.gender));
        a.findViewById(R.id.rl_car_purchase_date).performClick();
        DatePickerDialog date = (DatePickerDialog) latestAlert();
        // `DatePicker` months count from 0, so 4 is May and the row shows "2015-05-20".
        date.updateDate(2015, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2015-05-20", text(a, R.id.purchase_date));

        a.findViewById(R.id.rl_car_type).performClick();
        // The brand picker is only checked and then answered by hand; it never runs.
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals(SelectCarTypeBrandActivity.class.getName(), picker.getComponent().getClassName());
        PaiLiangInfo car = new PaiLiangInfo();
        car.setId("1011");
        car.setName("A4L");
        car.setPailiang("2.0T");
        car.setYear("2015");
        car.setChanDi("1");
        car.setLogoUrl(backend.base() + "/logo/1.png");
        // The screen joins the brand, model and displacement extras with " - "; the `PaiLiangInfo`
        // supplies the id "1011" that is saved as `carModelId`.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("pailiang_info", car)
                .putExtra("car_brand", "奥迪").putExtra("car_model", "A4L").putExtra("car_pailiang", "2.0T"));
        assertEquals("奥迪 - A4L - 2.0T", text(a, R.id.tv_car_type));

        a.findViewById(R.id.head).performClick();
        latestAlert().findViewById(R.id.btn_pick_photo).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The gallery request asks for a 92-pixel-wide output, so the returned bitmap is 92 × 92
        // to match.
        assertEquals(92, gallery.getIntExtra("outputX", 0));
        Bitmap photo = Bitmap.createBitmap(92, 92, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        a.findViewById(R.id.title_right_text).performClick();
        // Saving goes through the server asynchronously, so the test waits for the screen to
        // finish before it reads any stored value.
        TestServer.waitFor(a::isFinishing);
        assertEquals("小明", user.name);
        assertEquals("M", user.gender);
        assertEquals("京A12345", user.carNum);
        assertEquals("1011", user.carModelId);
        assertEquals("2015-05-20", user.buyCarDate);
        // A URL under the backend's photo path shows that the picked bitmap was uploaded before
        // the profile was saved.
        assertTrue(user.photo.startsWith(backend.base() + "/photo/"));
        // The saved values are mirrored into local preferences under these keys.
        assertEquals(user.photo, SPUtils.get(a, "head_url", ""));
        assertEquals("男", SPUtils.get(a, "gender", ""));
        assertEquals("A4L", SPUtils.get(a, "car_model", ""));
        assertEquals("1011", SPUtils.get(a, "car_model_id", ""));
    }

    /** Under a Material theme the date picker is in calendar mode (no calendar view); the date picked still shows. */
    @Test
    public void calendarModePickerSetsThePurchaseDate() {
        EditSelfInfoActivity a = start(EditSelfInfoActivity.class);
        DatePickerDialog date = calendarModePicker(a, R.id.rl_car_purchase_date);
        date.updateDate(2015, 4, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2015-05-20", text(a, R.id.purchase_date));
    }

    @Test
    public void rejectsBlankNameAndBadPlateAndSendsCameraShotToCrop() {
        EditSelfInfoActivity a = start(EditSelfInfoActivity.class);
        // Two spaces count as empty: a toast appears, the dialog stays open and the nickname row
        // stays blank.
        AlertDialog d = edit(a, R.id.rl_nickname, "  ");
        assertEquals("输入的内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertEquals("", text(a, R.id.nickname));
        // Digits alone are refused as a plate number in the same way.
        d = edit(a, R.id.rl_car_number, "12345");
        assertEquals("请输入合法的车牌号", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        a.findViewById(R.id.head).performClick();
        latestAlert().findViewById(R.id.btn_take_photo).performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result with no extras is enough for the screen to start the crop activity.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("true", crop.getStringExtra("crop"));
    }

    @Test
    public void submitWithReplacedTokenAsksToLogInAgain() {
        EditSelfInfoActivity a = start(EditSelfInfoActivity.class);
        // Replacing the token on the server leaves the device holding a stale one, so the save is
        // refused with the relogin reply.
        backend.newToken(user);
        a.findViewById(R.id.title_right_text).performClick();
        TestServer.waitFor(SelfCenterTestBase::reloginShown);
        // The name is still empty on the server, so nothing was saved.
        assertEquals("", user.name);
        // The progress dialog must not stay open behind the relogin dialog.
        assertFalse(DialogUtils.isShowing());

        // the same with a new photo: its upload is refused, and the 提交中 dialog closes too
        a.findViewById(R.id.head).performClick();
        latestAlert().findViewById(R.id.btn_pick_photo).performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(92, 92, Bitmap.Config.ARGB_8888)));
        a.findViewById(R.id.title_right_text).performClick();
        TestServer.waitFor(SelfCenterTestBase::reloginShown);
        assertFalse(DialogUtils.isShowing());
        assertEquals("", user.photo);
    }
}
