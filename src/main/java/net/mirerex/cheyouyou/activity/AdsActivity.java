/*
 * Shows an ad page. The AddsInfo from the "adds_info" extra gives the header title and the URL
 * loaded into a WebView with JavaScript, DOM storage, pinch zoom without on-screen buttons, and
 * caching turned off. Links open inside the same WebView, except URLs containing "tel:", which
 * open the dialer. The back key first steps back through the page history before leaving the
 * activity.
 */
package net.mirerex.cheyouyou.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import net.mirerex.cheyouyou.R;
import net.mirerex.cheyouyou.domain.AddsInfo;

/**
 * 用于显示广告
 */
public class AdsActivity extends Activity {
	private WebView mWebView;
	private WebSettings mWebSettings;
	private ImageView mBack;
	private TextView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);
		initView();

	}

	private void initView() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// The layout is inflated a second time here after onCreate, and the views below are found
		// in this second inflation.
		setContentView(R.layout.activity_ads);
		AddsInfo addsInfo = (AddsInfo) getIntent().getSerializableExtra(
				"adds_info");
		mTitle = (TextView) findViewById(R.id.title_text);
		mTitle.setText(addsInfo.getTitle());
		mTitle.setTextColor(Color.BLACK);
		mBack = (ImageView) findViewById(R.id.title_left_btn);
		mBack.setImageResource(R.drawable.black_back_arrow_selector);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 获取手机分辨率信息
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int widthPixels = dm.widthPixels;

		mWebView = (WebView) findViewById(R.id.web_view);
		// 获取webview参数
		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDomStorageEnabled(true);
		// 放大缩小控制
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setDisplayZoomControls(false);
		mWebSettings.setSupportZoom(true);
		// 设置此属性,可任意比例缩放
		mWebSettings.setLoadWithOverviewMode(true);
		mWebSettings.setUseWideViewPort(true);
		// LOAD_NO_CACHE makes every load come from the network rather than the WebView cache.
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 设置WebClient
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.loadUrl(addsInfo.getUrl());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while there is one. Otherwise the default handling closes
		// the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// 自定义webview client,网页在本页显示，电话链接调起拨号界面
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The check uses contains, so a "tel:" anywhere in the URL opens the dialer. Returning
			// true stops the WebView from handling the URL itself, which is why the other branch
			// loads it explicitly into this view.
			if (url.contains("tel:")) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
				startActivity(intent);
			} else {
				mWebView.loadUrl(url);
			}
			return true;
		}
	}
}
