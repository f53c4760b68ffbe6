/*
 * Shows a web page in a WebView and exposes this activity to the page's JavaScript under the name
 * "webkit", so the page can ask for QR scanning, picture upload and payment. Each bridge method
 * parses its JSON argument, stores the page function that should receive the answer, and starts a
 * native flow. The answer goes back by loading a "javascript:fn('...')" URL on the UI thread.
 * Pictures pass from the camera or the multi-image picker through compression into picLists and
 * then to AliUploader, whose listener turns object keys into signed URLs for the page. Scan and
 * upload share picUpLoadMethodName, so the latest bridge call decides which page function receives
 * the next scan or upload result.
 */
package com.hk1949.jkhypat.home.healthactivity.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.hk1949.config.file.FileConfig;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.alioss.AliUploader;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.WebShopInfo;
import com.hk1949.jkhypat.event.WeiXinNotify;
import com.hk1949.jkhypat.factory.ToastFactory;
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
import com.hk1949.jkhypat.widget.OneColumnPickDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;
import com.kang.zbar.CameraTestActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.File;
import java.util.ArrayList;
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

public class HealthActivityListActivity extends BaseActivity {
    private WebView webDetail;
    /**
     * Sent to the page's upload callback when the user presses the picker dialog's cancel button.
     */
    private static final String STR_CANCEL = "cancel";
    /**
     * Sent to the page's upload callback just before files are handed to AliUploader, so the page
     * knows an upload has started.
     */
    private static final String STR_UPLOAD = "upload";
    /**
     * Name of the page function that receives true or false from payResult; gotoPay sets it on
     * every call.
     */
    private String payFnName;
    /**
     * Rebuilt on each gotoPay call before payByWeixin runs, because rqPayForWeiXin posts through
     * it and its listener turns the prepay response into a PayReq.
     */
    private JsonRequestProxy rq_pay_weixin;
    private OneColumnPickDialog<String> mPickImageTypeDialog;
    private AliUploader aliUploader;
    /**
     * Captured when the camera is launched; getTakePicturePath rebuilds the same file path from it
     * in onActivityResult and compressPicture, so it must not change between launch and result.
     */
    private long mTakePictureTime;
    public static final String APP_TYPE = "android";
    /**
     * Request codes used by onActivityResult to tell the album picker, QR scanner and camera
     * results apart.
     */
    private static final int REQUEST_IMAGE = 2;
    private static final int REQ_CODE_SCAN_QRCODE = 10;
    private static final int REQUEST_TAKE_PICTURE = 3;
    private List<String> mPickImageType;
    private WebSettings webSettings;
    private File mTmpFile;
    private ArrayList<String> mSelectPath;
    /**
     * Page function that receives scan text, the "upload"/"cancel" markers and the JSON list of
     * uploaded URLs; set by gotoScanCode and activityUploadPic.
     */
    private String picUpLoadMethodName;
    /**
     * Maximum picture count sent by the page, passed to the album picker as max_select_count.
     */
    private int availablePicCount;
    /**
     * Three worker threads, so batchCompressBitmap compresses at most three large pictures at
     * once.
     */
    private ExecutorService mPool = Executors.newFixedThreadPool(3);
    /**
     * Local paths of prepared pictures, added to from the camera path and from batch compression;
     * pool threads add to it under its own lock.
     */
    private LinkedList<String> picLists = new LinkedList<>();
    /**
     * Set to the number of pictures to compress in a batch and lowered by one for each compression
     * that throws.
     */
    private AtomicInteger leftTask = new AtomicInteger(0);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_detail_list);
        // initView must run first because initValue and initEvent both use webDetail.
        initView();
        initValue();
        initEvent();
    }

    private void initView() {
       webDetail=(WebView) findViewById(R.id.web_detail_activity);
    }

    @SuppressLint("JavascriptInterface")
    private void initValue() {
        // Position 0 of the list means camera and position 1 means album; the pick listener in
        // initEvent depends on this order.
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
                for (String objKey : objKeys) {
                    String picPath = aliUploader.getPublicSignUrl("hkfs", objKey);
                    picLists.add(picPath);
                }
                String jsonList = JSON.toJSONString(picLists);
                //将list对象转换为json对象
                Logger.e("gjj 将list转换为json对象", " jsonList value:" + jsonList);
                upLoadToJs(jsonList);

            }

            @Override
            public void onFailed() {
                // Hides the progress dialog and shows the failure toast through mHandler; the page
                // is not told about the failure.
                hideProgressDialog();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastFactory.showToast(getActivity(), "上传图片失败，请重试!");
                    }
                });
            }
        });
        webSettings = webDetail.getSettings();
        webSettings.setAllowContentAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 启用支持javascript
        webSettings.setJavaScriptEnabled(true);
        // Lets page scripts call the @JavascriptInterface methods of this activity through a
        // global object named webkit; those calls arrive on a WebView thread, not the UI thread.
        webDetail.addJavascriptInterface(this, "webkit");
        // 保证页面正常的显示
        webSettings.setUseWideViewPort(true); // 设置此属性，可任意比例缩放
        webSettings.setLoadWithOverviewMode(true); // 和setUseWideViewPort(true)一起解决网页自适应问题
        // 不显示webview缩放按钮
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // The user's token and appFrom=android travel as query parameters; the log line prints the
        // URL without the query string.
        String detailUrl = URL.getWebAppAPI()+"ghp/person/activity?"  + "token=" + mUserManager.getToken(getActivity()) + "&appFrom=android";
        Logger.e("gjj OO", " detailUrl value:" + URL.getWebAppAPI() + "ghp/person/activity");
        webDetail.loadUrl(detailUrl);
    }

    private void initEvent() {
        setLeftImageButtonListener(finishActivity);
        setTitle("活动详情");
        webDetail.setWebViewClient(new WebViewClient() {
            // Loads every link inside this same WebView instead of handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                }
            }


            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            public void onPageFinished(WebView view, String url) {
                if (webDetail == null) {
                    return;
                }
            }
        });

        webDetail.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key steps back through page history while there is any; returning false
                // otherwise lets the normal back handling close the activity.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (webDetail.canGoBack()) {
                        webDetail.goBack();// 返回前一个页面
                        return true;
                    }
                }
                return false;
            }
        });

        mPickImageTypeDialog.setOnPickListener(new OneColumnPickDialog.OnPickListener() {
            @Override
            public void onPick(int position) {
                // Indices match the order of mPickImageType: 0 opens the camera, 1 the album.
                if (position == 0) {
                    chooseFromTakePicture();
                } else if (position == 1) {
                    chooseFromAlbum();
                }
            }
        });

    }

    // 扫码
    @JavascriptInterface
    public void gotoScanCode(final String json) {
        // Stores fnName for resultBackToJs. Without camera permission, haveCameraPermission asks
        // for it and the scanner is started from onRequestPermissionsResult instead of here.
        Gson gson = new Gson();
        ToActivityJs toActivityJs = gson.fromJson(json, ToActivityJs.class);
        picUpLoadMethodName = toActivityJs.getFnName();
        if (haveCameraPermission()) {
            Intent intentScan = new Intent(getActivity(), CameraTestActivity.class);
            intentScan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intentScan, REQ_CODE_SCAN_QRCODE);
        } else {
            ToastFactory.showToast(getActivity(), "调用摄像头权限已被禁止，请在权限管理重新授权！");
        }

    }

    @JavascriptInterface
    public void activityUploadPic(final String json) {
        Logger.e("gjj KKKKKKK activityUploadPic", " json value:" + json);
        // Posted through mHandler because bridge calls arrive on a WebView thread and the dialog
        // must be shown on the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showUpLoadPicDialog();
            }
        });
        Gson gson = new Gson();
        ToActivityJs toActivityJs = gson.fromJson(json, ToActivityJs.class);
        // fnName and count are read after the dialog is posted; chooseFromAlbum and the upload
        // callbacks use them once the user picks an option.
        picUpLoadMethodName = toActivityJs.getFnName();
        availablePicCount = toActivityJs.getCount();
        Logger.e("gjj ##########", " picUpLoadMethodName value:" + picUpLoadMethodName + " availablePicCount value:" + availablePicCount);

    }

    private void upLoadToJs(final String str) {
        // Runs on the UI thread because WebView calls must be made there; str is the JSON array of
        // URLs, placed inside single quotes.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webDetail.loadUrl("javascript:" + picUpLoadMethodName + "('" + str + "')");
            }
        });
    }

    private void cancelToJs(final String str) {
        // Same call shape as upLoadToJs, used for the "cancel" marker.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webDetail.loadUrl("javascript:" + picUpLoadMethodName + "('" + str + "')");
            }
        });
    }

    // 二维码结果str传给页面的fnName方法
    private void resultBackToJs(final String str) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The scan text is passed through escapeJs before it is placed between single
                // quotes.
                webDetail.loadUrl("javascript:" + picUpLoadMethodName + "('" + escapeJs(str) + "')");
            }
        });
    }

    // 转义后再拼进单引号的javascript字符串，防止扫码内容注入脚本
    private static String escapeJs(String str) {
        // A null input stays null, and string concatenation then puts the text null between the
        // quotes.
        if (str == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again; for example a'b\ becomes a\'b\\.
        return str.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void uploadAndInformJs(final String str) {
        // Tells the page that an upload is starting, using the "upload" marker.
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webDetail.loadUrl("javascript:" + picUpLoadMethodName + "('" + str + "')");
            }
        });
    }


    private void showUpLoadPicDialog() {
        // Made non-cancelable so back or outside taps cannot close it; only the cancel button
        // closes it, and that button reports "cancel" to the page.
        mPickImageTypeDialog.show();
        mPickImageTypeDialog.setCancelable(false);
        informJsCondition();
    }

    private void informJsCondition() {
        // Rebinds the cancel button each time; the click reports "cancel" to whichever page
        // function picUpLoadMethodName names at that moment, then closes the dialog.
        mPickImageTypeDialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelToJs(STR_CANCEL);
                mPickImageTypeDialog.dismiss();
            }
        });
    }


    // 发起支付（微信/支付宝）
    @JavascriptInterface
    public void gotoPay(final String json) {
        // The request and its listener are set up before the JSON is parsed, because payByWeixin
        // posts through rq_pay_weixin straight away.
        showProgressDialog();
        rq_pay_weixin = new JsonRequestProxy(URL.getWeiXinPrePayOrder(mUserManager.getToken()));
        rq_pay_weixin.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                // JsonUtil.getSuccess yields null for a failed response; then only the progress
                // dialog is hidden and the page gets no payment result.
                JSONObject res = JsonUtil.getSuccess(getActivity(), response);
                hideProgressDialog();
                if (res != null) {
                    try {
                        JSONObject json = res.getJSONObject("data");

                        // The code is upper-cased before comparing, so "success" and "SUCCESS" are
                        // both accepted.
                        if ("SUCCESS".equals(json.getString("return_code").toUpperCase())) {

                            PayReq req = new PayReq();
                            // The appid from the server is written to the static
                            // WeiXinPayUtil.WEIXIN_ID as well as to the request.
                            WeiXinPayUtil.WEIXIN_ID = json.getString("appid");
                            req.appId = WeiXinPayUtil.WEIXIN_ID;
                            // 微信商户平台的商户id
                            req.partnerId = json.getString("mch_id");
                            req.prepayId = json.getString("prepay_id");
                            req.nonceStr = json.getString("nonce_str");
                            req.timeStamp = json.getString("timestamp");
                            req.packageValue = "Sign=WXPay";
                            req.sign = json.getString("sign");

                            WeiXinPayUtil wxPayUtil = new WeiXinPayUtil(getActivity());
                            // This progress dialog stays up until onWeiXinNotify hides it when the
                            // payment result event arrives.
                            showProgressDialog("支付中");
                            //发送请求 调用微信支付界面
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
        // type "wx" goes to the prepay request and "ali" to AliPayUtil; any other type starts
        // neither flow.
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

    //支付结果返回给页面
    private void payResult(final boolean result) {
        this.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The boolean is written unquoted, so the page receives fn(true) or fn(false).
                webDetail.loadUrl("javascript:" + payFnName + "(" + result + ")");
            }
        });
    }

    //    开始微信支付
    private void payByWeixin(final String oid, double pay) {
        // The order id serves as both the readable body text and out_trade_no.
        String body = "订单编号:" + oid;
        String out_trade_no = oid;
        double total_fee = pay;
        // Client IP from IPUtil, sent as spbill_create_ip.
        String spbill_create_ip = IPUtil.getIP(getActivity());
        String trade_type = "APP";
        try {
            rqPayForWeiXin(body, out_trade_no, total_fee, spbill_create_ip, trade_type);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastFactory.showToast(getActivity(), "参数错误请重试");
        }
    }

//     开始支付宝支付
    private void payByAli(final String oid, final double pay) {
        showProgressDialog("等待支付");
        String body = "订单编号:" + oid;
        String out_trade_no = oid;
        double total_fee = pay;
        // The same body string is passed for two of the constructor's text arguments.
        AliPayUtil alipayUtil = new AliPayUtil(getActivity(), body, body, total_fee, out_trade_no);
        alipayUtil.setCallBack(new AliPayUtil.AliPayCallBack() {
            // Both callbacks hide the waiting dialog and report to payFnName; failed ignores the
            // status code.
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
        // total_fee 以分为单位
        params.put("total_fee", Math.round(total_fee * 100));
        params.put("spbill_create_ip", spbill_create_ip);
        params.put("trade_type", trade_type);
        params.put("attach", "1002");
        rq_pay_weixin.post(params);
    }

    private void chooseFromTakePicture() {
        mTakePictureTime = System.currentTimeMillis();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + getTakePicturePath(mTakePictureTime)));
        Log.i("O_O", getTakePicturePath(mTakePictureTime));
        startActivityForResult(intent, REQUEST_TAKE_PICTURE);
    }

    private void chooseFromAlbum() {
        boolean showCamera = false;
        int selectedMode = 1;
        // availablePicCount from the page, not imageNum, is sent as the picker's limit.
        int imageNum = 9 - picLists.size();
        Intent intent = new Intent();
        intent.setClass(getActivity(), MultiImageSelectorActivity.class);
        // 是否显示相机
        intent.putExtra("show_camera", showCamera);
        // 最大图片选择数量
        intent.putExtra("max_select_count", availablePicCount);
        // 设置模式 (支持 单选/多选)
        intent.putExtra("select_count_mode", selectedMode);
        startActivityForResult(intent, REQUEST_IMAGE);
    }

    private String getTakePicturePath(long takePictureTime) {
        // The name has second precision, so two photos taken within the same second map to the
        // same file.
        return FileConfig.PATH_TAKE_PICTURE
                + "/"
                + DateUtil.getFormatDate(takePictureTime, "yyyy-MM-dd HH:mm:ss")
                + ".jpg";
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinNotify(WeiXinNotify obj) {
        hideProgressDialog();
        switch (obj.notify) {
            case -2:
                //用户取消支付
                ToastFactory.showToast(getActivity(), "已取消支付");
                break;
            case -1:
                //支付错误
                ToastFactory.showToast(getActivity(), "支付失败，请升级我们最新的APP版本");
                payResult(false);
                break;
            case 0:
                //支付成功
                ToastFactory.showToast(getActivity(), "支付成功，请到订单列表查看。");
                payResult(true);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the client, blanks the page, clears history and removes the view from its
        // parent before destroy; the field is then nulled, which the onPageFinished check looks
        // for.
        if (webDetail != null) {
            webDetail.setWebViewClient(null);
            webDetail.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webDetail.clearHistory();
            ((ViewGroup) webDetail.getParent()).removeView(webDetail);
            webDetail.destroy();
            webDetail = null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled camera, picker or scanner sends nothing back
        // to the page.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQ_CODE_SCAN_QRCODE) {
                // The scanner returns its text under the extra "Code".
                String scanResult = data.getStringExtra("Code");
                Logger.e("gjj 扫一扫回调", " scanResult value:" + scanResult);
                resultBackToJs(scanResult);
            }
            if (requestCode == REQUEST_IMAGE) {

                // The picker returns paths under "select_result"; a null or empty list ends here
                // with no page callback.
                mSelectPath = data.getStringArrayListExtra("select_result");
                StringBuilder sb = new StringBuilder();
                if (mSelectPath == null || mSelectPath.isEmpty()) return;
                String picPth = mSelectPath.get(0);
                Logger.e("gjj O_O 1", " mSelectPath size value:" + mSelectPath.size());
                batchCompressBitmap(mSelectPath);
            }


            if (requestCode == REQUEST_TAKE_PICTURE) {
                // Rebuilds the photo path from mTakePictureTime; mTmpFile must be set here because
                // compressPicture reads it later.
                mTmpFile = new File(getTakePicturePath(mTakePictureTime));
                String picPath = mTmpFile.getParentFile().getAbsolutePath();
                String picName = mTmpFile.getName();
                Logger.e("gjj 9999999", " name value:" + mTmpFile.getName() + " path value:" + mTmpFile.getAbsolutePath());
                compressPicture(mTmpFile.getAbsolutePath(), mTmpFile.getName());
            }
        }
    }

    private void uploadPics(List<String> pathList) {
        // Copies the list before upload, then sends the "upload" marker and uploads into folder
        // "Avatar/" of bucket "hkfs"; the result arrives at the listener set in initValue.
        List<String> localPaths = new ArrayList<>();
        localPaths.addAll(pathList);
        Logger.e("gjj O_O8", " localPaths size value:" + localPaths.size());
        uploadAndInformJs(STR_UPLOAD);
        aliUploader.uploadFiles(localPaths, "Avatar/", "hkfs");
    }

    private void uploadPic(String picth) {
        // Single-file form of uploadPics, used by the camera path.
        List<String> localPaths = new ArrayList<>();
        localPaths.add(picth);
        uploadAndInformJs(STR_UPLOAD);
        aliUploader.uploadFiles(localPaths, "Avatar/", "hkfs");
    }

    @Override
    public void onBackPressed() {
        // Steps back through page history and rebinds the dialog's cancel button; with no history
        // the activity closes normally.
        if (webDetail.canGoBack()) {
            webDetail.goBack();
            informJsCondition();
        } else {
            super.onBackPressed();
        }
    }

    private void compressPicture(final String picPath, final String picName) {
        Logger.e("文件路径 " + picPath + " 名称：" + picName);
        Logger.e("compressPicture " + picPath + " " + picName);
        // Decoding and saving run on a new thread to keep them off the UI thread. The bitmap is
        // decoded within 1920x1080 and saved over the original file, since the directory and name
        // are unchanged, then that path is uploaded.
        Thread compressThread = new Thread() {
            @Override
            public void run() {
                try {
                    final Bitmap bitmap = PictureHelper.getBitmapFromPath(getActivity(), picPath, 1920, 1080);
                    // A null bitmap shows a toast and uploads nothing.
                    if (bitmap == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastFactory.showToast(getActivity(), "图片压缩失败");
                            }
                        });
                    } else {
                        CacheUtil.saveBitmap(bitmap, new File(picPath).getParent() + "/", picName);
                        Logger.e("压缩后大小 " + (mTmpFile.length() / 1024) + " KB");
                        picLists.add(mTmpFile.getAbsolutePath());
                        uploadPic(getTakePicturePath(mTakePictureTime));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception hides the progress dialog and asks the user to pick again.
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
        compressThread.start();
    }


    public void batchCompressBitmap(ArrayList<String> paths) {
        // deleted has two roles: paths added to it are removed from paths before compression, and
        // after the latch the same list is passed to uploadPics. For example, picking a 400 KB and
        // a 2.5 MB photo puts the 400 KB original into it at once, compresses only the 2.5 MB one,
        // and uploads both once the latch opens.
        final ArrayList<String> deleted = new ArrayList<>();
        for (final String str : paths) {
            File file = new File(str);
            // Paths whose file does not exist are left out of compression.
            if (file == null || !file.exists()) {
                deleted.add(str);
                Logger.e("已移除不存在文件 " + str);
            } else if (file.length() < 1000 * 1000) {
                deleted.add(str);
                Logger.e("已移除不需压缩的图片 " + str);
                Logger.e("gjj O_O2", " deleted size value:" + deleted.size());
                picLists.addFirst(str);
                Logger.e("gjj O_O3", " picLists size value:" + picLists.size());
            }
        }
        // After removal, paths holds only the files to compress, so the latch count equals the
        // number of tasks; a count of 0 lets await return at once and the upload proceeds.
        paths.removeAll(deleted);
        Logger.e("gjj O_O4", " paths size value:" + paths.size());
        final CountDownLatch mLatch = new CountDownLatch(paths.size());
        leftTask.set(paths.size());
        Logger.e("任务数量 " + leftTask.get());
        // A separate coordinator thread waits on the latch, so onActivityResult returns without
        // blocking the UI thread.
        final Thread thread = new Thread() {
            @Override
            public void run() {
                for (final String l : paths) {
                    final File file = new File(l);
                    Logger.e("压缩前大小 " + (file.length() / 1024) + " KB");
                    final String picPath = file.getParentFile().getAbsolutePath();
                    final String picName = file.getName();
                    Logger.e("gjj O_O5 要压缩的图片 " + picPath + " " + picName);

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Each large picture is decoded within 1080x720 and written to the
                                // cache's temp folder under a millisecond-based name.
                                Bitmap bitmap = PictureHelper.getBitmapFromPath2(getActivity(), picPath + "/" + picName, 1080, 720);
                                String cachePath = getActivity().getCacheDir() + "/temp/";
                                String cacheName = System.currentTimeMillis() + "img.jpg";
                                Logger.e("压缩后的图片地址 " + cachePath + cacheName);
                                CacheUtil.saveBitmap(bitmap, cachePath, cacheName);
                                File newFile = new File(cachePath + cacheName);
                                Logger.e("压缩后大小 " + (newFile.length() / 1024) + " KB");

                                // Locking picLists guards both lists, because up to three pool
                                // threads add to them at once.
                                synchronized (picLists) {
                                    picLists.addFirst(newFile.getAbsolutePath());
                                    deleted.add(newFile.getAbsolutePath());
                                }
                                mLatch.countDown();

                            } catch (Exception e) {
                                // A failed task still counts down, so await cannot hang; the
                                // failed picture is only left out of deleted and the upload.
                                leftTask.decrementAndGet();
                                mLatch.countDown();
                                e.printStackTrace();
                            }
                        }
                    };

                    mPool.execute(runnable);
                }
                Logger.e("gjj O_O6 要压缩的图片 ", " picLists size value:  " + picLists.size());

                try {
                    mLatch.await();
                    Logger.e("已完成所有任务");
                    Logger.e("gjj O_O7 picLists ", " picLists size value:  " + picLists.size());
                    // Runs on the coordinator thread after every task has counted down.
                    uploadPics(deleted);


                } catch (InterruptedException e) {
                    // If interrupted while waiting, the progress dialog is hidden and nothing is
                    // uploaded.
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                        }
                    });
                }
            }
        };

        thread.start();
    }


    private boolean haveCameraPermission() {
        // Below API 23 permission is granted at install, so true is returned. Otherwise a missing
        // CAMERA permission is requested with code 5 and false is returned; the answer comes to
        // onRequestPermissionsResult.
        boolean i = true;
        if (Build.VERSION.SDK_INT >= 23) {
            int hasCameraPermission = this.getActivity().checkSelfPermission(Manifest.permission.CAMERA);
            List<String> permissions = new ArrayList<String>();
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }
            if (!permissions.isEmpty()) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 5);
                i = false;
            }
        }
        return i;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 5 matches the request made in haveCameraPermission; other codes go to the
        // superclass.
        switch (requestCode) {
            case 5:
                boolean getAllPermission = true;
                // Each denied permission gets its own toast, and a single denial stops the scanner
                // from starting.
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        System.out.println("Permissions --> Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        getAllPermission = false;
                        System.out.println("Permissions --> Permission Denied: " + permissions[i]);
                        if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(getActivity(), "您没有写入本地数据的权限,请先同意授权", Toast.LENGTH_SHORT).show();
                        } else if (permissions[i].equals(Manifest.permission.CAMERA)) {
                            Toast.makeText(getActivity(), "您没有拍照功能的权限", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                if (getAllPermission) {
                    // 跳转相机二维码扫描
                    Intent intentScan = new Intent(getActivity(), CameraTestActivity.class);
                    intentScan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivityForResult(intentScan, REQ_CODE_SCAN_QRCODE);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


}
