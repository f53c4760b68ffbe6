package com.hk1949.jkhypat.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.hk1949.jkhypat.R;

/**
 * Loading dialog: a spinning progress bar and a message. The message may be set before show().
 */
public class BaseLoadingProgressDialog extends Dialog {

    private TextView tvMessage;

    public BaseLoadingProgressDialog(Context context, int theme) {
        this(context, theme, R.layout.dialog_loading_progress);
    }

    protected BaseLoadingProgressDialog(Context context, int theme, int layoutId) {
        super(context, theme);
        setContentView(layoutId);
        tvMessage = (TextView) findViewById(R.id.tv_loading_message);
    }

    public void setProgressDialogJint(String message) {
        tvMessage.setText(message);
    }
}
