package com.hk1949.jkhypat.factory;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

public class ToastFactory {

    public static void showToast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /** Shows msg, or defaultMsg when the server gave no message. */
    public static void showToast(Context context, String msg, String defaultMsg) {
        showToast(context, TextUtils.isEmpty(msg) ? defaultMsg : msg);
    }

    /** 警告提示: stays longer and sits in the middle of the screen. */
    public static void showWarnToast(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
