/*
 * Checks the "more" menu: logging out after the confirm dialog clears the token and name from
 * local preferences and on the server, and the screen finishes with `RESULT_OK`. The other rows
 * start the FAQ page (with its URL as an extra), feedback and about screens, and the hotline row
 * shows the number in a dialog whose OK starts a phone call to it.
 */
package net.mirerex.cheyouyou.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.selfcenter.AboutActivity;
import net.mirerex.cheyouyou.activity.selfcenter.FeedBackActivity;
import net.mirerex.cheyouyou.activity.selfcenter.MoreActivity;
import net.mirerex.cheyouyou.activity.selfcenter.UsualQuestionsActivity;
import net.mirerex.cheyouyou.utils.SPUtils;

import org.junit.Test;

/** Job 6: the more menu (MoreActivity): log out, FAQ, feedback, about, hotline. */
public class MoreTest extends SelfCenterTestBase {

    @Test
    public void logoutClearsTheSessionAndAnswersOk() {
        MoreActivity a = start(MoreActivity.class);
        // Logging out asks for confirmation first; nothing is cleared until OK is pressed.
        a.findViewById(R.id.logout).performClick();
        AlertDialog d = latestAlert();
        assertEquals("确定退出当前账号？", ((TextView) d.findViewById(R.id.remind_content)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout goes through the server, so the test waits for the screen to finish.
        TestServer.waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("", SPUtils.get(a, "token", ""));
        assertEquals("", SPUtils.get(a, "name", ""));
        // The server-side token is cleared as well as the local copy.
        assertNull(user.token);
    }

    @Test
    public void rowsOpenFaqFeedbackAboutAndTheHotline() {
        MoreActivity a = start(MoreActivity.class);
        a.findViewById(R.id.usual_question).performClick();
        Intent faq = shadowOf(a).getNextStartedActivity();
        assertEquals(UsualQuestionsActivity.class.getName(), faq.getComponent().getClassName());
        assertEquals("http://api.carhelp.example/api/help.html", faq.getStringExtra("usual_questions_url"));
        // Each started intent is taken from the queue in turn, so the order of clicks matters
        // here.
        a.findViewById(R.id.feed_back).performClick();
        assertEquals(FeedBackActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.about).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.kefu).performClick();
        AlertDialog d = latestAlert();
        // The dialog shows the same number that the call intent later dials.
        assertEquals("400-000-0000", ((TextView) d.findViewById(R.id.remind_content)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The call intent is started from work posted by the OK handler, so the looper must run
        // before the intent is read.
        idle();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());
    }
}
