/*
 * Shows a disease introduction page by loading a URL taken from the fragment arguments into a
 * WebView. onCreateView first checks that both the title and URL arguments are present. Only then
 * does it run initView, initValue, initEvent and initRequest in that order, so the WebView is
 * found before the URL is loaded. If either argument is missing, it shows a toast and returns no
 * view.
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
 * 疾病科普
 */
public class DiseaseScienceFragment extends NewBaseFragment {

    /**
     * These are the argument keys. Both must map to non-null strings, or the fragment shows no
     * content.
     */
    public final static String KEY_DISEASE_TITLE = "key_disease_title";
    public final static String KEY_ASSESS_INTRODUCE = "key_assess_introduce";

    private String sTitle;
    private String introduceUrl;

    private WebView webDiseaseIntroduce;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_disease_science, container, false);

        if (getAndVerifyLaunchParams()) {
            initView(rootView);
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG).show();
            // A null root view leaves the fragment with nothing on screen.
            rootView = null;
        }

        return rootView;
    }

    @Nullable
    @Override
    public String getTitle() {
        // This gives an empty string when there are no arguments, but null when the arguments lack
        // the title key.
        return getArguments() == null ? "" : getArguments().getString(KEY_DISEASE_TITLE);
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        boolean valid = false;

        Bundle args = getArguments();
        if (args != null) {

            sTitle = getArguments().getString(KEY_DISEASE_TITLE);
            introduceUrl = getArguments().getString(KEY_ASSESS_INTRODUCE);

            if (sTitle == null || introduceUrl == null) {
                valid = false;
            } else {
                valid = true;
            }
        }

        return valid;
    }

    @Override
    protected void initView(View rootView) {
        webDiseaseIntroduce = (WebView) rootView.findViewById(R.id.web_disease_introduce);
    }

    @Override
    protected void initValue() {
        // This runs after initView has set webDiseaseIntroduce. Calling it earlier would fail on a
        // null WebView.
        webDiseaseIntroduce.loadUrl(introduceUrl);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initRequest() {

    }
}
