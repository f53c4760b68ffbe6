/*
 * Loads a URL given in the launch intent into a WebView, and finishes at once with a toast if that
 * extra is empty. Navigations the page starts are intercepted: each target gets an appFrom=android
 * parameter, and the user token is added only when the target shares host and scheme with the
 * launch URL. The WebView is set up for script, DOM storage and wide-viewport pages, and is
 * detached and destroyed in onDestroy.
 */
package com.hk1949.jkhypat.home.healthactivity.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;

public class HealthActivityWebActivity extends NewBaseActivity {
    public static final String KEY_URL = "key_url";

    private CommonTitle commonTitle;
    private WebView webDetail;

    private String getIntentUrl;
    public static final String APP_TYPE = "android";
    private WebSettings webSettings;
    private String showUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_web);
        // Launch params are checked before any view setup, so getIntentUrl is non-empty whenever
        // initView and initValue run.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(getActivity(), "传递参数不合法", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        getIntentUrl = getIntent().getStringExtra(KEY_URL);
        return !StringUtil.isNull(getIntentUrl);
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        webDetail = (WebView) findViewById(R.id.web_detail);
        webSettings = webDetail.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Exposes this activity to page scripts under the name "webkit", but only on API 17
            // and above.
            webDetail.addJavascriptInterface(this, "webkit");
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);  //开启本地DOM存储
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);  //默认模式
        webSettings.setAllowFileAccess(true);  //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片

        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式

    }

    @Override
    protected void initValue() {
        webDetail.loadUrl(getIntentUrl);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);

        webDetail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                showUrl = url;
                showUrl = showUrl + (showUrl.contains("?") ? "&" : "?") + "appFrom=" + APP_TYPE;
                // The origin check uses the original url, not showUrl; a link to another host or
                // scheme gets appFrom but no token.
                if (isSameOrigin(url)) {
                    showUrl = showUrl + "&" + "token" + "=" + mUserManager.getToken(getActivity());
                }
                view.loadUrl(showUrl);
                // Returning true stops the WebView from loading the original url, so only the
                // rewritten load issued just above takes place.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                }

            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webDetail == null) {
                    return;
                }
            }
        });
    }

    private boolean isSameOrigin(String url) {
        Uri target = Uri.parse(url);
        Uri origin = Uri.parse(getIntentUrl);
        return target.getHost() != null
                && target.getHost().equalsIgnoreCase(origin.getHost())
                && target.getScheme() != null
                && target.getScheme().equalsIgnoreCase(origin.getScheme());
    }

    @Override
    protected void initRequest() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webDetail != null) {
            // Teardown order: drop the client so no more overrides run, blank the page and clear
            // its history, detach the view from its parent, then destroy it and null the field so
            // later checks see null.
            webDetail.setWebViewClient(null);
            webDetail.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webDetail.clearHistory();
            ((ViewGroup) webDetail.getParent()).removeView(webDetail);
            webDetail.destroy();
            webDetail = null;
        }
    }
}
