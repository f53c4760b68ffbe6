/*
 * Shows the shop's order page in a WebView and lets that page start WeiXin or Ali payments, open a
 * customer-service chat, or close the screen. The start URL is the debug or release base, plus the
 * user's token unless the app is in guide mode. The page reaches the three @JavascriptInterface
 * methods through the "webkit" object. gotoPay saves the page's callback name and picks a payment
 * path. The Ali callback or the WeiXinNotify EventBus event then reports the outcome back through
 * payResult. Main-frame load errors swap the WebView for a no-internet layout whose reload button
 * works with the isError and isFromError flags.
 */
package com.hk1949.jkhypat.product;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.PrivateDoctorOrderBean;
import com.hk1949.jkhypat.bean.WebShopInfo;
import com.hk1949.jkhypat.event.WeiXinNotify;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.fragment.MessageFragment;
import com.hk1949.jkhypat.global.business.request.GlobalConfigRequester;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.IMUtil;
import com.hk1949.jkhypat.pay.ali.AliPayUtil;
import com.hk1949.jkhypat.pay.weixin.WeiXinPayUtil;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.IPUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class NewProductOrderManager extends BaseActivity {
    private WebView mWebview;
    private LinearLayout llNoInternet;
    private WebSettings webSettings;
    private Button btnReload;
    /**
     * Set by every gotoPay call and read by payResult, so a later gotoPay changes which page
     * function gets the result of a payment that is still pending.
     */
    private String payFnName;
    //测试网址
    private final String debugUrl = "https://test.shop.example/#/mall/order?app=android&";
    //生产网址
    private final String releaseUrl = "https://shop.example/index.html#/mall/order?app=android&";
    private GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();
    /**
     * Both base URLs end in "&", so adding "token=" and the token makes one more query parameter;
     * in guide mode the URL keeps its trailing "&".
     */
    private final String lastUrl = "token=";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_product_order_manager);
        // Registered here and unregistered in onDestroy, so onWeiXinNotify only gets events while
        // this activity exists.
        EventBus.getDefault().register(this);
        initView();
        initValue();
    }

    /**
     * Stays false until the reload button is tapped while a network is connected; until then
     * onPageFinished ignores page loads, so the first normal load does not touch the views or the
     * dialog.
     */
    private boolean isFromError = false;

    protected void initView() {
        mWebview = (WebView) findViewById(R.id.web_product_order_manager);
        llNoInternet = (LinearLayout) findViewById(R.id.ll_no_internet);
        btnReload = (Button) findViewById(R.id.btn_reload);
        webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Methods annotated @JavascriptInterface run on a WebView background thread, which is why
        // gotoPay and payResult post their work with runOnUiThread.
        mWebview.addJavascriptInterface(this, "webkit");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);//开启本地DOM存储
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);   //默认缓存模式
        webSettings.setAllowFileAccess(true);  //设置是否支持文件访问
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
    }

    /**
     * Starts true, is set true by showNoInternet and false by a reload tap; onPageFinished
     * restores the WebView only while it is false.
     */
    private boolean isError = true;

    protected void initValue() {
        String webUrl;
        if (globalConfigRequester.isDebugMode(getActivity())) {
            webUrl = debugUrl;
        } else {
            webUrl = releaseUrl;
        }
        if (!AppConfig.isGuideMode()) {
            webUrl = webUrl + lastUrl + mUserManager.getToken(getActivity());
        }
        mWebview.loadUrl(webUrl);
        mWebview.setWebViewClient(new WebViewClient() {
            //本站的链接在当前WebView中打开，外站的链接交给系统浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link to the debug or release host loads in this WebView. Any other host goes
                // to the system, and so does a URI with no host, such as a "tel:" link, because
                // getHost returns null for it. When no app can open it, the exception is only
                // logged. Returning true in both cases stops the WebView from loading the URL
                // itself.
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
                view.loadUrl(url);
                return true;
            }

            /**加载出错时显示网络不好页面（低于Android 6.0） */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On M and later, the newer overload's super call passes main-frame errors on to
                // this method, so the version check keeps showNoInternet from running twice there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showNoInternet();
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the page itself switches to the no-internet layout; a failed
                // image or script leaves the page on screen.
                if (request.isForMainFrame()) {
                    showNoInternet();
                }
            }

            /**页面加载完成 才使用*/
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //第一次进页面不处理
                if (isFromError) {
                    if (!isError) {
                        hideProgressDialog();
                        llNoInternet.setVisibility(View.GONE);
                        mWebview.setVisibility(View.VISIBLE);
                        Log.e("WR", "onPageFinished");
                    }
                }
            }
        });
        rq_weixin_order_query = new JsonRequestProxy(URL.getWeiXinOrderQuery(mUserManager.getToken()));
        rq_pay_weixin = new JsonRequestProxy(URL.getWeiXinPrePayOrder(mUserManager.getToken()));
        // Handles the prepay response from the server and turns its data object into a PayReq for
        // the WeiXin SDK.
        rq_pay_weixin.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseSuccess(String response) {
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                if (res != null) {
                    try {
                        JSONObject json = res.getJSONObject("data");
                        // The code is upper-cased, so any letter case of "success" is accepted. A
                        // missing key in "data" throws a JSONException, which is caught below as a
                        // parse error.
                        if ("SUCCESS".equals(json.getString("return_code").toUpperCase())) {
                            PayReq req = new PayReq();
                            // The appid from the server overwrites the static WEIXIN_ID before it
                            // is copied into the request, so later readers of that field see the
                            // same value.
                            WeiXinPayUtil.WEIXIN_ID = json.getString("appid");
                            req.appId = WeiXinPayUtil.WEIXIN_ID;

                            req.partnerId = json.getString("mch_id");
                            req.prepayId = json.getString("prepay_id");
                            req.nonceStr = json.getString("nonce_str");
                            req.timeStamp = json.getString("timestamp");
                            req.packageValue = "Sign=WXPay";
                            req.sign = json.getString("sign");
                            WeiXinPayUtil wxPayUtil = new WeiXinPayUtil(getActivity());
                            // The dialog stays open until onWeiXinNotify hides it when the SDK
                            // reports back.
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
        });
    }

    /**
     * 显示网络不好页面
     */
    private void showNoInternet() {
        Log.e("WR", "showNoInternet");
        hideProgressDialog();
        isError = true;
        llNoInternet.setVisibility(View.VISIBLE);
        mWebview.setVisibility(View.INVISIBLE);
        Toast.makeText(getActivity(), "网络状况较差,请检查您的网络后重试", Toast.LENGTH_SHORT).show();
        // The click listener is set again on each failure; it always replaces the one before.
        btnReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
                //判定网络是否可用
                if (info != null && info.isConnected()) {

                    //如果是重新刷新一次
                    if (isError) {
                        mWebview.reload();
                    }
                    isFromError = true;
                    isError = false;

                    showProgressDialog("正在加载...", true, false);
                } else {
                    Toast.makeText(getActivity(), "无网路连接,请检查您的网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mWebview != null) {
            // Teardown order: detach the client so no callbacks reach the destroyed activity,
            // blank the page, drop the history, remove the view from its parent, and only then
            // destroy it.
            mWebview.setWebViewClient(null);
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();
            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            mWebview.destroy();
            mWebview = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView's own history first; the activity handles it only when
        // there is nothing to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebview.canGoBack()) {
            mWebview.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @JavascriptInterface
    public void gotoPay(String json) {
        Log.e("WR gotoPay", "gotoPay():" + json);
        Gson gson = new Gson();
        // The page must send JSON with the fields WebShopInfo maps: the callback name, the order
        // id, the amount and the type. payFnName is saved before the type is checked, so it is
        // kept even when the type is not recognized.
        final WebShopInfo webShopInfo = gson.fromJson(json, WebShopInfo.class);
        payFnName = webShopInfo.getFnName();
        final String oid = webShopInfo.getOid();
        final double pay = webShopInfo.getPay();
        final String type = webShopInfo.getType();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only "wx" and "ali" start a payment; any other type does nothing and the page
                // gets no result.
                if ("wx".equals(type)) {
                    payByWeixin(oid, pay);
                } else if ("ali".equals(type)) {
                    payByAli(oid, pay);
                }
            }
        });
    }

    private void payResult(final boolean result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With payFnName "onPay" and a failed payment, this runs "javascript:onPay(false)"
                // on the page.
                mWebview.loadUrl("javascript:" + payFnName + "(" + result + ")");
            }
        });
    }

    JsonRequestProxy rq_weixin_order_query;
    JsonRequestProxy rq_pay_weixin;

    private void payByWeixin(String oid, double pay) {
        // The order id is placed in the description, the client IP is taken from IPUtil, and the
        // trade type is fixed to "APP".
        String description = "订单编号:" + oid;
        String ip = IPUtil.getIP(getActivity());
        String type = "APP";
        try {
            rqPayForWeiXin(description, oid, pay, ip, type);
        } catch (JSONException e) {
            e.printStackTrace();
            // If the parameters cannot be built, no request is sent and no result goes back to the
            // page.
            ToastFactory.showToast(getActivity(), "参数错误请重试");
        }
    }

    private void payByAli(String oid, double pay) {
        // The dialog is hidden in both Ali callbacks, and each one then reports true or false to
        // the page.
        showProgressDialog("等待支付");
        String description = "订单编号:" + oid;
        // The amount goes to AliPayUtil unchanged; only the WeiXin path converts it to hundredths.
        AliPayUtil alipayUtil = new AliPayUtil(getActivity(), description, description, pay, oid);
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

    private void rqPayForWeiXin(String body, String out_trade_no, double total_fee, String spbill_create_ip, String trade_type) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("body", body);
        params.put("out_trade_no", out_trade_no);
        // Rounding to a long gives hundredths of the amount: 12.34 becomes 1234. Because it rounds
        // instead of truncating, a product such as 19.99 * 100 that lands just under 1999 in
        // double arithmetic still gives 1999.
        params.put("total_fee", Math.round(100 * total_fee));
        params.put("spbill_create_ip", spbill_create_ip);
        params.put("trade_type", trade_type);
        params.put("attach", "1002");
        sendRQ(rq_pay_weixin, params);
    }

    @JavascriptInterface
    public void gotoChat() {
        Log.e("WR gotoChat", "gotoChat()");
        // Needs MessageFragment to hold at least one customer-service entry; the first entry's
        // doctor info supplies the chat partner's details.
        PrivateDoctorOrderBean doctor = MessageFragment.getCustomerServices().get(0);
        IMFactoryProxy.getInstance().getIMProxy(getActivity()).startCustomerServiceTextSingleChat(
                IMFactoryProxy.getInstance().getIDConvertor().getCustomerServiceId(), IMUtil.getChatPersonInfo(doctor.getDoctorInfo()));
    }

    @JavascriptInterface
    public void goBack() {
        Log.e("WR goBack", "goBack()");
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinNotify(WeiXinNotify obj) {
        hideProgressDialog();
        switch (obj.notify) {
            case 0:
                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                payResult(true);
                break;
            case -2:
                ToastFactory.showToast(getActivity(), "已取消支付");
                break;
            case -1:
                ToastFactory.showToast(getActivity(), "支付失败，请升级我们最新的APP版本");
                payResult(false);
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
}
