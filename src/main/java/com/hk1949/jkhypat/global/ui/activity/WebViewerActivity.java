/*
 * A simple in-app browser that opens the address passed in the intent extra "URL" in the layout's
 * WebView, with JavaScript and DOM storage on. A chrome client drives a progress bar and can copy
 * each page's title into the screen title. The web view client keeps link navigation inside the
 * same view. The back key and the left title button walk back through the history before leaving,
 * and lifecycle callbacks are passed on to the web view.
 */
package com.hk1949.jkhypat.global.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.utils.Logger;

/**
 * 一个简单的web浏览器
 */
public class WebViewerActivity extends BaseActivity {
	/**
	 * 通过webView显示网页
	 */
	public WebView mWebView;
	/**
	 * web页的URL
	 */
	public String mURL;
	/**
	 * 显示网页加载进度
	 */
	public ProgressBar pb_load;
	public String mTitle;

	public String getURL() {
		return mURL;
	}

	public void setURL(String strURL) {
		mURL = strURL;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取上一个intent携带过来的url地址
		mURL = getIntent().getStringExtra("URL");
		mTitle = getIntent().getStringExtra("title");
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.activity_web_browser);
		if (!TextUtils.isEmpty(mTitle))
			setTitle(mTitle);
		mWebView = (WebView) findViewById(R.id.webview);
		pb_load = (ProgressBar) findViewById(R.id.pb_load);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 启用 DOM 存储
		webSettings.setDomStorageEnabled(true);
		WebChromeClient wvcc = new WebChromeClient() {
			/**
			 * 动态加载网页 title
			 */
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A non-empty "title" extra fixes the screen title, and page titles are then
				// ignored; when the extra is missing or empty, each loaded page's own title is
				// shown instead.
				if (TextUtils.isEmpty(mTitle)) {
					setTitle(title);
					Logger.e("标题名称2 " + title);
				}
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb_load.setProgress(newProgress);
				// The bar is hidden when a load completes and shown again while a later navigation
				// loads.
				if (newProgress == 100) {
					pb_load.setVisibility(View.GONE);
				} else {
					pb_load.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		};
		mWebView.setWebChromeClient(wvcc);

		mWebView.setWebViewClient(new WebViewClient() {

			/**
			 * 拦截 url 跳转,在里边添加点击链接跳转或者操作 **/
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;// 返回false由WebView自己加载，否则APP处理
			}

		});
		loadURL();
	}

	public void loadURL() {
		// With no "URL" extra nothing loads, but the left-button handler below is still installed.
		if (mURL != null) {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					mWebView.loadUrl(mURL);

					Logger.e("loadUrl " + mURL);

				}
			}, 0);

		}
		setLeftImageButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					onBackPressed();
				}
			}
		});

	}

	@Override
	protected void onStart() {
		super.onStart();
		setLeftImageButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				} else {
					finish();
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = true;
		// Returning true without calling super keeps the back key from closing the page while the
		// web view can still go back one step.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWebView != null)
			mWebView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWebView != null)
			mWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null)
			mWebView.destroy();
	}
}
