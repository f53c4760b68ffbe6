/*
 * Shows a web page named by the launching Intent in a WebView, with a share button and a favourite
 * toggle in the title bar. onCreate reads the URL, title, type, image, description and id extras,
 * picks one of two layouts from the "style" extra and sets up the WebView. Unless guide mode is
 * on, it also builds the three collect request proxies and, for typed items, asks the server
 * whether the item is already collected. The three response listeners write collectedStat and
 * dataId, then call updateCollected, which swaps the toggle's icon and click listener. In guide
 * mode, share and collect clicks open a login prompt instead.
 */
package com.hk1949.jkhypat.global.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.mine.collection.activity.CollectionHelper;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.CommonTipDialog;
import com.hk1949.request.JsonRequestProxy;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedWebViewer extends BaseActivity implements View.OnClickListener {
    /**
     * Derived from mType by CollectionHelper; getIdKey turns it into the key under which mId is
     * sent in request bodies.
     */
    CollectionHelper.CollectEnum mEnum;
    String mType;
    /**
     * Toggle state: 0 hides the toggle, 1 means collected, 2 means not collected; updateCollected
     * keeps the icon in step with it.
     */
    int collectedStat = 0;
    /**
     * Server record id of the favourite while collected, -1 otherwise; rqCancelCollect sends it to
     * remove the favourite.
     */
    int dataId = -1;
    /**
     * Item id from the "id" extra, read only when a type is given; -1 when the extra is missing.
     */
    int mId;
    UserManager mUserManager;
    public WebView mWebView;
    public ProgressBar pb_load;
    public String mURL;
    public String mTitle;

    /**
     * Image extra, used only as the share thumbnail.
     */
    public String mPicth;

    /**
     * Used only as the share description.
     */
    public String mFunc;

    public String getURL() {
        return mURL;
    }

    public void setURL(String mURL) {
        this.mURL = mURL;
    }

    View iv_top_right;
    ImageView iv_top_right2;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserManager = UserManager.getInstance(getActivity());
        mURL = getIntent().getStringExtra("URL");
        mTitle = getIntent().getStringExtra("title");
        mType = getIntent().getStringExtra("type");

        mPicth = getIntent().getStringExtra("image");
        mFunc = getIntent().getStringExtra("func");

        // The style extra defaults to 1, so a missing extra picks the shared layout and any other
        // value picks the food layout; both layouts must contain every view id looked up below.
        if (getIntent().getIntExtra("style", 1) == 1) {
            setContentView(R.layout.activity_discovery_shared_web);
        } else {
            setContentView(R.layout.activity_food_webview);
        }
        // This listener routes clicks to onClick until updateCollected installs its own listener
        // for state 1 or 2.
        iv_top_right2 = (ImageView) findViewById(R.id.iv_top_right2);
        iv_top_right2.setOnClickListener(this);
        // With a type, a missing id (-1) only shows a toast and loading goes on. Without a type,
        // state 0 hides the toggle at once.
        if (!TextUtils.isEmpty(mType)) {
            mId = getIntent().getIntExtra("id", -1);
            if (mId == -1) {
                ToastFactory.showToast(getActivity(), "id错误");
            }
        } else {
            collectedStat = 0;
            updateCollected(collectedStat);
        }
        mEnum = CollectionHelper.getCollectEnum(mType);
        if (!TextUtils.isEmpty(mTitle)) {
            setTitle(mTitle);
        }
        mWebView = (WebView) findViewById(R.id.webview);
        pb_load = (ProgressBar) findViewById(R.id.pb_load);

        iv_top_right = findViewById(R.id.iv_top_right);
        iv_top_right.setOnClickListener(this);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 支持js

        WebChromeClient wvcc = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title is only logged; the title bar keeps the extra title and
                // stays unchanged when no extra title was given.
                if (!TextUtils.isEmpty(mTitle)) {
                    setTitle(mTitle);
                    Logger.e("标题名称2 " + title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_load.setProgress(newProgress);
                // The bar is hidden at 100 and shown again while later loads, such as goBack, are
                // in progress.
                if (newProgress == 100) {
                    pb_load.setVisibility(View.GONE);
                } else {
                    pb_load.setVisibility(View.VISIBLE);
                }
                super.onProgressChanged(view, newProgress);
            }
        };

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(wvcc);
        // LOAD_NO_CACHE makes every load go to the network instead of using cached copies.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 关闭缓存
        mWebView.setWebViewClient(new WebViewClient() {
            // Override page so it's load on my view only
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every clicked link loading inside this WebView rather than
                // handing it to another app.
                return false;

            }

        });
        // In guide mode the request proxies are not built here; onClick checks guide mode and
        // shows the login prompt before any code that uses them.
        if (!AppConfig.isGuideMode()) {
            initCollectRQs();
            if (!TextUtils.isEmpty(mType)) {
                // Only typed items are queried; commonIsCollectedResponse sets the toggle from the
                // answer.
                rqIsCollected();
            }
        }
        // onStart runs after onCreate and sets another left-button listener, which goes back in
        // the WebView or finishes the activity.
        setLeftImageButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack(); //goBack()表示返回WebView的上一页面
                } else {
                    onBackPressed();
                }
            }
        });
        loadURL();
    }

    /**
     * Clears back history and form data, deletes the WebView database files by name and loads an
     * empty page; loadURL runs it right before each real load.
     */
    private void clearWebViewCache() {
        //清理Webview缓存数据
        mWebView.clearHistory();
        mWebView.clearFormData();
        getActivity().deleteDatabase("webview.db");
        getActivity().deleteDatabase("webviewCookiesChromium.db");
        getActivity().deleteDatabase("webviewCache.db");
        mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

    }

    JsonRequestProxy rq_collect;
    JsonRequestProxy rq_cancel_collect;
    JsonRequestProxy rq_is_collected;

    /**
     * Needs initCollectRQs to have run. It cancels any pending collect call and posts the item id
     * under the type's key, the current time in milliseconds and the person id;
     * commonCollectResponse handles the reply.
     */
    private void rqCollect() {
        showProgressDialog();
        rq_collect.cancel();
        JSONObject params = new JSONObject();
        try {
            params.put(getIdKey(mEnum), mId);
            params.put("modifyDateTime", System.currentTimeMillis());
            params.put("personIdNo", mUserManager.getPersonId());
            rq_collect.post(params);
        } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }

    /**
     * The URL is rebuilt on each call because it holds the record id and the current token; the
     * proxy starts with an empty URL, so setURL must come before post. The body is empty.
     */
    private void rqCancelCollect(String dataId) {
        showProgressDialog();
        rq_cancel_collect.setURL(URL.cancelCollect(mType, dataId, mUserManager.getToken()));
        rq_cancel_collect.cancel();
        JSONObject params = new JSONObject();
        rq_cancel_collect.post(params);
    }

    /**
     * Posts the item id and person id; the answer sets collectedStat through
     * commonIsCollectedResponse.
     */
    private void rqIsCollected() {
        showProgressDialog();
        rq_is_collected.cancel();
        JSONObject params = new JSONObject();
        try {
            params.put(getIdKey(mEnum), mId);
            params.put("personIdNo", mUserManager.getPersonId());
            rq_is_collected.post(params);
        } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }

    private CommonTipDialog loginDialog;

    /**
     * Builds a new dialog on each call; confirming opens VerifyCodeLoginActivity and leaves this
     * activity open, cancelling does nothing.
     */
    private void showLoginHint() {
        loginDialog = new CommonTipDialog(getActivity(), R.style.dialog_warn);
        loginDialog.setTitle("您还未登录，请先登录");
        loginDialog.setPositiveButton("登录");
        loginDialog.show();
        loginDialog.setOnTipDialogListener(new CommonTipDialog.OnTipDialogListener() {

            @Override
            public void onSure() {
                Intent intent = new Intent(getActivity(), VerifyCodeLoginActivity.class);
                startActivity(intent);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * State 1 shows the filled icon and a click cancels using dataId; state 2 shows the empty icon
     * and a click collects; any other value hides the toggle. Only that last branch changes
     * visibility.
     */
    private void updateCollected(int collectedStat) {
        if (collectedStat == 1) {
            iv_top_right2.setImageResource(R.drawable.icon_shoucang_on);
            iv_top_right2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // dataId is sent as text, e.g. 42 becomes "42".
                    rqCancelCollect("" + dataId);
                }
            });
        } else if (collectedStat == 2) {
            iv_top_right2.setImageResource(R.drawable.icon_shoucang2);
            iv_top_right2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    rqCollect();
                }
            });
        } else {
            iv_top_right2.setVisibility(View.GONE);
        }
    }

    /**
     * The Food type uses the food collect URL; every other type, and a null type, use the general
     * one. onClick calls this again before each collect, rebuilding the proxies with the current
     * token.
     */
    private void initCollectRQs() {
        if (mType != null) {
            if (mType.equals(CollectionHelper.getEnumValue(CollectionHelper.CollectEnum.Food))) {
                rq_collect = new JsonRequestProxy(URL.collectFood(mType, mUserManager.getToken()));
            } else {
                rq_collect = new JsonRequestProxy(URL.collect(mType, mUserManager.getToken()));
            }
        } else
            rq_collect = new JsonRequestProxy(URL.collect(mType, mUserManager.getToken()));
        rq_collect.setJsonResponseListener(commonCollectResponse);

        // Left without a URL; rqCancelCollect sets it on each call.
        rq_cancel_collect = new JsonRequestProxy("");
        rq_cancel_collect.setJsonResponseListener(commonCancelCollectResponse);
        rq_is_collected = new JsonRequestProxy(URL.isCollected(mType, mUserManager.getToken()));
        rq_is_collected.setJsonResponseListener(commonIsCollectedResponse);
    }

    /**
     * Does nothing when no URL extra was given. The zero delay still queues the load on the
     * handler, so it runs after onCreate returns and after the cache is cleared.
     */
    public void loadURL() {
        if (mURL != null) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    clearWebViewCache();
                    mWebView.loadUrl(mURL);
                    Logger.e("loadUrl " + mURL);
                }
            }, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Replaces the left-button listener set in onCreate on every start: go back in the WebView
        // while possible, otherwise finish.
        setLeftImageButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the base teardown, and the share API is released so it
        // keeps no hold on this activity.
        if (mWebView != null) {
            mWebView.destroy();
        }
        UMShareAPI.get(this).release();
    }

    @Override
    public void onClick(View v) {
        // Only the two title-bar buttons are routed here; collect clicks arrive here only before
        // updateCollected replaces the toggle's listener.
        switch (v.getId()) {
            case R.id.iv_top_right2:
                if (AppConfig.isGuideMode()) {
                    showLoginHint();
                    return;
                }
                initCollectRQs();
                rqCollect();
                break;
            case R.id.iv_top_right:
                if (AppConfig.isGuideMode()) {
                    showLoginHint();
                    return;
                }
                share();
                break;
            default:
                break;
        }
    }

    private void share() {
        Logger.e("share title " + mTitle + " url " + mURL + " image " + mPicth + " func " + mFunc);
        // The suffix is appended as it stands, with no check for an existing query string.
        final String shareURL = mURL + "&type=share";
        // Opens a share board listing six targets; when one is picked, a web link is built with
        // the title, a thumbnail from the image extra and the description, then shared to that
        // single target.
        new ShareAction(getActivity()).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL).setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                UMImage thumb = new UMImage(getActivity(), mPicth);
                UMWeb web = new UMWeb(shareURL);
                web.setTitle(mTitle);//标题
                web.setThumb(thumb);  //缩略图
                web.setDescription(mFunc);//描述
                new ShareAction(getActivity()).withMedia(web)
                        .setPlatform(share_media)
                        .share();
            }
        }).open();
    }

    /**
     * Maps each collect type to the body key for its id; a type not listed returns null.
     */
    private String getIdKey(CollectionHelper.CollectEnum ce) {
        String value = null;
        switch (ce) {
            case Drug:
                value = "drugIdNo";
                break;
            case Disease:
                value = "diseaseIdNo";
                break;
            case Item:
                value = "itemIdNo";
                break;
            case ClinicCase:
                value = "caseIdNo";
                break;
            case ClinicDoc:
                value = "docIdNo";
                break;
            case Lesson:
                value = "lessonIdNo";
                break;

            case Info:
                value = "infoIdNo";
                break;
            case Food:
                value = "recipeIdNo";
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Only onResult and onResponseError act. On success, data.favroriteIdNo becomes dataId and the
     * state becomes 1. A non-success body, a missing field or a network error triggers
     * rqIsCollected to fetch the server's real state.
     */
    JsonRequestProxy.JsonResponseListener commonCollectResponse = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResponseSuccess(String response) {
        }

        @Override
        public void onResponseLocal(String response) {
        }

        @Override
        public void onResult(String response) {
            hideProgressDialog();

            // A null result from getSuccess is handled as a failed reply.
            JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), response);
            if (jsonObj != null) {
                JSONObject data;
                try {
                    data = jsonObj.getJSONObject("data");
                    dataId = data.getInt("favroriteIdNo");
                    collectedStat = 1;
                    ToastFactory.showToast(getActivity(), "收藏成功");
                    updateCollected(collectedStat);
                } catch (JSONException e) {
                    e.printStackTrace();
                    rqIsCollected();
                }
            } else
                rqIsCollected();

        }

        @Override
        public void onResponseError(String erroMessage) {
            hideProgressDialog();
            rqIsCollected();
            ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
        }
    };

    /**
     * A success resets dataId to -1 and the state to 2; any other reply or a network error
     * re-queries the state.
     */
    private JsonRequestProxy.JsonResponseListener commonCancelCollectResponse = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResponseSuccess(String response) {
        }

        @Override
        public void onResponseLocal(String response) {
        }

        @Override
        public void onResult(String response) {
            hideProgressDialog();

            JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), response);
            if (jsonObj != null) {
                dataId = -1;
                collectedStat = 2;
                updateCollected(collectedStat);
                ToastFactory.showToast(getActivity(), "已取消收藏");
            } else
                rqIsCollected();

        }

        @Override
        public void onResponseError(String erroMessage) {
            hideProgressDialog();
            rqIsCollected();
            ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
        }
    };

    /**
     * A success whose data is an integer means collected, with that integer as the record id. A
     * success whose data is not an integer means not collected (state 2). A failed reply or a
     * network error sets state 0, which hides the toggle.
     */
    private JsonRequestProxy.JsonResponseListener commonIsCollectedResponse = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResponseSuccess(String response) {
        }

        @Override
        public void onResponseLocal(String response) {
        }

        @Override
        public void onResult(String response) {
            hideProgressDialog();
            JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), response);
            if (jsonObj != null) {
                try {
                    dataId = jsonObj.getInt("data");
                    collectedStat = 1;
                    updateCollected(collectedStat);

                } catch (JSONException e) {
                    collectedStat = 2;
                    updateCollected(collectedStat);
                }
            } else {
                collectedStat = 0;
                updateCollected(collectedStat);
            }
        }

        @Override
        public void onResponseError(String erroMessage) {
            hideProgressDialog();
            collectedStat = 0;
            updateCollected(collectedStat);
            ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
        }
    };
}
