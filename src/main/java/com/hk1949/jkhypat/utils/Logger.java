package com.hk1949.jkhypat.utils;

import android.util.Log;

/**
 * 日志输出, over android.util.Log. Logger.e(msg) logs under the default tag; test(msg) is the
 * debug-trace variant used while developing.
 */
public class Logger {

    private static final String TAG = "jkhypat";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void test(String msg) {
        Log.d(TAG + "_test", String.valueOf(msg));
    }
}
