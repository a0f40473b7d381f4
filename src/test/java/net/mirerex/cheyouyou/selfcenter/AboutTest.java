/*
 * Tests the about screen's update check against the test server. With no newer version, the app
 * toasts that it is current. Once release adds a newer entry to the server's versions table, a
 * dialog offers the update. Its button downloads the package into the app's files folder and
 * starts the installer. withdraw removes each test's entry afterwards, so the shared table keeps
 * only what other tests expect. The entry's D_PARENT_ID decides whether the dialog can be
 * dismissed.
 */
package net.mirerex.cheyouyou.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.selfcenter.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import backend.Call;

/** Job 9: about and the update check (AboutActivity + VersionUtils.checkUpdate): verUpgrade, download, install. */
public class AboutTest extends SelfCenterTestBase {

    /**
     * Kept so withdraw removes exactly the entry this test added.
     */
    private JSONObject newVersion;

    /** The server's catalogue gains a version newer than this app's 1.1.0. */
    private void release(String forced) {
        // D_ICON is where the test server serves the package. D_PARENT_ID "1" makes the update
        // forced and "0" optional.
        newVersion = Call.json("version", "v1.2.0", "D_NAME", "车油优 v1.2.0", "D_ICON", backend.base() + "/apk/CheYouYou-v1.2.0.apk",
                "D_PARENT_ID", forced, "D_DES", "新增加油记录筛选");
        // Holds the backend's lock while changing its table, so no code synchronized on it sees
        // the change half done.
        synchronized (backend) {
            backend.table("versions").add(newVersion);
        }
    }

    @After
    public void withdraw() {
        synchronized (backend) {
            backend.table("versions").remove(newVersion);
        }
    }

    /** The new-version dialog, or null when the update check found none. */
    private static AlertDialog checkUpdate(AboutActivity a) {
        // Clears old toasts so an earlier "already latest" toast cannot end the wait at once.
        ShadowToast.reset();
        a.findViewById(R.id.rl_check_update).performClick();
        TestServer.waitFor(() -> updateDialog() != null || "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        return updateDialog();
    }

    private static AlertDialog updateDialog() {
        AlertDialog d = latestAlert();
        // Only a showing alert with the go-update button counts, so other alerts are not taken for
        // the update dialog.
        return d != null && d.isShowing() && d.findViewById(R.id.btn_go_update) != null ? d : null;
    }

    @Test
    public void latestVersionSaysSoAndANewerOneIsDownloadedAndInstalled() throws Exception {
        AboutActivity a = start(AboutActivity.class);
        // The screen shows the app's own version.
        assertEquals("车油优  v1.1.0", text(a, R.id.version_info));
        assertEquals(null, checkUpdate(a));

        release("0");
        AlertDialog d = checkUpdate(a);
        assertEquals("新增加油记录筛选", ((android.widget.TextView) d.findViewById(R.id.content)).getText().toString());
        assertEquals(View.VISIBLE, d.findViewById(R.id.btn_cancel).getVisibility());
        assertTrue(shadowOf(d).isCancelable());

        // the package goes into the app's private folder, not shared storage where any app may swap it
        File apk = new File(a.getFilesDir(), "CheYouYou.apk");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is reported mounted with free blocks, so a download that checks them goes ahead.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        d.findViewById(R.id.btn_go_update).performClick();
        // A second tap during the download only shows the in-progress toast.
        d.findViewById(R.id.btn_go_update).performClick();
        assertEquals("正在下载,请稍等", ShadowToast.getTextOfLatestToast());
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is pointed at the file in the app's private folder.
        assertEquals(apk.getPath(), install.getData().getPath());
        byte[] bytes = Files.readAllBytes(apk.toPath());
        // An APK is a ZIP archive, so the downloaded file must start with "PK".
        assertTrue(bytes[0] == 'P' && bytes[1] == 'K');
    }

    @Test
    public void forcedUpdateCannotBeDismissed() {
        // Released before the screen starts; checkUpdate then finds it.
        release("1");
        AboutActivity a = start(AboutActivity.class);
        AlertDialog d = checkUpdate(a);
        assertEquals(View.GONE, d.findViewById(R.id.btn_cancel).getVisibility());
        // A forced update hides cancel and cannot be cancelled.
        assertFalse(shadowOf(d).isCancelable());
    }
}
