/*
 * Shows a person's medication record as a web page, building the URL from a debug or release base,
 * the person id and the user's token. The person id comes from the KEY_PERSON_ID extra and falls
 * back to the logged-in user when the extra is missing. Page scripts can call gotoAddDrugHistory
 * through the "webkit" interface, which opens MedicineAddActivity for a result; a RESULT_OK reply
 * reloads the page. Back presses and the title's left button step back through the web history
 * before closing the screen.
 */
package com.hk1949.jkhypat.home.medicine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.global.business.request.GlobalConfigRequester;
import com.hk1949.jkhypat.widget.CommonTitle;

/**
 * 用药记录Activity
 */

public class MedicineRecordActivity extends NewBaseActivity {
    /**
     * Intent extra key for the person id; it is read here and also passed on to
     * MedicineAddActivity.
     */
    public static final String KEY_PERSON_ID = "key_person_id";

    @BindView(R.id.ct_title)
    CommonTitle ctTitle;
    @BindView(R.id.web_record)
    WebView mWebview;

    private final String debugUrl = "https://test.medapp.example/webapp/index.html#/";
    private final String releaseUrl = "https://web.medapp.example/webapp/?#/";

    private WebSettings webSettings;

    /**
     * Raw extra value, or -1 when the extra is absent.
     */
    private int personId;
    /**
     * The id actually put into the URL and passed on; it equals personId unless personId is -1.
     */
    private int urlPrsonId;
    /**
     * Request code that onActivityResult matches.
     */
    private final static int ADD_MEDICINE_RECORD = 1;

    private GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_record);
        ButterKnife.bind(this);
        personId = getIntent().getIntExtra(KEY_PERSON_ID, -1);
        // -1 is the default for a missing extra, so launching without KEY_PERSON_ID uses
        // mUserManager.getPersonId() instead.
        urlPrsonId = personId == -1 ? mUserManager.getPersonId() : personId;
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {

        webSettings = mWebview.getSettings();
        //设置支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        // Exposes this activity's @JavascriptInterface methods to page scripts under the name
        // "webkit".
        mWebview.addJavascriptInterface(this, "webkit");
        //设置可以自动支持屏幕缩放
        webSettings.setUseWideViewPort(true);
        //设置加载进来的页面自适应手机屏幕
        webSettings.setLoadWithOverviewMode(true);
        //隐藏缩放工具栏
        webSettings.setDisplayZoomControls(false);

        //设置支持DomStorage
        webSettings.setDomStorageEnabled(true);
        //设置cache模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //设置WebView可访问file URL
        webSettings.setAllowFileAccess(true);
        //设置javaScript可直接打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //是否允许WebView加载图片资源。
        webSettings.setLoadsImagesAutomatically(true);

        webSettings.setDefaultTextEncodingName("utf-8");

    }

    @Override
    protected void initValue() {
        // initValue runs after initView, so the settings above are in place before the first load.
        String webUrl = getWebUrl();
        mWebview.loadUrl(webUrl);
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("WR UrlLoading", url);
                view.loadUrl(url);
                return true;
            }
        });
        mWebview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only key-down is handled. Back is consumed when there is web history; otherwise
                // returning false lets the activity handle it and close.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) {
                        mWebview.goBack();// 返回前一个页面
                        return true;
                    }
                }
                return false;
            }

        });

    }

    @Override
    protected void initEvent() {
        ctTitle.setOnTitleClickListener(new CommonTitle.OnTitleClickListener() {
            @Override
            public void onLeftClick() {
                if (mWebview.canGoBack()) {
                    mWebview.goBack();// 返回前一个页面
                } else {
                    finish();
                }
            }

            @Override
            public void onRightClick() {
                // The right title button opens the explanation page.
                Intent intent = new Intent(getActivity(), MedicineRecordExplainActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
    }

    private String getWebUrl() {
        // For example, with urlPrsonId 12 the tail starts
        // "ghp/medication/record?personId=12&token=" followed by the user's token, and is then
        // appended to the base chosen below.
        String lastUrl = "ghp/medication/record?personId=" + urlPrsonId + "&token=" + mUserManager.getToken(getActivity()) + "&appFrom=andriod";
        if (globalConfigRequester.isDebugMode(getActivity())) {
            return debugUrl + lastUrl;
        } else {
            return releaseUrl + lastUrl;
        }
    }

    /**
     * Runs when the page's script calls webkit.gotoAddDrugHistory(). It passes on the same person
     * id, so the added record belongs to the person shown.
     */
    @JavascriptInterface
    public void gotoAddDrugHistory() {
        Intent intent = new Intent(getActivity(), MedicineAddActivity.class);
        intent.putExtra(KEY_PERSON_ID, urlPrsonId);
        startActivityForResult(intent, ADD_MEDICINE_RECORD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The page reloads only for this request code with RESULT_OK, so a cancelled add leaves
        // the page as it is.
        if (requestCode == ADD_MEDICINE_RECORD) {
            if (resultCode == RESULT_OK) {
                mWebview.reload();
            }
        }
    }
}
