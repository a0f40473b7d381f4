/*
 * Hosts an insurance purchase web page in a WebView under a title bar with a back arrow. initView
 * sets up the window, scales the page to the screen width and loads a fixed start URL. The inner
 * WebViewClient keeps navigation inside the view, sends tel: links to the dialer, and swaps in a
 * retry panel when a load fails. The client and onKeyDown share mHistoryPageNumber: the client
 * counts pages as links are followed, and onKeyDown uses that count to decide whether the back key
 * steps back in the page or leaves the screen.
 */
package net.mirerex.cheyouyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.utils.L;

public class PingAnInsuranceActivity extends BaseActivity
{
    private TextView mTitle;
    private ImageView mBack;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private WebSettings mWebSettings;
    /**
     * This is the start page, and shouldOverrideUrlLoading resets the page count to 1 when a link
     * leads to exactly this string.
     */
    private String PING_AN_INSURANCE_URL = "http://u.pingan.com/upingan/upingan/insureAdLogin.html?kuai=11&mediasource=EC03-GDT-00";
    /**
     * Counts pages opened inside this screen, the entry page included; onKeyDown uses it to decide
     * whether back goes to the previous page or leaves.
     */
    private int mHistoryPageNumber = 1;
    private LinearLayout mRequestInfo;
    private ImageButton mRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView()
    {
        // ADJUST_RESIZE shrinks the layout when the keyboard opens, and STATE_HIDDEN keeps the
        // keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_ping_an_insurance);
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("购买保险");
        mTitle.setTextColor(Color.BLACK);
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w_screen = dm.widthPixels;
        mWebView = (WebView) findViewById(R.id.web_view);
        // The initial scale is a percentage that treats the page as 640 pixels wide, so a
        // 1080-pixel screen gives 100 * 1080 / 640 = 168.75, cast to 168.
        mWebView.setInitialScale((int) (100 * ((double) w_screen / 640)));
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mRequestInfo = (LinearLayout) findViewById(R.id.request_info);
        mRetry = (ImageButton) findViewById(R.id.retry);

        mWebSettings = mWebView.getSettings();
        // 支持javascript
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        // 设置出现缩放工具
        mWebSettings.setBuiltInZoomControls(true);
        // Built-in zoom keeps pinch zoom working, while the on-screen zoom buttons stay hidden.
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setSupportZoom(true);
        // LOAD_NO_CACHE makes every load come from the network instead of the WebView cache.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 覆写WebViewClient
        // 监听相关网页事件

        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.loadUrl(PING_AN_INSURANCE_URL);
    }

    private class MyWebViewClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Any URL containing "tel:" opens the dialer instead of loading in the page, and it
            // leaves the page count unchanged.
            if (url.contains("tel:"))
            {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else
            {
                // A link to the exact start URL resets the count to 1, and any other URL adds one,
                // so the start page followed by two links gives 3.
                if (PING_AN_INSURANCE_URL.equals(url))
                    mHistoryPageNumber = 1;
                else
                    mHistoryPageNumber++;
                mWebView.loadUrl(url);
            }
            // Returning true marks the URL as handled here, since it was either dialed or loaded
            // explicitly above.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            mProgressBar.setVisibility(View.GONE);
            // Loading an empty HTML document clears the failed page so that only the retry panel
            // shows.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mRequestInfo.setVisibility(View.VISIBLE);
            // The listener is set again on each error so that it captures the latest failing URL,
            // and a tap hides the panel, shows the progress bar and reloads that URL.
            mRetry.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    mRequestInfo.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mWebView.loadUrl(failingUrl);
                }
            });
        }

        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            mProgressBar.setVisibility(View.GONE);
            // The WebView is made visible once a page finishes loading.
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    protected void onPause()
    {
        super.onPause();
        mWebView.onPause();
        // An analytics event is recorded each time the screen pauses.
        MobclickAgent.onEvent(this, "gmbx");
    }

    protected void onResume()
    {
        super.onResume();
        mWebView.onResume();
    }

    protected void onDestroy()
    {
        super.onDestroy();

        // The WebView cannot be used after destroy, so this is the last call made on it.
        mWebView.destroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = true;
        // 记录的页面数大于1时才在网页内回退
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack())
        {
            // The history copy is used only to log its size.
            WebBackForwardList forwardList = mWebView.copyBackForwardList();
            L.d("forwardList.getSize()==" + forwardList.getSize());
            if (mHistoryPageNumber <= 1)
            {
                // When the WebView has history but the count is 1 or less, for example after a
                // link back to the start URL, the key goes to the activity's default handling.
                flag = super.onKeyDown(keyCode, event);
            } else
            {
                // Otherwise the page steps back and the count drops by one, so from a count of 3
                // two presses reach 1 and the third goes to the default handling.
                mWebView.goBack();
                mHistoryPageNumber--;
            }
        } else
        {
            // 默认返回键功能
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

}
