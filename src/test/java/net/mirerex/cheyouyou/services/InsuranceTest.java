/*
 * Covers the two insurance screens: a policy upload and a WebView that shows an insurance page.
 * The upload needs a stored car model, starts the camera and, if possible, the crop screen, then
 * uploads the file the camera wrote. The test plays the camera's part itself by writing a JPEG to
 * the path from the capture intent and feeding results back with receiveResult. It then waits for
 * the stored policy_url and downloads it to compare bytes. The web screen tests use the WebView
 * shadow to check loads, lifecycle calls, retries and back navigation.
 */
package net.mirerex.cheyouyou.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.PingAnInsuranceActivity;
import net.mirerex.cheyouyou.activity.UploadCheckFormActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The two insurance banners: upload a policy photo, and the Ping An page. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {

    @Test
    public void aPolicyPhotoIsTakenCroppedAndUploaded() throws Exception {
        TestServer.loggedIn("13900000007");
        UploadCheckFormActivity a = Robolectric.setupActivity(UploadCheckFormActivity.class);
        // Without a stored car_model_id, the upload click is refused with a toast and no camera is
        // started.
        SPUtils.remove(a, "car_model_id");
        a.findViewById(R.id.upload_image).performClick();
        assertEquals("亲，要去个人中心完善资料后才能上传保单领保险喔~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        SPUtils.put(a, "car_model_id", "1011");
        a.findViewById(R.id.upload_image).performClick();
        // With a model id, the click starts the image-capture intent, whose EXTRA_OUTPUT Uri names
        // the file the shot must go to.
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the camera app writes its shot where it was asked to
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The directory in the Uri is created first, since FileOutputStream does not create
        // missing directories.
        shot.getParentFile().mkdirs();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 90 × 160 bitmap is compressed at quality 80, and its bytes are kept to compare
        // with what the server later serves.
        Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            out.write(jpeg.toByteArray());
        }
        // With null data, the screen has to find the shot by the path it asked for, not in the
        // result intent.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop request asks for an aspect of 9 across.
        assertEquals(9, crop.getIntExtra("aspectX", 0));
        // The crop result also carries no data, so the file at the output path is what gets
        // uploaded.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);

        // policy_url is stored only once the upload has been answered, so the empty default means
        // it is still pending.
        TestServer.waitFor(() -> !"".equals(SPUtils.get(a, "policy_url", "")));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // The served file is downloaded byte by byte. Equality with the JPEG shows the shot was
        // uploaded unchanged.
        try (InputStream in = new URL((String) SPUtils.get(a, "policy_url", "")).openStream()) {
            for (int b; (b = in.read()) != -1; ) {
                served.write(b);
            }
        }
        assertArrayEquals(jpeg.toByteArray(), served.toByteArray());
    }

    /** Without a crop screen, and with the screen recreated while the camera was in front, the shot is uploaded. */
    @Test
    public void aShotIsUploadedWithoutACropScreenAfterARecreate() throws Exception {
        TestServer.loggedIn("13900000008");
        // The controller is kept because recreate replaces the activity, and c.get() then returns
        // the new instance that must receive the camera result.
        ActivityController<UploadCheckFormActivity> c = Robolectric.buildActivity(UploadCheckFormActivity.class).setup();
        SPUtils.put(c.get(), "car_model_id", "1011");
        c.get().findViewById(R.id.upload_image).performClick();
        Intent camera = shadowOf(c.get()).getNextStartedActivity();
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // Recreating while the camera is in front means the new instance must still know where the
        // shot was written.
        c.recreate();
        // With activity checking on, starting an intent that no activity answers throws. The crop
        // request therefore fails, and the screen uploads the shot itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no crop screen here
        shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
        TestServer.waitFor(() -> !"".equals(SPUtils.get(c.get(), "policy_url", "")));
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    /** The page comes back live after the user leaves and returns; back after one link shows the entry page. */
    @Test
    public void pingAnPageResumesAndGoesBackToItsEntryPage() {
        ActivityController<PingAnInsuranceActivity> c = Robolectric.buildActivity(PingAnInsuranceActivity.class).setup();
        WebView web = c.get().findViewById(R.id.web_view);
        // A full leave-and-return cycle, after which the WebView must get onResume again.
        c.pause().stop().restart().start().resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());

        String link = "http://u.pingan.com/upingan/car.html";
        // The link goes through the screen's own client, and both pages are recorded in the order
        // a WebView would keep them.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl()); // the history a WebView keeps
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        shadowOf(web).pushEntryToHistory(link);
        // With two entries in history, back goes back once instead of closing the screen.
        c.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void pingAnPageLoadsAndOffersARetryOnError() {
        PingAnInsuranceActivity a = Robolectric.setupActivity(PingAnInsuranceActivity.class);
        assertEquals("购买保险", ((TextView) a.findViewById(R.id.title_text)).getText().toString());
        WebView web = a.findViewById(R.id.web_view);
        String entry = "http://u.pingan.com/upingan/upingan/insureAdLogin.html?kuai=11&mediasource=EC03-GDT-00";
        // The screen loads its fixed entry URL at start.
        assertEquals(entry, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // The error is reported for a later page of the site, not for the entry page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", entry + "&page=2");
        assertEquals(View.VISIBLE, a.findViewById(R.id.request_info).getVisibility());
        a.findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.request_info).getVisibility());
        // Retry reloads the URL that failed, not the entry page.
        assertEquals(entry + "&page=2", shadowOf(web).getLastLoadedUrl());
        // Finishing a page hides the progress bar.
        shadowOf(web).getWebViewClient().onPageFinished(web, entry);
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
    }
}
