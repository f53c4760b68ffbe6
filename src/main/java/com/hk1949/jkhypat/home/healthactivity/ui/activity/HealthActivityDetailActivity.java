/*
 * Shows a health-activity web page in a WebView and lets the page call native login, QR scanning,
 * picture upload and payment through methods exposed to script as "webkit". Each bridge call
 * stores the name of a page callback in a field and starts a native step. When that step finishes,
 * the result goes back by loading "javascript:callback('value')" on the UI thread. Picture uploads
 * go through a pick dialog, then the camera or album, then compression on background threads, then
 * an AliUploader upload whose signed URLs return as a JSON array. Payment results come from
 * Alipay's callback or a WeiXinNotify event, and login completion comes as a broadcast.
 */
package com.hk1949.jkhypat.home.healthactivity.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.hk1949.config.file.FileConfig;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.alioss.AliUploader;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.WebShopInfo;
import com.hk1949.jkhypat.event.WeiXinNotify;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.home.healthactivity.data.model.HealthActivity;
import com.hk1949.jkhypat.home.healthactivity.data.model.ToActivityJs;
import com.hk1949.jkhypat.pay.ali.AliPayUtil;
import com.hk1949.jkhypat.pay.weixin.WeiXinPayUtil;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.CacheUtil;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.IPUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.PictureHelper;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.hk1949.jkhypat.widget.OneColumnPickDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.kang.zbar.CameraTestActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launched with either a serialized HealthActivity under KEY_ACTIVITY or a page address under
 * KEY_URL; KEY_TITLE optionally replaces the default title.
 */
public class HealthActivityDetailActivity extends BaseActivity {
    public static final String KEY_ACTIVITY = "key_activity";
    public static final String KEY_URL = "key_url";
    public static final String KEY_TITLE = "key_title";
    private HealthActivity healthActivity;
    private CommonTitle commonTitle;
    private WebView webDetail;
    private String getIntentUrl;
    private String getIntentTitle;
    private WebSettings webSettings;
    private final static int FILECHOOSER_RESULTCODE = 2;
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessage;
    public static final int REQUEST_SELECT_FILE = 100;
    public static final String APP_TYPE = "android";
    /**
     * Created afresh in each gotoPay call; rqPayForWeiXin posts through it, so it must be assigned
     * before payByWeixin runs.
     */
    private JsonRequestProxy rq_pay_weixin;
    /**
     * Page callback for the payment outcome, invoked by payResult with a bare true or false.
     */
    private String payFnName;
    /**
     * Page callback that receives the user token after a login broadcast.
     */
    private String loginCallBackMethod;
    /**
     * Page callback shared by picture upload and QR scanning, so whichever bridge call ran last
     * owns it; it receives "upload", "cancel" or the JSON list of uploaded picture URLs.
     */
    private String picUpLoadMethodName;
    private static final int REQ_CODE_SCAN_QRCODE = 10;
    private final static String STR_CANCEL = "cancel";
    private final static String STR_UPLOAD = "upload";
    /**
     * Count sent by the page with activityUploadPic and passed on as the album's max_select_count.
     */
    private int availablePicCount;
    private AliUploader aliUploader;

    private List<String> mPickImageType;
    private OneColumnPickDialog<String> mPickImageTypeDialog;


    private File mTmpFile;
    private static final int REQUEST_IMAGE = 2;
    private static final int REQUEST_TAKE_PICTURE = 3;
    /**
     * Capture timestamp kept so onActivityResult and compressPicture rebuild exactly the path
     * handed to the camera.
     */
    private long mTakePictureTime;
    private ArrayList<String> mSelectPath;
    /**
     * Three worker threads run the per-image compression tasks of batchCompressBitmap; shut down
     * in onDestroy.
     */
    private ExecutorService mPool = Executors.newFixedThreadPool(3);

