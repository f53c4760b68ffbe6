/*
 * Shows a toast by passing the message straight to ToastFactory.
 */
package com.hk1949.jkhypat.utils;

import android.content.Context;

import com.hk1949.jkhypat.factory.ToastFactory;

public class ToastUtil {

    public static void showToast(Context context, String msg) {
        ToastFactory.showToast(context, msg);
    }
}
