/*
 * Checks the feedback screen: submitting with no text shows a toast and keeps the screen open, and
 * typed text is sent and stored in the backend's feedback table with the user's id. The counter
 * shows how many of 150 characters are left, longer input is cut to 150 with a warning, and with
 * no active network the submit shows the network-problem message instead of finishing.
 */
package net.mirerex.cheyouyou.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.json.JSONObject;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.TestServer;
import net.mirerex.cheyouyou.activity.selfcenter.FeedBackActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 7: feedback (FeedBackActivity): the feedback action, the empty-text check, the 150-character limit. */
public class FeedBackTest extends SelfCenterTestBase {

    @Test
    public void sendsFeedbackButNotAnEmptyOne() throws Exception {
        FeedBackActivity a = start(FeedBackActivity.class);
        a.findViewById(R.id.title_right_text).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        ((EditText) a.findViewById(R.id.feedback_content)).setText("加油很方便");
        // The five characters typed leave 150 - 5 = 145.
        assertEquals("还可输入145个字", text(a, R.id.text_left));
        a.findViewById(R.id.title_right_text).performClick();
        TestServer.waitFor(a::isFinishing);
        // The newest row of the feedback table is the one this submit added.
        JSONObject last = backend.table("feedback").get(backend.table("feedback").size() - 1);
        assertEquals("加油很方便", last.getString("content"));
        assertEquals(user.id, last.getInt("user_id"));
    }

    @Test
    public void cutsTextOverTheLimitAndNeedsTheNetwork() {
        FeedBackActivity a = start(FeedBackActivity.class);
        EditText content = (EditText) a.findViewById(R.id.feedback_content);
        // Builds 151 copies of "好" (the zero chars of a new array, replaced); the field keeps only
        // 150.
        content.setText(new String(new char[151]).replace('\0', '好'));
        assertEquals(150, content.length());
        assertEquals("超过字数限制", ShadowToast.getTextOfLatestToast());
        assertEquals("还可输入0个字", text(a, R.id.text_left));

        // With no active network the submit stops at the network message, and the screen stays
        // open.
        shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        a.findViewById(R.id.title_right_text).performClick();
        assertEquals(a.getString(R.string.net_problem), ShadowToast.getTextOfLatestToast());
        assertTrue(!a.isFinishing());
    }
}
