/*
 * Hosts a mall web page in a WebView and connects it to native login, tab switching and payment.
 * initViews sets up the WebView and exposes this fragment to page scripts as "webkit". initRQs
 * loads the start page and installs a client that routes links, toggles the shared bottom bar and
 * shows a no-network panel. The page calls gotoLogin, gotoPeopleCenter and gotoPay, passing the
 * name of a JavaScript function in its JSON; the fragment answers by loading a "javascript:" URL
 * that calls that function. WeChat results come back as an EventBus event, Alipay results through
 * a callback, and login success through a broadcast.
 */
package com.hk1949.jkhypat.fragment;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.WebShopInfo;
import com.hk1949.jkhypat.event.WeiXinNotify;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.business.request.GlobalConfigRequester;
import com.hk1949.jkhypat.global.ui.activity.MainActivity;
import com.hk1949.jkhypat.pay.ali.AliPayUtil;
import com.hk1949.jkhypat.pay.weixin.WeiXinPayUtil;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.IPUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingFragment extends BaseFragment {

    /**
     * Set to null in onDestroy, which is why onPageFinished checks it before use.
     */
    public WebView mWebview;
    private WebSettings webSettings;
    /**
     * Looked up on the activity rather than this fragment's root, so this is the activity's shared
     * bottom bar that the page logic shows and hides.
     */
    public LinearLayout commonbottom;

    private final String debugUrl = "https://sit.mall.example/#/mall/home?app=android";
    private final String releaseUrl = "https://www.mall.example/index.html#/mall/home?app=android";
    /**
     * Put in front of the token when it is appended to a URL. initRQs also cuts the log text at
     * this marker, so only the part before the token is logged.
     */
    private final String lastUrl = "&token=";

    private LoginSuccessReceiver loginSuccessReceiver;
    private IntentFilter loginReceiverFilter;

    /**
     * Set by gotoLogin from the page's JSON. The login receiver is only registered from
     * gotoLogin's dialog, so this name is already set when loginToJs runs.
     */
    private String loginFnName;
    /**
     * Set by gotoPay before either payment path starts, so payResult always targets the latest
     * page callback.
     */
    private String payFnName;
    private FrameLayout mainframe;

    private GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();

    /**
     * Becomes true once a token has been added to the loaded URL, so changeLoginState adds it at
     * most once.
     */
    private boolean isLogin = false;
    private LinearLayout llNoInternet;
    /**
     * Together with isError, this decides when a later page finish may hide the error panel.
     * showNoInternet sets isError; a reload tap sets isFromError and clears isError. If a new
     * error arrives before the page finishes, isError is true again and the panel stays.
     */
    private boolean isFromError = false;
    private boolean isError = true;
    private Button btnReload;

    /**
     * Builds a call such as javascript:onLogin('abc') from loginFnName and the current token, and
     * runs it on the UI thread because WebView calls must happen there.
     */
    private void loginToJs() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebview.loadUrl("javascript:" + loginFnName
                        + "(\'" + mUserManager.getToken(getActivity()) + "\')");
            }
        });
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_shopping);

        commonbottom = (LinearLayout) getActivity().findViewById(R.id.commonbottom);
        mainframe = (FrameLayout) getActivity().findViewById(R.id.mainframe);
        mWebview = (WebView) findViewById(R.id.web_shopping);
        llNoInternet = (LinearLayout) findViewById(R.id.ll_no_internet);
        btnReload = (Button) findViewById(R.id.btn_reload);
        //开启JavaScript支持
        webSettings = mWebview.getSettings();
        // JavaScript must be on for both the page and the bridge. Only methods marked
        // @JavascriptInterface are callable through the "webkit" object.
        webSettings.setJavaScriptEnabled(true);
        mWebview.addJavascriptInterface(this, "webkit");
        // Wide viewport together with overview mode makes the page lay out at the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDisplayZoomControls(false);

        // Gives page scripts localStorage and sessionStorage.
        webSettings.setDomStorageEnabled(true);
        //设置使用缓存的模式
        webSettings.setCacheMode(webSettings.LOAD_DEFAULT);
        //设置文件允许操作
        webSettings.setAllowFileAccess(true);
        //让JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置每次webview加载时自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置默认字符显示的编码
        webSettings.setDefaultTextEncodingName("utf-8");

        // Needed for onWeiXinNotify to receive events. This registration is paired with the
        // unregister call at the end of onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initRQs() {
        String webUrl;
        // The debug flag only chooses between the two start addresses; everything after this is
        // the same for both.
        if (globalConfigRequester.isDebugMode(getActivity())) {
            webUrl = debugUrl;
        } else {
            webUrl = releaseUrl;
        }

        // In guide mode no token is added and isLogin stays false, so changeLoginState can add the
        // token later once guide mode has ended.
        if (!AppConfig.isGuideMode()) {
            isLogin = true;
            webUrl += lastUrl + mUserManager.getToken(getActivity());
            // 日志中不输出token
            Log.e("WR url", webUrl.substring(0, webUrl.indexOf(lastUrl)));
        }
        mWebview.loadUrl(webUrl);

        mWebview.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("WR UrlLoading", url);
                // A URL whose host matches neither start address, or that has no host at all (as
                // with an opaque URI like "tel:123"), is handed to another app with ACTION_VIEW.
                // If no app can handle it, the exception is caught and the link is dropped.
                String host = Uri.parse(url).getHost();
                if (host == null || (!host.equals(Uri.parse(debugUrl).getHost())
                        && !host.equals(Uri.parse(releaseUrl).getHost()))) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // Links on the mall hosts are loaded explicitly in this WebView; returning true
                // stops the default handling from running as well.
                view.loadUrl(url);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.e("WR onPageStarted", url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Limited to devices before M. On M and later the request-based overload below
                // handles errors, and this check stops one failure from showing the panel twice.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showNoInternet();
                }
            }

            @RequiresApi(api = 23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main document shows the panel. A failing sub-resource such
                // as an image or script is ignored.
                if (request.isForMainFrame()) {
                    showNoInternet();
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                if (mWebview != null) {
                    // With history, the bar shows only on a URL containing "#/mall/home". For
                    // example, opening a product page hides it and going back to home shows it
                    // again. With no history (the first page), the bar is always shown.
                    if (mWebview.canGoBack()) {
                        Log.e("WR onPageFinished", mWebview.getUrl());
                        if (mWebview.getUrl().contains("#/mall/home")) {
                            Log.e("WR contains", "contains");
                            commonbottom.setVisibility(View.VISIBLE);
                        } else {
                            if (commonbottom.getVisibility() != View.GONE) {
                                Log.e("WR onPageFinished", "GONE");
                                commonbottom.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        commonbottom.setVisibility(View.VISIBLE);
                        Log.e("WR onPageFinished", "VISIBLE");
                    }

                    // While the error panel is up, the bar is kept visible so the user can still
                    // switch tabs.
                    if (llNoInternet.getVisibility() == View.VISIBLE) {
                        commonbottom.setVisibility(View.VISIBLE);
                    }
                    // Only the first page finish after a reload tap that found a network hides the
                    // panel and shows the WebView again.
                    if (isFromError && !isError) {
                        hideProgressDialog();
                        llNoInternet.setVisibility(View.GONE);
                        mWebview.setVisibility(View.VISIBLE);
                        Log.e("WR", "OnOnOnOnOnOnOnOnOnOnOnOn");

                    }
                }
            }
        });
        // Back key presses step back through the web history. On the first page the method returns
        // false, so the activity handles back itself.
        mWebview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
                        mWebview.goBack();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Runs again on every error and replaces the reload button's listener each time.
     */
    private void showNoInternet() {
        Log.e("WR", "showNoInternet");
        hideProgressDialog();
        isError = true;
        llNoInternet.setVisibility(View.VISIBLE);
        mWebview.setVisibility(View.INVISIBLE);
        commonbottom.setVisibility(View.VISIBLE);
        Toast.makeText(getActivity(), "网络状况较差,请检查您的网络后重试", Toast.LENGTH_SHORT).show();
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the active network before reloading. With no connection it only shows a
                // toast and leaves both flags unchanged.
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
                    // A second tap before any new error skips the reload, because isError is
                    // already false, but it still shows the progress dialog.
                    if (isError) {
                        mWebview.reload();
                    }
                    isFromError = true;
                    isError = false;
                    showProgressDialog("正在加载...");
                } else {
                    Toast.makeText(getActivity(), "无网路连接,请检查您的网络", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Parses fnName from the page's JSON and shows a dialog whose only button is "立即登录". The
     * receiver is created once and registered on the application context, so it outlives this
     * activity's callbacks until onDestroy unregisters it. When the login screen broadcasts
     * "action_login_success", loginToJs hands the token to the page.
     */
    @JavascriptInterface
    public void gotoLogin(String dataJson) {
        Log.e("WR gotoLogin", "gotoLogin():" + dataJson);
        Gson g = new Gson();
        final WebShopInfo webShopInfo = g.fromJson(dataJson, WebShopInfo.class);
        loginFnName = webShopInfo.getFnName();
        Log.e("WR gotoLogin", "fnName:" + loginFnName);
        final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
        dialog.getBtn_choice1().setVisibility(View.GONE);
        dialog.setChoiceTwoListener("立即登录", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                if (loginSuccessReceiver == null) {
                    loginSuccessReceiver = new LoginSuccessReceiver();
                    loginReceiverFilter = new IntentFilter("action_login_success");
                    getActivity().getApplicationContext().registerReceiver(loginSuccessReceiver, loginReceiverFilter);
                }

                Intent intent = new Intent();
                intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
                startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void gotoPeopleCenter() {
        // Does nothing in guide mode. Otherwise it switches MainActivity to tab index 5 and shows
        // the bar, on the UI thread because bridge methods are not called on it.
        if (!AppConfig.isGuideMode()) {
            Log.e("WR gotoPeopleCenter", "gotoPeopleCenter()");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    commonbottom.setVisibility(View.VISIBLE);
                    ((MainActivity) getActivity()).setTabSelection(5);
                }
            });
        }
    }

    /**
     * Created fresh on every gotoPay, so rqPayForWeiXin only works after gotoPay has built this
     * request and its listener.
     */
    JsonRequestProxy rq_pay_weixin;

    JsonRequestProxy rq_weixin_order_query;

    /**
     * Builds the WeChat prepay request and its listener first, then dispatches on the JSON's type:
     * "wx" or "ali". Any other type starts no payment and sends no result to the page. For WeChat,
     * the outcome later arrives through onWeiXinNotify.
     */
    @JavascriptInterface
    public void gotoPay(String dataJson) {
        rq_weixin_order_query = new JsonRequestProxy(URL.getWeiXinOrderQuery(mUserManager.getToken()));
        rq_pay_weixin = new JsonRequestProxy(URL.getWeiXinPrePayOrder(mUserManager.getToken()));
        rq_pay_weixin.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity) getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {
                    try {
                        JSONObject json = res.getJSONObject("data");
                        // The response code is upper-cased first, so "success" passes as well. A
                        // success fills a PayReq from the response's data object; any other code
                        // shows a toast and the page gets no result call.
                        if ("SUCCESS".equals(json.getString("return_code").toUpperCase())) {
                            PayReq req = new PayReq();
                            // The app id is stored in WeiXinPayUtil's static field so that class
                            // shares it, and it is assigned before the util is created below.
                            WeiXinPayUtil.WEIXIN_ID = json.getString("appid");
                            req.appId = WeiXinPayUtil.WEIXIN_ID;
                            req.partnerId = json.getString("mch_id");
                            req.prepayId = json.getString("prepay_id");
                            req.nonceStr = json.getString("nonce_str");
                            req.timeStamp = json.getString("timestamp");
                            // The package value is a fixed literal rather than a value taken from
                            // the response.
                            req.packageValue = "Sign=WXPay";
                            req.sign = json.getString("sign");

                            WeiXinPayUtil wxPayUtil = new WeiXinPayUtil(getActivity());
                            showProgressDialog("支付中");
                            wxPayUtil.sendPayRequest(req);

                        } else {
                            ToastFactory.showToast(getActivity(), "订单生成失败，请重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastFactory.showToast(getActivity(), "订单解析错误");
                    }
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });
        Log.e("WR gotoPay", "gotoPay():" + dataJson);
        Gson g = new Gson();
        WebShopInfo webShopInfo = g.fromJson(dataJson, WebShopInfo.class);
        payFnName = webShopInfo.getFnName();
        String oid = webShopInfo.getOid();
        double pay = webShopInfo.getPay();
        String type = webShopInfo.getType();
        if ("wx".equals(type)) {
            payByWeixin(oid, pay);
        } else if ("ali".equals(type)) {
            payByAli(oid, pay);
        }
    }

    /**
     * Calls the page's pay callback with a boolean, for example javascript:onPay(true).
     */
    private void payResult(final boolean result) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebview.loadUrl("javascript:" + payFnName
                        + "(" + result + ")");
            }
        });
    }

    /**
     * Builds the order description from the order id and sends the local IP with trade type "APP".
     * A JSON error while building the parameters shows a toast instead.
     */
    private void payByWeixin(String oid, double pay) {
        String des = "订单编号:" + oid;
        String ip = IPUtil.getIP(getActivity());
        String trade_type = "APP";
        try {
            rqPayForWeiXin(des, oid, pay, ip, trade_type);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastFactory.showToast(getActivity(), "参数错误请重试");
        }
    }

    /**
     * Shows a progress dialog; both Alipay callbacks hide it and report true or false to the page.
     */
    private void payByAli(String oid, double pay) {
        showProgressDialog("等待支付");
        String des = "订单编号:" + oid;
        AliPayUtil alipayUtil = new AliPayUtil(getActivity(), des, des, pay, oid);
        alipayUtil.setCallBack(new AliPayUtil.AliPayCallBack() {
            @Override
            public void success() {
                hideProgressDialog();
                payResult(true);
            }

            @Override
            public void failed(int status) {
                hideProgressDialog();
                payResult(false);
            }
        });
        alipayUtil.pay();
    }

    /**
     * 微信APP统一下单
     *
     * @param body             String 必需 商品描述
     * @param out_trade_no     String 必需 订单编号
     * @param total_fee        double 必需 总金额
     * @param spbill_create_ip String 必需 IP地址
     * @param trade_type       String 必需 交易类型
     * @throws JSONException
     */
    private void rqPayForWeiXin(String body, String out_trade_no, double total_fee
            , String spbill_create_ip, String trade_type) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("body", body);
        params.put("out_trade_no", out_trade_no);
        // Multiplies the amount by 100 and rounds. Rounding absorbs floating-point error: 0.29 *
        // 100 gives 28.999999999999996, which becomes 29 here instead of truncating to 28.
        params.put("total_fee", Math.round(total_fee * 100));
        params.put("spbill_create_ip", spbill_create_ip);
        params.put("trade_type", trade_type);
        params.put("attach", "1002");
        // Uses the request object made in gotoPay, whose listener turns the response into the
        // WeChat pay call.
        sendRQ(rq_pay_weixin, params);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("WR onResume", "onResume()");
        // Picks up a login that finished while this fragment was in the background, for example on
        // return from the login activity.
        changeLoginState();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mWebview != null) {
            mWebview.setWebViewClient(null);
            // Replaces the page with an empty document and clears history before teardown, so
            // nothing from the mall page stays loaded.
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();

            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.destroy();
            mWebview = null;
        }
        // Unregisters on the same application context used for registration. The null check covers
        // the case where gotoLogin's button was never pressed.
        if (null != loginSuccessReceiver) {
            getActivity().getApplicationContext().unregisterReceiver(loginSuccessReceiver);
            loginSuccessReceiver = null;
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread. Code 0 reports success, -2 only shows a toast and sends the page no
     * result, and -1, -1000 and any other code report failure. Every case hides the payment
     * progress dialog first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinNotify(WeiXinNotify obj) {
        hideProgressDialog();
        switch (obj.notify) {
            case 0:

                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                payResult(true);
                break;
            case -1:

                ToastFactory.showToast(getActivity(), "支付失败，请升级我们最新的APP版本");
                payResult(false);
                break;
            case -2:

                ToastFactory.showToast(getActivity(), "已取消支付");
                break;
            case -1000:

                ToastFactory.showToast(getActivity(), "未知错误1");
                payResult(false);
                break;
            default:

                ToastFactory.showToast(getActivity(), "未知错误5");
                payResult(false);
                break;
        }
    }

    /**
     * When tabs are switched with show and hide, onResume does not run, so becoming visible also
     * re-checks the login state.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            changeLoginState();
        }
    }

    /**
     * Runs only until a token has been added. Example: a current URL that already has "?" gets
     * "&token=abc" appended; one without "?" gets "?app=android&token=abc". Either way the page is
     * reloaded and isLogin is set.
     */
    private void changeLoginState() {
        if (!isLogin && !AppConfig.isGuideMode()) {
            String nowUrl = mWebview.getUrl();
            nowUrl += (nowUrl.contains("?") ? lastUrl : "?app=android" + lastUrl) + mUserManager.getToken(getActivity());
            mWebview.loadUrl(nowUrl);
            isLogin = true;
        }
    }

    /**
     * 登录成功广播
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {

        /**
         * Acts only on the action this receiver was registered for, then passes the token to the
         * page's login callback.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                Log.e("WR LoginActivity", "登陆成功");

                loginToJs();
            }
        }
    }

}
