/*
 * Shows a notice text passed in as arguments, formatted as HTML inside a single TextView. Content
 * and title are read and checked before the view is built. If either is missing, a toast is shown
 * and no view is returned. The title is read from the arguments again each time getTitle is
 * called.
 */
package com.hk1949.jkhypat.physicalexam.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseFragment;

public class PhysicalNoticeFragment extends NewBaseFragment {

    public static final String KEY_PHYSICAL_TITLE = "key_physical_title";
    public static final String KEY_PHYSICAL_CONTENT = "key_physical_content";
    private TextView tvNoticeContent;
    private String sContent;
    private String sTitle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable
                             ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_physical_notice, container, false);
        // The init steps run only with valid arguments, because initValue dereferences sContent.
        boolean isValid = getAndVerifyLaunchParams();
        if (isValid) {
            initView(rootView);
            initValue();
            initEvent();
            initRequest();
        } else {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG).show();
            // Returning null leaves the fragment without any UI instead of showing an empty
            // notice.
            rootView = null;
        }
        return rootView;
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        boolean isValid = false;
        Bundle params = getArguments();
        if (params != null) {
            sContent = getArguments().getString(KEY_PHYSICAL_CONTENT);
            sTitle = getArguments().getString(KEY_PHYSICAL_TITLE);
            // Both keys are required. A title without content, or content without a title, still
            // counts as invalid.
            if (sContent != null && sTitle != null) {
                isValid = true;
            }
        }
        return isValid;
    }

    @Override
    protected void initView(View rootView) {
        tvNoticeContent = (TextView) rootView.findViewById(R.id.tv_notice_content);
    }

    @Override
    protected void initValue() {
        // 使用HTML的格式显示内容
        tvNoticeContent.setText(Html.fromHtml(sContent.replaceAll("\\\r\\\n", "<br/>")));
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initRequest() {

    }

    @Nullable
    @Override
    public String getTitle() {
        Bundle params = getArguments();
        // Returns an empty string when no arguments exist. Otherwise it returns the stored title,
        // which is null if that key is absent.
        if (params == null) {
            return "";
        } else {
            return getArguments().getString(KEY_PHYSICAL_TITLE);
        }
    }
}