    /**
     * Paths of processed pictures; album picks are added at the front, and pool threads add under
     * this list's own lock.
     */
    private LinkedList<String> picLists = new LinkedList<>();

    private LoginSuccessReceiver loginSuccessReceiver = new LoginSuccessReceiver();
    private String showUrl;

    /**
     * Set to the number of images needing compression and decremented once for each failed
     * compression task.
     */
    private AtomicInteger leftTask = new AtomicInteger(0);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_detail);
        // If both extras are missing, the activity toasts and finishes without building views, so
        // webDetail stays null and onDestroy skips the unregistration that pairs with the
        // registration made here.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            //注册广播接收器
            getActivity().registerReceiver(loginSuccessReceiver,new IntentFilter("action_login_success"));
        } else {
            Toast.makeText(getActivity(), "传参" + "不合法", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private boolean getAndVerifyLaunchParams() {
        healthActivity = (HealthActivity) getIntent().getSerializableExtra(KEY_ACTIVITY);
        getIntentUrl = getIntent().getStringExtra(KEY_URL);
        getIntentTitle = getIntent().getStringExtra(KEY_TITLE);
        // Valid when at least one of the two extras is present; when both are, the KEY_URL address
        // wins in initValue and getStartHost.
        return healthActivity != null || getIntentUrl != null;
    }

    private void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        webDetail = (WebView) findViewById(R.id.web_detail_activity);
    }

    private void initValue() {

        // Option order matters: onPick maps index 0 to the camera and index 1 to the album.
        mPickImageTypeDialog = new OneColumnPickDialog<>(this);
        mPickImageType = new ArrayList<>();
        mPickImageType.add("拍照");
        mPickImageType.add("相册");
        mPickImageTypeDialog.setData(mPickImageType);
        aliUploader = new AliUploader(getActivity());
        aliUploader.setOnUploadListener(new AliUploader.OnUploadListener() {
            @Override
            public void onSuccess(Vector<String> objKeys) {
                List<String> picLists = new ArrayList<>();
                for (String s : objKeys) {
                    String picPath = aliUploader.getPublicSignUrl("hkfs", s);
                    picLists.add(picPath);
                }
                String jsonList = JSON.toJSONString(picLists);
                Logger.e("gjj 将list转换为json对象"," jsonList value:"+jsonList);
                upLoadToJs(jsonList);

            }

            @Override
            public void onFailed() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        ToastFactory.showToast(getActivity(),"上传图片失败，请重试!");
                    }
                });
            }
        });
        webSettings = webDetail.getSettings();
        webSettings.setAllowContentAccess(true);
        //不使用缓存
        webSettings.setAppCacheEnabled(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptEnabled(true);//如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        // Exposes every @JavascriptInterface method of this activity to page script as the global
        // object "webkit"; those methods run on a WebView background thread, which is why the
        // upload and callback paths post their UI work to the main thread.
        webDetail.addJavascriptInterface(this, "webkit");
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webSettings.setDisplayZoomControls(false);//不显示缩放控件
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 默认使用缓存
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式

        // With no KEY_URL the address is built from the activity's detail URL: signed in it
        // becomes detailUrl + "?token=T&appFrom=android&activityIdNo=N"; in guide mode the token
        // part is empty and the joiner turns into "?", giving detailUrl +
        // "?appFrom=android&activityIdNo=N".
        if (StringUtil.isNull(getIntentUrl)) {
            final String url = healthActivity.getActivityInfo().getDetailUrl();
            String  token = AppConfig.isGuideMode() ? "" : "?token=" + mUserManager.getToken(getActivity());
            String  connectionFlag = AppConfig.isGuideMode() ? "?" : "&";

            String detailUrl =  url + token + connectionFlag +
                    "appFrom=" + APP_TYPE +
                    "&activityIdNo=" + healthActivity.getActivityInfo().getActivityIdNo() ;

            Logger.e("gjj OO"," detailUrl value:"+url);
            webDetail.loadUrl(detailUrl);

        } else {
            webDetail.loadUrl(getIntentUrl);
        }


        Logger.e("gjj PP"," getURL value:"+webDetail.getUrl());
    }
    private void initEvent() {
        setLeftImageButtonListener(finishActivity);
        if (!StringUtil.isNull(getIntentTitle)) {
            setTitle(getIntentTitle);
        } else {
            setTitle("活动详情");
        }
        webDetail.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.e("gjj kkkk"," url value:"+url);
                WebView.HitTestResult hitTestResult = view.getHitTestResult();
                    // Only navigations whose URL lacks "token" and whose hit-test result has no
                    // extra data are taken over; if the upper-cased URL contains HTTP and its host
                    // matches the start page, the app tag and current token are appended, so a
                    // same-host "/list?page=2" becomes "/list?page=2&appFrom=android&token=T".
                    // Everything else falls through to default handling.
                    if (!url.contains("token") && hitTestResult.getExtra() == null ) {
                        boolean isHttp = url.toUpperCase().contains("HTTP");
                        if(isHttp && getStartHost() != null && getStartHost().equals(Uri.parse(url).getHost())){
                            url = url + (url.contains("?") ? "&" : "?") + "appFrom=android&token=" + mUserManager.getToken(getActivity());
                        }
                    // Loading here and returning true keeps the WebView from also loading the
                    // unmodified address.
                    webDetail.loadUrl(url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= 23) {
                }
            }

            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (webDetail == null)
                    return;
            }
        });
        webDetail.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the back key-down while the WebView has history, so the page steps back
                // instead of the activity closing; onBackPressed covers the case where this
                // listener does not receive the key.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && webDetail.canGoBack()) {
                    webDetail.goBack(); // goBack()表示返回WebView的上一页面
                    return true;
                }
                return false;
            }
        });
        /** 为选择图片方式设置监听器 */
        mPickImageTypeDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
            @Override
            public void onPick(int option) {
                if (option == 0) {
                    chooseFromTakePicture();
                } else if (option == 1) {
                    chooseFromAlbum();
                }
            }
        });
    }

    @JavascriptInterface
    public void gotoLogin(String json) {
        Logger.e("gjj login"," json value:"+json);
        Gson gson = new Gson();
        ToActivityJs toActivityJs = gson.fromJson(json, ToActivityJs.class);
        loginCallBackMethod = toActivityJs.getFnName();
        Intent intent = new Intent();
        intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
        startActivityForResult(intent, REQ_CODE_LOGIN);
    }

    @JavascriptInterface
    public void gotoScanCode(String json) {
        Gson gson = new Gson();
        ToActivityJs toActivityJs = gson.fromJson(json, ToActivityJs.class);
        picUpLoadMethodName = toActivityJs.getFnName();
        // When the camera permission is missing, haveCameraPermission starts the system request
        // and returns false, so the toast appears now and a later grant opens the scanner from
        // onRequestPermissionsResult.
        if (haveCameraPermission()) {
            Intent intentScan = new Intent(getActivity(), CameraTestActivity.class);
            intentScan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intentScan, REQ_CODE_SCAN_QRCODE);
        } else {
            ToastFactory.showToast(getActivity(), "调用摄像头权限已被禁止，请在权限管理重新授权！");
        }
    }

    /**
     *   fnName 用于获取js回调方法
     *   count  判断可上传图片数量
     *
     * @param json
     */
    @JavascriptInterface
    public void activityUploadPic(String json) {
        Logger.e("gjj KKKKKKK activityUploadPic"," json value:"+json);
        // The dialog is shown by posting to the main looper from a throwaway thread, because this
        // method runs on a WebView thread; the fnName and count parsed below feed upLoadToJs,
        // cancelToJs and chooseFromAlbum.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                showUpLoadPicDialog();
            }
        };
        new Thread() {
            @Override
            public void run() {
                // 定义一个Handler，使用主线程Looper
                Handler mHandler = new Handler(Looper.getMainLooper());
                // 执行这个Runnable对象
                mHandler.post(runnable);
            }
        }.start();

        Gson gson = new Gson();
        ToActivityJs toActivityJs = gson.fromJson(json, ToActivityJs.class);
        picUpLoadMethodName = toActivityJs.getFnName();
        availablePicCount = toActivityJs.getCount();
        Logger.e("gjj ##########"," picUpLoadMethodName value:"+picUpLoadMethodName +" availablePicCount value:"+availablePicCount);
    }

    private void upLoadToJs(final String value) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The value is wrapped in single quotes, so the page receives a string; fastjson
                // output uses double quotes, which fit inside.
                webDetail.loadUrl("javascript:" + picUpLoadMethodName + "('" + value + "')");
            }
        });
    }

    /**
     * Sends "cancel" to the upload callback when the pick dialog's cancel button is pressed.
     */
    private void cancelToJs(final String value){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webDetail.loadUrl("javascript:" + picUpLoadMethodName + "('" + value + "')");
            }
        });

    }

    /**
     * Passes the login token to the page's login callback; called from LoginSuccessReceiver.
     */
    private void reloadUrl(final  String value ){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webDetail.loadUrl("javascript:" + loginCallBackMethod + "('" + value + "')");
            }
        });
    }

    /**
     * Called just before uploadFiles, so the page sees "upload" ahead of the URL list.
     */
    private void uploadAndInformJs(final String value ){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webDetail.loadUrl("javascript:" + picUpLoadMethodName + "('" + value + "')");
            }
        });
    }

    private void showUpLoadPicDialog() {
        mPickImageTypeDialog.show();
        // With cancelable off, back presses and outside taps do not close the dialog; the cancel
        // button wired in informJsCondition closes it and notifies the page.
        mPickImageTypeDialog.setCancelable(false);
        informJsCondition();
    }

    private void informJsCondition() {
        // Each call installs a listener that tells the page "cancel" before dismissing;
        // onBackPressed calls this again.
        mPickImageTypeDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelToJs(STR_CANCEL);
                mPickImageTypeDialog.dismiss();
            }
        });
    }

    @JavascriptInterface
    public void gotoPay(String json) {
        // The request and its response handler are set up before the body is parsed, because
        // payByWeixin posts through rq_pay_weixin; type "wx" goes to WeChat, "ali" to Alipay, and
        // any other type does nothing and never calls the page back.
        rq_pay_weixin = new JsonRequestProxy(URL.getWeiXinPrePayOrder(mUserManager.getToken()));
        rq_pay_weixin.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);

                // When JsonUtil.getSuccess yields null, nothing further happens here.
                if (res != null) {
                    try {

                        JSONObject json = res.getJSONObject("data");
                        // The order's data must report return_code SUCCESS (compared upper-cased);
                        // its appid is also written into WeiXinPayUtil's static WEIXIN_ID before
                        // the PayReq is filled and sent, and the outcome returns as a WeiXinNotify
                        // event.
                        if ("SUCCESS".equals(json.getString("return_code").toUpperCase())) {
                            PayReq req = new PayReq();
                            WeiXinPayUtil.WEIXIN_ID = json.getString("appid");
                            req.appId = WeiXinPayUtil.WEIXIN_ID;
                            req.partnerId = json.getString("mch_id");
                            req.prepayId = json.getString("prepay_id");
                            req.nonceStr = json.getString("nonce_str");
                            req.timeStamp = json.getString("timestamp");
                            req.packageValue = "Sign=WXPay";

                            req.sign = json.getString("sign");
                            // 与微信通话。

                            WeiXinPayUtil  wxPayUtil = new WeiXinPayUtil(getActivity());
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

        Log.e("WR gotoPay", "gotoPay():" + json);
        Gson gson = new Gson();
        WebShopInfo webShopInfo = gson.fromJson(json, WebShopInfo.class);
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

    private void payResult(final boolean result) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The boolean is inserted unquoted, so the page receives a real true or false
                // rather than a string.
                webDetail.loadUrl("javascript:" + payFnName + "(" + result + ")");
            }
        });

    }

    private void payByWeixin(String oid, double pay) {
        final String body = "订单编号:" + oid;
        String ip = IPUtil.getIP(getActivity());
        String trade_type = "APP";
        // A JSONException while building the parameters only toasts; the page's payment callback
        // is not invoked.
        try {
            rqPayForWeiXin(body, oid, pay, ip, trade_type);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastFactory.showToast(getActivity(), "参数错误请重试");
        }
    }

    private void payByAli(final String oid, final double pay) {
        // The dialog stays up until AliPayUtil reports success or failure, and both paths report
        // to the page.
        showProgressDialog("等待支付");
        final String body = "订单编号:" + oid;

        AliPayUtil alipayUtil = new AliPayUtil(getActivity(), body, body, pay, oid);
        alipayUtil.setCallBack(new AliPayUtil.AliPayCallBack() {
            @Override
            public void success() {
                hideProgressDialog();
                payResult(true);
            }

            @Override
            public void failed(int reason) {
                hideProgressDialog();
                payResult(false);
            }
        });
        alipayUtil.pay();
    }

    private void rqPayForWeiXin(String body, String out_trade_no, double total_fee, String spbill_create_ip,
                                String trade_type)
            throws JSONException {

        JSONObject params = new JSONObject();
        params.put("body", body);
        // 商户订单
        params.put("out_trade_no", out_trade_no);
        // 微信金额以分为单位
        params.put("total_fee", Math.round(100 * total_fee));
        params.put("spbill_create_ip", spbill_create_ip);
        params.put("trade_type", trade_type);
        // 商家数据包
        params.put("attach", "1002");
        rq_pay_weixin.post(params);
    }

    private void chooseFromTakePicture() {
        // The timestamp is fixed first so the output path here matches the one rebuilt in
        // onActivityResult and compressPicture.
        mTakePictureTime = System.currentTimeMillis();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + getTakePicturePath(mTakePictureTime)));
        Log.i("O_O",getTakePicturePath(mTakePictureTime));
        startActivityForResult(intent, HealthActivityDetailActivity.REQUEST_TAKE_PICTURE);
    }

    private void chooseFromAlbum() {
        Intent intent = new Intent();
        boolean showCamera = false;
        int selectedMode = 1;
        int maxSelectCount = 9 - picLists.size();
        intent.setClass(getActivity(), MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", showCamera);
        // The limit comes from the page's count (availablePicCount), with the in-picker camera off
        // and select_count_mode 1.
        intent.putExtra("max_select_count", availablePicCount);
        intent.putExtra("select_count_mode", selectedMode);
        startActivityForResult(intent, HealthActivityDetailActivity.REQUEST_IMAGE);

    }

    private String getTakePicturePath(long takePictureTime) {
        // The file name is the timestamp formatted as "yyyy-MM-dd HH:mm:ss", so the same timestamp
        // always maps to the same file.
        return FileConfig.PATH_TAKE_PICTURE + "/" + DateUtil.getFormatDate(takePictureTime, "yyyy-MM-dd HH:mm:ss")
                + ".jpg";
    }

    private String getStartHost() {
        // Host of the start page (KEY_URL if set, else the activity's detail URL), used to limit
        // token appending and scanned-address loading to that host; null when neither yields a
        // URL.
        String startUrl = StringUtil.isNull(getIntentUrl) ? healthActivity.getActivityInfo().getDetailUrl() : getIntentUrl;
        return startUrl == null ? null : Uri.parse(startUrl).getHost();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinNotify(WeiXinNotify event) {
        // The progress dialog from gotoPay is hidden in every case; code 0 reports true, -2 only
        // toasts and leaves the page callback uncalled, and -1, -1000 and any other code report
        // false.
        hideProgressDialog();
        switch (event.notify) {
            case -1000: {
                ToastFactory.showToast(getActivity(), "未知错误1");
                payResult(false);
                break;
            }
            case -2: {
                ToastFactory.showToast(getActivity(), "已取消支付");
                break;
            }

            case -1: {
                ToastFactory.showToast(getActivity(), "支付失败，请升级我们最新的APP版本");
                payResult(false);
                break;
            }

            case 0: {
                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                payResult(true);

                break;
            }
            default: {
                ToastFactory.showToast(getActivity(), "未知错误5");
                payResult(false);

                break;
            }
        }
    }

    private void share() {
        // Needs healthActivity, which is set only when launched with KEY_ACTIVITY; it shares the
        // page currently shown, with the activity's picture, name and summary, through the
        // platform picked on a six-platform board.
        final String shareURL = webDetail.getUrl();
        new ShareAction(getActivity())
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE,
                        SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMImage thumb = new UMImage(getActivity(), healthActivity.getActivityInfo().getActivityPic());
                        UMWeb web = new UMWeb(shareURL);
                        web.setTitle(healthActivity.getActivityInfo().getActivityName());//标题
                        web.setThumb(thumb);  //缩略图
                        web.setDescription(healthActivity.getActivityInfo().getSummary());//描述
                        new ShareAction(getActivity()).withMedia(web)
                                .setPlatform(share_media)
                                .share();
                    }
                }).open();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webDetail != null) {
            // Teardown order: drop the client so no callbacks fire, load an empty document, clear
            // history, detach from the parent, then destroy and null the field.
            webDetail.setWebViewClient(null);
            webDetail.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webDetail.clearHistory();

            ((ViewGroup) webDetail.getParent()).removeView(webDetail);
            webDetail.destroy();
            webDetail = null;
            // Unregistered inside this block because registration in onCreate happens only on the
            // path where initView sets webDetail.
            getActivity().unregisterReceiver(loginSuccessReceiver);
        }
        // shutdown accepts no new tasks but lets already queued compression tasks finish.
        mPool.shutdown();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any non-OK result, including a cancelled camera, album or scanner, returns without
        // telling the page.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_CODE_SCAN_QRCODE) {
            String scanResult = intent.getStringExtra("Code");
            Logger.e("gjj 扫一扫回调"," scanResult value:"+scanResult);
            // 只在本页面的站点内打开扫到的地址
            if (getStartHost() != null && getStartHost().equals(Uri.parse(scanResult).getHost())) {
                webDetail.loadUrl(scanResult);
            }
        }

        /**
         * 处理多选和拍照的回调
         */
        if (requestCode == HealthActivityDetailActivity.REQUEST_IMAGE) {
            mSelectPath = intent.getStringArrayListExtra("select_result");
            String picturePath = "";
            // An empty or missing select_result list ends handling here.
            if (mSelectPath == null || mSelectPath.isEmpty()) return;
            picturePath = mSelectPath.get(0);
            Logger.e("gjj O_O 1"," mSelectPath size value:"+mSelectPath.size());

            batchCompressBitmap(mSelectPath);

        } else if (requestCode == HealthActivityDetailActivity.REQUEST_TAKE_PICTURE) {
            // Rebuilds the capture path from mTakePictureTime; compressPicture later reads this
            // mTmpFile field, so it must be assigned before that call.
            mTmpFile = new File(getTakePicturePath(mTakePictureTime));
            String path = mTmpFile.getParentFile().getAbsolutePath();
            Logger.e("gjj 9999999", " name value:" + mTmpFile.getName() + " path value:" + mTmpFile.getAbsolutePath());
            compressPicture(mTmpFile.getAbsolutePath(), mTmpFile.getName());

        }
    }

    private void uploadPics(List<String> pathList) {
        // The paths are copied into a new list before going to the uploader; both upload methods
        // store under "Avatar/" in "hkfs".
        List<String> localPaths = new ArrayList<>();
        localPaths.addAll(pathList);
        Logger.e("gjj O_O8"," localPaths size value:"+localPaths.size());
        uploadAndInformJs(STR_UPLOAD);
        aliUploader.uploadFiles(localPaths, "Avatar/", "hkfs");
    }

    private void uploadPic(String picPath) {
        List<String> localPaths = new ArrayList<>();
        localPaths.add(picPath);
        uploadAndInformJs(STR_UPLOAD);
        aliUploader.uploadFiles(localPaths, "Avatar/", "hkfs");
    }


    @Override
    public void onBackPressed() {
        // Steps back in WebView history and re-installs the cancel listener on the pick dialog;
        // with no history the activity closes normally.
        if(webDetail.canGoBack()){
            webDetail.goBack();
            informJsCondition();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Splits the paths into three groups: missing files are dropped, files under 1,000,000 bytes
     * go straight to uploads and picLists, and larger ones are compressed on mPool. A background
     * thread then waits on a latch counted down once per compression task, success or failure, and
     * uploads everything gathered. Example: a missing file, a 500 KB file and a 3 MB file leave
     * one task and a latch of 1, so the upload gets the 500 KB path plus the compressed copy.
     */
    public void batchCompressBitmap(final ArrayList<String> paths) {
        final ArrayList<String> deleted = new ArrayList<>();
        final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());

        for (String path : paths) {
            File file = new File(path);
            if (file == null || !file.exists()) {
                deleted.add(path);
                Logger.e("已移除不存在文件 " + path);
            } else {
                if (file.length() < 1000 * 1000) {
                    deleted.add(path);
                    Logger.e("已移除不需压缩的图片 " + path);
                    Logger.e("gjj O_O2"," deleted size value:"+deleted.size());
                    picLists.addFirst(path);
                    uploads.add(path);
                    Logger.e("gjj O_O3"," picLists size value:"+picLists.size());
                }
            }
        }
        // paths is the caller's list and is changed in place, leaving only files to compress.
        paths.removeAll(deleted);
        Logger.e("gjj O_O4"," paths size value:"+paths.size());

        // With nothing to compress the count is 0, so await returns at once and the small files
        // upload immediately.
        final CountDownLatch mLatch = new CountDownLatch(paths.size());

        leftTask.set(paths.size());
        Logger.e("任务数量 " + leftTask.get());
        new Thread() {
            @Override
            public void run() {
                for (String path : paths) {
                    File file = new File(path);
                    long sizeBefore = file.length();
                    Logger.e("压缩前大小 " + sizeBefore / 1024 + " KB");
                    final String picPath = file.getParentFile().getAbsolutePath();
                    final String picName = file.getName();
                    Logger.e("gjj O_O5 要压缩的图片 " + picPath + " " + picName);
                    Runnable mCompressTask = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Decodes within 1080x720 and saves a new JPEG in cacheDir/temp
                                // named after the current millisecond; the original file is left
                                // as it was.
                                Bitmap mBitmap = PictureHelper.getBitmapFromPath2(
                                        getActivity(), picPath + "/" + picName, 1080, 720);
                                String fileFolderPath = getActivity().getCacheDir() + "/temp/";
                                String fileName = System.currentTimeMillis() + "img.jpg";
                                Logger.e("压缩后的图片地址 " + fileFolderPath + fileName);
                                CacheUtil.saveBitmap(mBitmap, fileFolderPath, fileName);
                                File mTmpFile = new File(fileFolderPath + fileName);
                                Logger.e("压缩后大小 " + mTmpFile.length() / 1024 + " KB");
                                synchronized (picLists) {
                                    picLists.addFirst(mTmpFile.getAbsolutePath());
                                }
                                uploads.add(mTmpFile.getAbsolutePath());
                                mLatch.countDown();
                            } catch (Exception e) {
                                // A failed task still counts down so the waiting thread is not
                                // blocked; its image is simply absent from uploads.
                                leftTask.decrementAndGet();
                                mLatch.countDown();
                                e.printStackTrace();
                            }
                        }
                    };
                    mPool.execute(mCompressTask);
                }
                Logger.e("gjj O_O6 要压缩的图片 "," picLists size value:  "+picLists.size());
                try {
                    // Waits off the main thread; uploads is a synchronized list because pool
                    // threads append to it concurrently.
                    mLatch.await();
                    Logger.e("已完成所有任务");

                    Logger.e("gjj O_O7 picLists "," picLists size value:  "+picLists.size());

                    uploadPics(uploads);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                }
            }
        }.start();
    }


    /**
     * 压缩单张照片
     */
    private void compressPicture(final String picPath, final String picName) {

        // Decodes the captured photo within 1920x1080 and overwrites it in place, then uploads it
        // from the path rebuilt from mTakePictureTime; it relies on mTmpFile set by
        // onActivityResult. A null bitmap toasts and returns without calling the page back.
        Logger.e("文件路径 " + picPath + " 名称：" + picName);
        Logger.e("compressPicture " + picPath + " " + picName);
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Bitmap mBitmap = PictureHelper.getBitmapFromPath(getActivity(), picPath, 1920, 1080);
                    if (mBitmap == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastFactory.showToast(getActivity(), "图片压缩失败");
                            }
                        });
                        return;
                    }
                    CacheUtil.saveBitmap(mBitmap, new File(picPath).getParent() + "/", picName);
                    Logger.e("压缩后大小 " + mTmpFile.length() / 1024 + " KB");
                    picLists.add(mTmpFile.getAbsolutePath());
                    uploadPic(getTakePicturePath(mTakePictureTime));
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            ToastFactory.showToast(getActivity(), "压缩图片错误,请重新选择照片!");
                        }
                    });
                }
            }
        };

        thread.start();
    }



    //android 6.0以后 需要动态申请权限
    private  boolean  haveCameraPermission(){
        // Below API 23 this returns true without checking; otherwise only CAMERA is requested,
        // with request code 5, which onRequestPermissionsResult matches.
        boolean  haveCameraPermission = true;
        if (Build.VERSION.SDK_INT >= 23) {
            int hasCameraPermission = getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            List<String> permissions = new ArrayList<>();
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (!permissions.isEmpty()) {//如果有权限没有被授予的
                requestPermissions(permissions.toArray(new String[permissions.size()]), 5);
                haveCameraPermission = false;
            }
        }
        return haveCameraPermission;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For code 5, each denied permission clears getAllPermission and toasts for storage or
        // camera; only when all were granted does it open the scanner, whose result returns as
        // REQ_CODE_SCAN_QRCODE. Other codes go to the base class.
        switch (requestCode) {
            case 5:
                boolean getAllPermission = true;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {//选择了“始终允许”
                        System.out.println("Permissions --> " + "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {//选择了“禁止”
                        System.out.println("Permissions --> " + "Permission Denied: " + permissions[i]);
                        getAllPermission = false;
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getActivity(), "您没有写入本地数据的权限,请先同意授权", Toast.LENGTH_SHORT).show();
                        } else if (permissions[i].equals(Manifest.permission.CAMERA)) {
                            Toast.makeText(getActivity(), "您没有拍照功能的权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                if (getAllPermission) {
                    Intent intentScan = new Intent(getActivity(), CameraTestActivity.class);
                    intentScan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivityForResult(intentScan, REQ_CODE_SCAN_QRCODE);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
    /**
     * Registered in onCreate for "action_login_success"; hands the current token to the page's
     * login callback.
     */
    private class LoginSuccessReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_login_success".equals(intent.getAction())) {
                reloadUrl(mUserManager.getToken(getActivity()));
            }
        }
    }
}
