/*
 * Wraps itself in a FrameLayout with a hidden container layered on top, and a WebChromeClient
 * swaps between them when the page enters or leaves full-screen video. The constructor adds the
 * WebView to its own layout, so callers add getLayout() to their hierarchy, since a view with a
 * parent can't be added again.
 */
package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * WebView for HTML5 pages with video. getLayout() is the view to show: the page, and above it a
 * layer where a video goes full screen while the page asks for it.
 */
public class HTML5WebView extends WebView {

    private final FrameLayout layout;
    private final FrameLayout customViewContainer;

    public HTML5WebView(Context context) {
        super(context);
        layout = new FrameLayout(context);
        customViewContainer = new FrameLayout(context);
        customViewContainer.setVisibility(GONE);
        layout.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(customViewContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // JavaScript is on, and a plain WebViewClient keeps link loads inside this view instead of
        // handing them to another app.
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient() {
            private CustomViewCallback callback;

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // Stored so onHideCustomView can tell the page that the full-screen view is gone.
                this.callback = callback;
                customViewContainer.addView(view);
                customViewContainer.setVisibility(VISIBLE);
                // Hides the page, meaning this WebView, while the video container covers the
                // layout.
                setVisibility(GONE);
            }

            @Override
            public void onHideCustomView() {
                customViewContainer.removeAllViews();
                customViewContainer.setVisibility(GONE);
                setVisibility(VISIBLE);
                // Null when a hide comes without a prior show; clearing it keeps a second hide
                // from notifying twice.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
            }
        });
    }

    public FrameLayout getLayout() {
        return layout;
    }
}
