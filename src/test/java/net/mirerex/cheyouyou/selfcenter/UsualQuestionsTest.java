/*
 * Opens the FAQ screen on a given URL and drives its WebView through the Robolectric shadow, which
 * records loads and back calls instead of fetching pages. Errors and link clicks are fed to the
 * screen's own WebViewClient by calling it directly. The error panel, the progress bar and the
 * last loaded URL then show how the screen reacts.
 */
package net.mirerex.cheyouyou.selfcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.selfcenter.UsualQuestionsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Job 8: the FAQ page (UsualQuestionsActivity): its WebView, retry after an error, back through the history. */
public class UsualQuestionsTest extends SelfCenterTestBase {

    @Test
    public void loadsThePageRetriesAfterAnErrorAndGoesBackInThePage() {
        String url = "http://api.carhelp.example/api/help.html";
        // The screen loads whatever URL arrives in this extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UsualQuestionsActivity.class)
                .putExtra("usual_questions_url", url);
        UsualQuestionsActivity a = start(UsualQuestionsActivity.class, intent);
        WebView web = (WebView) a.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(url, shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The error hides the progress bar and shows the
        // retry panel.
        shadow.getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", url);
        assertEquals(View.VISIBLE, a.findViewById(R.id.request_info).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
        // Retry hides the panel and loads the same URL once more.
        a.findViewById(R.id.retry).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.request_info).getVisibility());
        assertEquals(url, shadow.getLastLoadedUrl());

        // Returning true means the screen loads the link in its own WebView instead of handing it
        // to another app.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://api.carhelp.example/api/q1.html"));
        assertEquals("http://api.carhelp.example/api/q1.html", shadow.getLastLoadedUrl());
        // The shadow keeps no real history, so going back is allowed by hand. Back then moves back
        // inside the page once, and the screen stays open.
        shadow.setCanGoBack(true);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(a.isFinishing());
    }
}
