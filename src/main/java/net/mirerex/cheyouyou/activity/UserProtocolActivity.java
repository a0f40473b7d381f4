/*
 * Shows a web page whose address and title come from the launching intent's "protocol_url" and
 * "title" extras, with a progress bar until the page finishes loading. MyWebViewClient keeps every
 * link inside this WebView. On a load error it swaps the page for a retry panel that reloads the
 * failed address. The WebView is paused and destroyed together with the activity.
 */
package net.mirerex.cheyouyou.activity;

import android.graphics.Color;
import android.os.Bundle;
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

public class UserProtocolActivity extends BaseActivity {

	private ImageView mBack;
	private TextView mTitle;
	private ProgressBar mProgressBar;
	private WebView mWebView;
	private WebSettings mWebSettings;
	private LinearLayout mRequestInfo;
	private ImageButton mRetry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		// Resizes the window for the soft keyboard and keeps the keyboard hidden when the screen
		// opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_ping_an_insurance);
		mTitle = (TextView) findViewById(R.id.title_text);
		mTitle.setText(getIntent().getStringExtra("title"));
		mTitle.setTextColor(Color.BLACK);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mBack.setImageResource(R.drawable.black_back_arrow_selector);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mWebView = (WebView) findViewById(R.id.web_view);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mRequestInfo = (LinearLayout) findViewById(R.id.request_info);
		mRetry = (ImageButton) findViewById(R.id.retry);
		mWebSettings = mWebView.getSettings();
		mWebSettings.setSupportZoom(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("protocol_url"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView when the activity is destroyed; it must not be used after this
		// call.
		mWebView.destroy();
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("http://test.api.example")) {

			}
			// Returning false lets this WebView load every clicked link itself instead of passing
			// it to another app.
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, final String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Loads an empty document to replace the WebView's built-in error page before the
			// retry panel is shown.
			mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			mProgressBar.setVisibility(View.GONE);
			mRequestInfo.setVisibility(View.VISIBLE);
			// A new listener is set on each error, so retry always reloads the most recent
			// failingUrl.
			mRetry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mRequestInfo.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.VISIBLE);
					mWebView.loadUrl(failingUrl);
				}
			});
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// This also runs for the blank page loaded in onReceivedError, so the progress bar is
			// hidden in both the success and the error case.
			mProgressBar.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		}
	}
}
