/*
 * Checks that when a request is refused because the same account has logged in on another device,
 * the stored login is cleared and the user is sent to the login screen. The test replaces the
 * user's token on the backend and then submits feedback. It waits for the refusal dialog, which
 * arrives asynchronously, and confirms it. Last, it reads the stored values and the next started
 * activity.
 */
package net.mirerex.cheyouyou.account;

import static net.mirerex.cheyouyou.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import backend.Backend;
import backend.User;
import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.LoginActivity;
import net.mirerex.cheyouyou.activity.selfcenter.FeedBackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReloginTest {

    @Test
    public void loggedInElsewhereClearsTheUserAndGoesToLogIn() {
        Backend b = TestServer.backend();
        User u = TestServer.loggedIn("13600000001");
        assertEquals("13600000001", stored("mobile"));
        // The backend's lock is held while the user's token is changed, as Gas.user and the other
        // helpers do whenever they change server state.
        synchronized (b) {
            b.newToken(u); // the same account logs in on another device
        }

        FeedBackActivity a = Robolectric.setupActivity(FeedBackActivity.class);
        type(a, R.id.feedback_content, "加油站太少");
        click(a, R.id.title_right_text);
        // The refusal is shown only after the request's answer comes back, so the test polls for
        // the dialog instead of reading it at once.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的车油优账号在另一台设备上登录，您已被迫下线",
                ((TextView) dialog.findViewById(R.id.remind_content)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("", stored("token"));
        assertEquals("", stored("mobile"));
        assertTrue(a.isFinishing());
        Intent toLogin = next(a);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // logging in again leads back to the screen that was refused (LoginTest logs in)
        assertEquals(FeedBackActivity.class.getName(), toLogin.getStringExtra("intent_activity"));
    }
}
