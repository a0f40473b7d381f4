/*
 * Follows the registration screen's protocol link into UserProtocolActivity and checks how it
 * loads its page and retries. The intent the register screen started is replayed into a built
 * activity, so its extras reach it. A load error is then raised through the WebView's own client,
 * and the test checks the error panel, the spinner and the reloaded URL.
 */
package net.mirerex.cheyouyou.account;

import static net.mirerex.cheyouyou.account.Account.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.RegisterActivity;
import net.mirerex.cheyouyou.activity.UserProtocolActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProtocolTest {

    @Test
    public void showsTheRegistrationProtocolAndRetriesAFailedPage() {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        click(register, R.id.user_protocol);
        Intent i = next(register);
        assertEquals(UserProtocolActivity.class.getName(), i.getComponent().getClassName());

        UserProtocolActivity a = Robolectric.buildActivity(UserProtocolActivity.class, i).setup().get();
        assertEquals("注册协议", text(a, R.id.title_text));
        WebView web = (WebView) a.findViewById(R.id.web_view);
        String url = "http://www.company.example/api/reginfo.html";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; calling the client the activity installed makes
        // the load fail without any network.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host not found", url);
        assertEquals(View.VISIBLE, a.findViewById(R.id.request_info).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progress_bar).getVisibility());
        click(a, R.id.retry);
        assertEquals(View.GONE, a.findViewById(R.id.request_info).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.progress_bar).getVisibility());
        // Retrying loads the same URL again, not a different page, and swaps the error panel back
        // for the spinner.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
