/*
 * Shows a page in a WebView, loading the URL passed in the "usual_questions_url" intent extra
 * under a fixed black title with a back arrow. initView builds the screen and turns on JavaScript,
 * DOM storage and pinch zoom without on-screen zoom buttons. The inner MyWebViewClient keeps every
 * link inside this WebView, hides the progress bar once a page finishes, and swaps in a retry
 * panel when loading fails. The hardware back key walks the page history before it closes the
 * activity, and the lifecycle callbacks pause, resume and destroy the WebView along with the
 * activity.
 */
package net.mirerex.cheyouyou.activity.selfcenter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.activity.BaseActivity;

/**
 * 常见问题
 */

public class UsualQuestionsActivity extends BaseActivity {
    private TextView mTitle;                //头部标题
    private ImageView mBack;               //返回箭头
    private WebView mWebView;
    private WebSettings mWebSettings;
    private ProgressBar mProgressBar;       //加载条
    private LinearLayout mRequestInfo;               //重新加载
    private ImageButton mRetry;             //点击重新加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // Hides the soft keyboard when the screen opens and resizes the layout, rather than
        // covering it, when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_ping_an_insurance);
        //标题
        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText("常见问题");
        mTitle.setTextColor(Color.BLACK);

        //返回箭头
        mBack = (ImageView) findViewById(R.id.title_left_btn);
        mBack.setImageResource(R.drawable.black_back_arrow_selector);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mWebView = (WebView) findViewById(R.id.web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mRequestInfo = (LinearLayout) findViewById(R.id.request_info);
        mRetry = (ImageButton) findViewById(R.id.retry);

        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setDisplayZoomControls(false);
        // The client has to be set before loadUrl, so that the first page and every later link go
        // through its overrides.
        mWebView.setWebViewClient(new MyWebViewClient());
        String url = getIntent().getStringExtra("usual_questions_url");
        mWebView.loadUrl(url);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back first steps through the WebView's own history. Only when no earlier page is left
        // does the activity handle the key and close.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the WebView's timers, scripts and media while the activity is in the background.
        mWebView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes what onPause paused when the screen comes back.
        mWebView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's native resources. No WebView call may follow this one.
        mWebView.destroy();
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Returning true after loading the link here keeps navigation inside this screen
            // instead of handing the URL to an external browser.
            mWebView.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, final String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            //加载为null
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            //隐藏加载条，显示重新加载
            mProgressBar.setVisibility(View.GONE);
            mRequestInfo.setVisibility(View.VISIBLE);
            //重新加载
            mRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRequestInfo.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mWebView.loadUrl(failingUrl);
                }
            });
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            mProgressBar.setVisibility(View.GONE);
            // The WebView is made visible only here, so it appears once a page has fully loaded.
            mWebView.setVisibility(View.VISIBLE);
        }
    }


}
