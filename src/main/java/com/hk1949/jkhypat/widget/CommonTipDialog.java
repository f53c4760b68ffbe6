/*
 * A confirmation dialog with a title and two buttons, built entirely by the constructor and sized
 * to 80% of the screen width with wrapped height. Each button cancels the dialog and then calls
 * the matching method on the optional listener. Setters change the title text and the button
 * labels, or hide the cancel button.
 */
package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.StringRes;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hk1949.jkhypat.R;

public class CommonTipDialog extends Dialog {
    private TextView mTvTitle;
    private Button mBtnSure;
    private Button mBtnCancel;
    private LayoutInflater mInflater;
    private OnTipDialogListener mOnTipDialogListener;

    /**
     * Uses the dialog_warn style as the default theme.
     */
    public CommonTipDialog(Context context) {
        this(context, R.style.dialog_warn);
    }

    public CommonTipDialog(Context context, int theme) {
        super(context, theme);
        mInflater = LayoutInflater.from(context);
        LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.dialog_common_tip, null);
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mBtnSure = (Button) view.findViewById(R.id.btn_sure);
        mBtnCancel = (Button) view.findViewById(R.id.btn_cancel);
        setContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT));
        WindowManager windowManager = getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // For example, a 1080 px wide display gives an 864 px wide window.
        p.width = (int) (dm.widthPixels * 0.8);
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(p);
        initEvent();
    }

    private void initEvent() {
        mBtnSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() runs before the callback, so the dialog is already closing when onSure
                // runs. Because this is cancel() rather than dismiss(), any OnCancelListener set
                // on the dialog also fires for both buttons.
                cancel();
                if (mOnTipDialogListener != null) {
                    mOnTipDialogListener.onSure();
                }
            }
        });
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
                if (mOnTipDialogListener != null) {
                    mOnTipDialogListener.onCancel();
                }
            }
        });
    }

    public void setTitle(String titleStr) {
        mTvTitle.setText(titleStr);
    }

    /**
     * Overrides Dialog.setTitle so the text goes into the layout's own title view rather than the
     * window title.
     */
    @Override
    public void setTitle(@StringRes int id) {
        mTvTitle.setText(id);
    }

    /**
     * Has the same effect as setmBtnSureText; both only relabel the confirm button.
     */
    public void setPositiveButton(String sureText) {
        mBtnSure.setText(sureText);
    }

    public void setmBtnSureText(String text) {
        mBtnSure.setText(text);
    }

    public void setmBtnCancelText(String text) {
        mBtnCancel.setText(text);
    }

    public void setOnTipDialogListener(OnTipDialogListener onTipDialogListener) {
        mOnTipDialogListener = onTipDialogListener;
    }

    /**
     * Hides the cancel button with GONE so it takes no space; no method in this class makes it
     * visible again.
     */
    public void cancelBtnVisible() {
        if (mBtnCancel.getVisibility() == View.VISIBLE) {
            mBtnCancel.setVisibility(View.GONE);
        }
    }

    public interface OnTipDialogListener {
        void onSure();

        void onCancel();
    }
}
