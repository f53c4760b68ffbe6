/*
 * Shows a web page for the user's bonus inside a WebView, picking the debug or release base
 * address from GlobalConfigRequester and, outside guide mode, appending the user's token as a
 * query parameter. Load errors for the main page hide the WebView behind a no-internet panel. The
 * panel's reload button checks connectivity, reloads the page and shows a progress dialog.
 * onPageFinished brings the WebView back only when the isFromError and isError flags show a reload
 * with no fresh error. Back presses walk the web history first, and page script can close the
 * screen through the goBack bridge method.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.global.business.request.GlobalConfigRequester;

public class NewWebMyPacketActivity extends BaseActivity {
    private WebView mWebview;
    /**
     * Both base addresses end in "&", so the token pair that initValue appends becomes the next
     * query parameter; lastUrl is that pair's key.
     */
    private final String debugUrl = "https://sit.app.example/#/my/bonus?app=android&";
    private final String releaseUrl = "https://report.app.example/index.html#/my/bonus?app=android&";
    private final String lastUrl = "token=";

    private GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();

    private LinearLayout llNoInternet;
    private Button btnReload;
    /**
     * The two flags work together in onPageFinished: the panel is hidden only after the reload
     * button set isFromError and cleared isError, and no later error set isError again.
     */
    private boolean isFromError = false;
    private boolean isError = true;
    private WebSettings webSettings;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_my_packet);

        initView();
        initValue();
    }

    protected void initView() {
        mWebview = (WebView) findViewById(R.id.web_my_packet);
        llNoInternet = (LinearLayout) findViewById(R.id.ll_no_internet);
        btnReload = (Button) findViewById(R.id.btn_reload);

        webSettings = mWebview.getSettings();

        webSettings.setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods to page script under the name
        // webkit; that is how the page reaches goBack.
        mWebview.addJavascriptInterface(this, "webkit");


        // A wide viewport together with overview mode scales the page to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setBuiltInZoomControls(false);//设置显示缩放 false不允许放大缩小
        webSettings.setDisplayZoomControls(false);//设置缩放按钮 false不显示


        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");


    }

    protected void initValue() {
        boolean isDebugMode = globalConfigRequester.isDebugMode(getActivity());
        String webUrl = "";
        if (isDebugMode) {
            webUrl = debugUrl;
        } else {
            webUrl = releaseUrl;
        }

        if (!AppConfig.isGuideMode()) {
            // With token "abc", the result is the base address followed by "token=abc"; in guide
            // mode nothing is appended and the address ends at its trailing "&".
            webUrl += lastUrl + mUserManager.getToken(getActivity());
        }

        mWebview.loadUrl(webUrl);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 当打开连接时，不使用默认的浏览器，仍然使用当前的webView打开
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Below API 23 only this older overload is called and it carries no request, so
                // every reported error shows the panel; from API 23 the request-aware overload
                // below takes over.
                if (Build.VERSION.SDK_INT < 23) {
                    showNoInternet();
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main document counts, so a broken image or script leaves
                // the loaded page visible.
                if (request.isForMainFrame()) {
                    showNoInternet(); // 显示没有网络的错误页面
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (isFromError && !isError) {
                    hideProgressDialog();
                    llNoInternet.setVisibility(View.GONE);
                    mWebview.setVisibility(View.VISIBLE);
                    Log.e("WR", "onPageFinished");
                }
            }
        });
    }

    private void showNoInternet() {
        Log.e("WR", "showNoInternet");
        hideProgressDialog();
        // Marks the page as failed, which makes the reload button reload and keeps onPageFinished
        // from hiding the panel.
        isError = true;
        llNoInternet.setVisibility(View.VISIBLE);
        mWebview.setVisibility(View.INVISIBLE);
        Toast.makeText(getActivity(), "网络状况较差,请检查您的网络后重试", Toast.LENGTH_SHORT).show();
        // 再次刷新；
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                // With no active network, or one that isn't connected, the tap only shows a toast;
                // the panel and both flags stay as they are.
                if (mNetworkInfo == null || !mNetworkInfo.isConnected()) {
                    Toast.makeText(getActivity(), "无网路连接,请检查您的网络", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Reloads only while isError is set, so a second tap after a reload has started
                // doesn't start another one.
                if (isError) {
                    mWebview.reload();
                }
                // Set after reload() is requested; loading runs asynchronously, so onPageFinished
                // for the reloaded page sees isFromError true and isError false unless
                // showNoInternet ran again first.
                isFromError = true;
                isError = false;
                showProgressDialog("正在加载...", true, false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            // Clearing the client first keeps the error and finish callbacks from touching views
            // during teardown; the blank load and history clear empty the WebView before it is
            // detached and destroyed.
            mWebview.setWebViewClient(null);
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();

            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.destroy();
            mWebview = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back pops the web history first; only on the first page does the key fall through to the
        // activity's default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
            mWebview.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 供网页JS调用，关闭当前页面
    @JavascriptInterface
    public void goBack() {
        Log.e("WR goBack", "goBack()");
        finish();
    }

}
