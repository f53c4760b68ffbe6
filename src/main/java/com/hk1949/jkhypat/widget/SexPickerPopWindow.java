/*
 * Shows a full-width popup with a title, a male button, a female button and a cancel button.
 * Tapping male or female closes the popup and then reports SEX_MALE or SEX_FEMALE to the Callback,
 * if one is set. Cancel only closes the popup. The title and button texts can be changed through
 * the setters after construction.
 */
package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.jkhypat.R;

public class SexPickerPopWindow extends PopupWindow implements
        View.OnClickListener {
    /**
     * Values passed to Callback.chooseSex: 1 for the male button and 2 for the female button.
     */
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    private LayoutInflater mInflater;
    private Context context;

    private View sexView;
    private TextView tvTitle;
    private Button btnMale;
    private Button btnFemale;
    Button btnCancel;
    Button btnConfirm;

    Callback mCallback;

    public SexPickerPopWindow(Context context) {
        super();
        // context must be set before initWindow, which inflates the layout through it.
        this.context = context;
        initWindow();
    }

    private void initWindow() {
        mInflater = LayoutInflater.from(context);
        sexView = mInflater.inflate(R.layout.popup_wheel_sex_picker, null);
        tvTitle = (TextView) sexView.findViewById(R.id.tv_title);
        btnMale = (Button) sexView.findViewById(R.id.btn_male);
        btnFemale = (Button) sexView.findViewById(R.id.btn_female);
        btnCancel = (Button) sexView.findViewById(R.id.btn_cancel);
        initWheel();
        setListeners();
    }

    private void initWheel() {
        this.setContentView(sexView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0xffffffff);
        this.setBackgroundDrawable(dw);
        this.setFocusable(true);
        btnCancel.setOnClickListener(this);
    }

    public interface Callback {
        public void chooseSex(int sex);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // Cancel closes the popup without notifying the callback.
                dismiss();
                break;
            case R.id.btn_male:
                // The popup is dismissed before the callback runs, so the callback sees it already
                // closed.
                dismiss();
                if (mCallback != null) {
                    mCallback.chooseSex(SEX_MALE);
                }
                break;
            case R.id.btn_female:
                dismiss();
                if (mCallback != null) {
                    mCallback.chooseSex(SEX_FEMALE);
                }
                break;
            default:
                break;
        }
    }

    private void setListeners() {
        // The choice buttons are wired here, apart from the cancel button, which initWheel wires.
        btnMale.setOnClickListener(this);
        btnFemale.setOnClickListener(this);
    }

    public void setPopupTitle(String title) {
        tvTitle.setText(title);
    }

    public void setMaleValue(String value) {
        btnMale.setText(value);
    }

    public void setFemaleValue(String value) {
        btnFemale.setText(value);
    }

    /**
     * Can be set any time before a choice is tapped; with none set, a choice only closes the
     * popup.
     */
    public void setCallBack(Callback callback) {
        this.mCallback = callback;
    }
}
