/*
 * Shows a web page named by the launching intent's "URL" extra in a WebView, with a load progress
 * bar, a share button and, when a "type" extra is present, a collect toggle icon. onCreate reads
 * the extras and builds three JsonRequestProxy objects whose URLs embed the type and the user's
 * token. Unless guide mode is on, it then asks the server whether the item named by the "id" extra
 * is already collected. Each server reply writes the shared collectedStat and dataId fields and
 * calls updateCollected, which swaps the icon and its click action between collecting and
 * cancelling. A failed collect or cancel falls back to re-querying the collected state.
 */
package com.hk1949.jkhypat.yingyangpeican;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.mine.collection.activity.CollectionHelper;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedWebViewer extends BaseActivity implements OnClickListener {

    /**
     * Address of the first page to load; share() also sends this value, so the shared link stays
     * the starting page even after navigation inside the WebView.
     */
    public String mURL;
    public String mTitle;
    public WebView mWebView;
    public ProgressBar pb_load;

    ImageView iv_top_right, iv_top_right2;

    String mType;
    /**
     * Server id of the displayed item, or -1 when the "id" extra is absent; it is sent under the
     * JSON key that getIdKey picks for mEnum.
     */
    int mId;
    CollectionHelper.CollectEnum mEnum;
    UserManager mUserManager;
    JsonRequestProxy rq_collect, rq_cancel_collect, rq_is_collected;

    // 0: 不显示收藏按钮, 1: 已收藏, 2: 未收藏
    int collectedStat = 0;
    /**
     * Id of the favorite record the server returned, needed to cancel that record; it is -1 while
     * none is known and is reset to -1 after a successful cancel.
     */
    int dataId = -1;


    public String getURL() {
        return mURL;
    }

    public void setURL(String mURL) {
        this.mURL = mURL;
    }


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserManager = UserManager.getInstance(getActivity());
        mURL = getIntent().getStringExtra("URL");
        mTitle = getIntent().getStringExtra("title");
        mType = getIntent().getStringExtra("type");
        setContentView(R.layout.activity_nutrition_shared_webview);
        iv_top_right2 = (ImageView) findViewById(R.id.iv_top_right2);
        View share = findViewById(R.id.layShare);
        share.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#44000000"),
                DensityUtil.fromDpToPx(5), 0, 0, DensityUtil.fromDpToPx(5)));
        //mType为空则只有分享功能
        if (!TextUtils.isEmpty(mType)) {
            // A missing id only shows a toast; mId stays -1, and later requests still post that
            // value.
            mId = getIntent().getIntExtra("id", -1);
            if (mId == -1) {
                ToastFactory.showToast(getActivity(), "id错误");
            }
        } else {
            // State 0 makes updateCollected hide the collect icon, which is why iv_top_right2 has
            // to be looked up before this branch.
            collectedStat = 0;
            updateCollected(collectedStat);
        }
        mEnum = CollectionHelper.getCollectEnum(mType);
        // Must run before rqIsCollected below, which posts on rq_is_collected; the type and the
        // current token are fixed into the request URLs at this point.
        initCollectRQs();
        if (!TextUtils.isEmpty(mTitle)) {
        }
        mWebView = (WebView) findViewById(R.id.webview);
        pb_load = (ProgressBar) findViewById(R.id.pb_load);
        share.setOnClickListener(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (TextUtils.isEmpty(mTitle)) {
                    Logger.e("标题名称2 " + title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                pb_load.setProgress(newProgress);
                // The bar is hidden when a load reaches 100 and shown again while a later load runs.
                if (newProgress == 100) pb_load.setVisibility(View.GONE);
                else pb_load.setVisibility(View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }
        };
        mWebView.setWebChromeClient(wvcc);
        mWebView.setWebViewClient(new WebViewClient() {
            // Returning false lets the WebView load clicked links itself instead of handing them
            // to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // In guide mode, or without a type, no query is sent, so collectedStat keeps the value set
        // earlier in onCreate.
        if (!AppConfig.isGuideMode() && !TextUtils.isEmpty(mType)) {
            rqIsCollected();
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

        loadURL();
    }

    /**
     * Posts the item id, the current time in milliseconds and the person id to the collect URL;
     * commonCollectResponse handles the reply. Android's JSONObject rejects a null key, so an enum
     * without a key in getIdKey ends in the "参数错误" toast.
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
     * The URL is rebuilt on each call because it carries dataId, which is known only after a
     * collect or is-collected reply; the body stays empty since type, record id and token travel
     * in the URL.
     */
    private void rqCancelCollect(String dataId) {
        showProgressDialog();
        rq_cancel_collect.setURL(URL.cancelCollect(mType, dataId, mUserManager
                .getToken()));
        rq_cancel_collect.cancel();
        JSONObject params = new JSONObject();
        rq_cancel_collect.post(params);
    }

    /**
     * Asks the server whether the current user has collected this item; commonIsCollectedResponse
     * turns the answer into state 1, 2 or 0.
     */
    private void rqIsCollected() {
        showProgressDialog();
        rq_is_collected.cancel();
        JSONObject params = new JSONObject();
        try {
            params.put(getIdKey(mEnum), mId);
            params.put("personIdNo",
                    mUserManager.getPersonId());
            rq_is_collected.post(params);
        } catch (JSONException e) {
            ToastFactory.showToast(getActivity(), "参数错误");
            e.printStackTrace();
        }
    }


    /**
     * Binds the icon to the opposite action: when collected (1), a tap cancels record dataId; when
     * not collected (2), a tap collects. Any other value hides the icon. Only that hiding branch
     * touches visibility.
     */
    private void updateCollected(int collectedStat) {
        if (collectedStat == 1) {
            iv_top_right2.setImageResource(R.drawable.icon_shoucang_on);
            iv_top_right2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    rqCancelCollect(dataId + "");
                }
            });
        } else if (collectedStat == 2) {
            iv_top_right2.setImageResource(R.drawable.icon_shoucang2);
            iv_top_right2.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    rqCollect();
                }
            });
        } else {
            iv_top_right2.setVisibility(View.GONE);
        }
    }


    private void initCollectRQs() {
        rq_collect = new JsonRequestProxy(
                URL.collect(mType, mUserManager.getToken()));
        rq_collect.setJsonResponseListener(commonCollectResponse);
        rq_cancel_collect = new JsonRequestProxy("");
        rq_cancel_collect.setJsonResponseListener(commonCancelCollectResponse);
        rq_is_collected = new JsonRequestProxy(URL.isCollected(mType, mUserManager.getToken()));
        rq_is_collected.setJsonResponseListener(commonIsCollectedResponse);
    }

    JsonRequestProxy.JsonResponseListener commonCollectResponse = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResult(String response) {
            hideProgressDialog();
            JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), response);
            if (jsonObj != null) {
                try {
                    JSONObject data = jsonObj.getJSONObject("data");
                    // On success the new favorite record id is read from data.favroriteIdNo
                    // (spelled this way in the code) so a later tap can cancel it.
                    dataId = data.getInt("favroriteIdNo");
                    collectedStat = 1;
                    ToastFactory.showToast(getActivity(), "收藏成功");
                    updateCollected(collectedStat);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // When the reply lacks the expected fields, the true state is fetched again
                    // rather than guessed.
                    rqIsCollected();
                }
            } else {
                rqIsCollected();
            }
        }

        @Override
        public void onResponseError(String erroMessage) {
            hideProgressDialog();
            // After a network error the icon is resynchronised with the server by re-querying.
            rqIsCollected();
            ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
        }

        @Override
        public void onResponseSuccess(String response) {
        }

        @Override
        public void onResponseLocal(String response) {
        }
    };

    private JsonRequestProxy.JsonResponseListener commonCancelCollectResponse = new JsonRequestProxy.JsonResponseListener() {

        @Override
        public void onResult(String response) {
            hideProgressDialog();
            JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), response);
            if (jsonObj != null) {
                // Clearing dataId keeps a stale record id from being cancelled again.
                dataId = -1;
                collectedStat = 2;
                updateCollected(collectedStat);
                ToastFactory.showToast(getActivity(), "已取消收藏");
            } else {
                rqIsCollected();
            }
        }

        @Override
        public void onResponseError(String erroMessage) {
            hideProgressDialog();
            rqIsCollected();
            ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
        }

        @Override
        public void onResponseSuccess(String response) {
        }

        @Override
        public void onResponseLocal(String response) {
        }
    };

    private JsonRequestProxy.JsonResponseListener commonIsCollectedResponse = new JsonRequestProxy.JsonResponseListener() {
        @Override
        public void onResult(String response) {
            hideProgressDialog();
            JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), response);
            if (jsonObj != null) {
                try {
                    // An integer "data" is the favorite record id: a reply of {"data": 57} sets
                    // dataId to 57 and shows the collected icon. A non-integer or absent "data"
                    // makes getInt throw, which is read as not collected.
                    dataId = jsonObj.getInt("data");
                    collectedStat = 1;
                    updateCollected(collectedStat);
                } catch (JSONException e) {
                    collectedStat = 2;
                    updateCollected(collectedStat);
                }
            } else {
                // A reply that JsonUtil.getSuccess does not accept hides the icon, since the state
                // is unknown.
                collectedStat = 0;
                updateCollected(collectedStat);
            }
        }

        @Override
        public void onResponseError(String erroMessage) {
            hideProgressDialog();
            // On a network error the icon is hidden, so no toggle is offered until a later query
            // succeeds.
            collectedStat = 0;
            updateCollected(collectedStat);
            ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
        }

        @Override
        public void onResponseSuccess(String response) {
        }

        @Override
        public void onResponseLocal(String response) {
        }
    };

    public void loadURL() {
        if (mURL != null) {
            // A delay of 0 still queues the load on the handler, so it starts after onCreate has
            // returned rather than inside it.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(mURL);
                    Logger.e("loadUrl " + mURL);
                }
            }, 0);
        }
    }

    /**
     * onStart runs after onCreate, so this listener replaces the one set there. The left button
     * steps back in the page history, or finishes the activity when none is left.
     */
    @Override
    protected void onStart() {
        super.onStart();
        setLeftImageButtonListener(new OnClickListener() {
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
            // Forwarding the lifecycle lets the WebView pause and resume its own processing along
            // with the activity.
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
        if (mWebView != null) {
            mWebView.destroy();
        }
        // Releases the share SDK's resources for this activity once it is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layShare:
                share();
                break;
            default:
                break;
        }
    }

    private void share() {
        Logger.e("share title " + mTitle + " url " + mURL);
        // Opens a share board limited to WeChat, WeChat Moments, QQ and Qzone; picking one builds
        // a second ShareAction that sends a web link to that platform.
        new ShareAction(getActivity())
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The page title serves as both title and description, so a null mTitle
                        // leaves both unset.
                        UMWeb web = new UMWeb(mURL);
                        web.setTitle(mTitle);//标题
                        web.setDescription(mTitle);//描述
                        new ShareAction(getActivity()).withMedia(web)
                                .setPlatform(share_media)
                                .share();
                    }
                })
                .open();
    }

    /**
     * Maps the collect category to the name of the id field the server expects, e.g. Food sends
     * the id as "recipeIdNo". Categories not listed in the switch return null.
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
        }
        return value;
    }
}
