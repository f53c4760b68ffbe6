/*
 * Shows a project introduction page by loading a URL taken from the fragment arguments into a
 * WebView. onCreateView accepts the arguments only when both the title and the meaning URL are
 * present. It then finds the WebView before loading the URL into it. With either argument missing,
 * it shows a toast and returns no view, so nothing is displayed.
 */
package com.hk1949.jkhypat.assessment.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseFragment;

/**
 * 项目介绍
 */
public class ProjectIntroduceFragment extends NewBaseFragment {

    /**
     * Both keys must map to non-null strings. The meaning URL is the address the WebView loads.
     */
    public final static String KEY_PROJECT_TITLE = "key_project_title";
    public final static String KEY_ASSESS_MEANING = "key_assess_meaning";

    private String sTitle;

    private String meaningUrl;
    private WebView introduceWebView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_project_introduce, container, false);

        if (getAndVerifyLaunchParams()) {
            initView(rootView);
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG).show();
            rootView = null;
        }

        return rootView;
    }

    @Nullable
    @Override
    public String getTitle() {
        // This gives an empty string when there are no arguments, and null when the arguments lack
        // the title key.
        return getArguments() == null ? "" : getArguments().getString(KEY_PROJECT_TITLE);
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        boolean valid = false;

        Bundle args = getArguments();
        if (args != null) {

            sTitle = getArguments().getString(KEY_PROJECT_TITLE);
            meaningUrl = getArguments().getString(KEY_ASSESS_MEANING);

            if (sTitle == null || meaningUrl == null) {
                valid = false;
            } else {
                valid = true;
            }
        }

        return valid;
    }

    @Override
    protected void initView(View rootView) {
        introduceWebView = (WebView) rootView.findViewById(R.id.web_project_introduce);
    }

    @Override
    protected void initValue() {
        // This runs after initView, which sets introduceWebView. Reversing the two would fail on a
        // null WebView.
        introduceWebView.loadUrl(meaningUrl);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initRequest() {

    }
}
