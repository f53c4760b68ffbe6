/*
 * Shows one message notice's page in a WebView and lets the user share its link. onCreate reads
 * the MessageNotice from the launching Intent and closes the screen with a toast if it is absent.
 * Otherwise it runs initView, initValue and initEvent in that order, because each step uses views
 * or state the previous one set up. Links clicked in the page open inside the same WebView, and
 * the back key walks that in-page history before leaving the activity. The title bar's right
 * button opens a share board for the notice's content URL.
 */
package com.hk1949.jkhypat.home.message.ui.activity;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.home.message.data.model.MessageNotice;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.ScreenUtil;
import com.hk1949.jkhypat.widget.CommonTitle;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class MessageNoticeDetailActivity extends NewBaseActivity {

    public static final String KEY_MESSAGE = "key_message";
    /**
     * Set only by getAndVerifyLaunchParams; the other init steps run only when it is non-null, so
     * they read it without checks.
     */
    private MessageNotice messageNotice;

    private CommonTitle commonTitle;
    private WebView wvMessageDetail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_notice_detail);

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
        // Expects a Serializable MessageNotice under KEY_MESSAGE, as UserMessageNotifyActivity
        // puts it.
        messageNotice = (MessageNotice) getIntent().getSerializableExtra(KEY_MESSAGE);

        return messageNotice != null;
    }

    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        wvMessageDetail = (WebView) findViewById(R.id.wv_message_detail);
        // JavaScript is enabled, caching is off, and wide viewport plus overview mode scale the
        // page to fit the screen width.
        WebSettings webSettings = wvMessageDetail.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

    }

    @Override
    protected void initValue() {
        // Depends on wvMessageDetail from initView, which is why initView runs first.
        loadURL(messageNotice.getContentUrl());

        wvMessageDetail.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // and builds the history that onKeyDown uses.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Logs the content height against the view height, then requests a fresh layout
                // now that the page content is known.
                Logger.e("onPageFinished contentHeight " + view.getContentHeight() + " height " + view.getHeight() );
                view.requestLayout();
            }
        });
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // The right title button triggers share(); the left one just closes the screen.
                share();
            }
        });
    }

    /**
     * Left empty because this screen sends no business requests.
     */
    @Override
    protected void initRequest() {

    }
    private void loadURL(String url) {
        Logger.e("url " + url);
        // Clears old history, form data and WebView databases before loading, so each notice opens
        // without leftovers from an earlier page.
        clearWebViewCache();
        DisplayMetrics screen = ScreenUtil.getScreenMetrics(getActivity().getWindowManager());
        // Gives the WebView the full screen size right away, so the page has a width to lay out
        // against before the normal layout pass.
        wvMessageDetail.layout(0, 0, screen.widthPixels, screen.heightPixels);
        wvMessageDetail.loadUrl(url);
    }

    private void clearWebViewCache() {
        wvMessageDetail.clearHistory();
        wvMessageDetail.clearFormData();
        // Deletes the WebView database files by name through the context; if a file is not there,
        // nothing is removed.
        getActivity().deleteDatabase("webview.db");
        getActivity().deleteDatabase("webviewCookiesChromium.db");
        getActivity().deleteDatabase("webviewCache.db");
        // Replaces the current page with an empty HTML document before the new URL is loaded.
        wvMessageDetail.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
    }


    private void share() {
        // Captured as a final local so the anonymous board callback can use it.
        final String shareURL = messageNotice.getContentUrl();
        ShareAction shareAction = new ShareAction(getActivity());
        shareAction.setDisplayList(
                SHARE_MEDIA.WEIXIN,
                SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ,
                SHARE_MEDIA.QZONE,
                SHARE_MEDIA.SMS,
                SHARE_MEDIA.EMAIL
        );
        shareAction.setShareboardclickCallback(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                // Builds the shared link from the notice's content URL and uses the notice title
                // as both title and description.
                UMWeb web = new UMWeb(shareURL);
                web.setTitle(messageNotice.getTitle());//标题
                web.setDescription(messageNotice.getTitle());//描述
                // A separate ShareAction is created for the chosen platform; the first one only
                // shows the board.
                new ShareAction(getActivity()).withMedia(web)
                        .setPlatform(share_media)
                        .share();
            }
        });

        shareAction.open();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // The back key steps back through pages opened inside the WebView; when there is no
        // history, default handling finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && wvMessageDetail.canGoBack()) {
            wvMessageDetail.goBack();
            result = true;
        } else
            result = super.onKeyDown(keyCode, event);
        return result;
    }
}
