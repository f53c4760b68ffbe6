/*
 * Shows one web page full-screen in an HTML5WebView, taking the address from the intent extra
 * "URL". onCreate builds the view, uses the widget's own layout as the content, turns on
 * JavaScript, hides zoom controls and then calls loadURL, which queues the load on mHandler. The
 * back key and the left title button both step back through the page history and leave only when
 * there is nothing left to go back to. Resume, pause and destroy are passed on to the web view so
 * it follows the activity's lifecycle.
 */
package com.hk1949.jkhypat.global.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;

import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.HTML5WebView;

/*
* HTML5专用于播放h5页面，不同于一般activity
* */
public class VedioWebViewActivity extends BaseActivity {
    HTML5WebView mWebView;
    /**
     * web页的URL
     */
    public String mURL;
    public String mTitle;

    public String getURL() {
        return mURL;
    }

    public void setURL(String strURL) {
        mURL = strURL;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        mURL = getIntent().getStringExtra("URL");
        mTitle = getIntent().getStringExtra("title");


        mWebView = new HTML5WebView(getActivity());

        // The content view is the layout returned by the widget rather than an XML resource, so
        // the web view has to be created before this call.
        setContentView(mWebView.getLayout());


        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        loadURL();

    }


    public void loadURL() {
        // With no "URL" extra nothing is loaded and the screen stays empty.
        if (mURL != null) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mWebView.loadUrl(mURL);

                    Logger.e("loadUrl " + mURL);

                }
            }, 0);

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        setLeftImageButtonListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean ret = true;
        // The back key is consumed (true is returned) only when the page has history to go back
        // to; otherwise the default handling runs, which normally closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();

        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mWebView != null)
            mWebView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null)
            mWebView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null)
            mWebView.destroy();
    }
}
