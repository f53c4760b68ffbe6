/*
 * Holds app-wide constants and two mutable flags, guide mode and version check, and builds storage
 * paths under the external storage root.
 */
package com.hk1949.jkhypat.base;

import android.content.Context;
import android.os.Environment;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Description: app配置类
 */
public class AppConfig {
    public static final String ROOT_FOLDER_NAME = "hkanycare";
    public static final String IM_FOLDER_NAME = "im";
    public static final String IM_DOWNLOADED_VOICE_FOLDER_NAME = "downloadedvoice";
    public static final boolean initDrugLocalDB = false;
    /**
     * Guide mode starts on. AtomicBoolean lets any thread read or flip it through the accessors
     * without locking.
     */
    private static AtomicBoolean GUIDE_MODE = new AtomicBoolean(true);
    public static boolean doneVersionCheck = false;

    public static boolean isGuideMode() {
        return GUIDE_MODE.get();
    }

    public static void setGuideMode(boolean mode) {
        GUIDE_MODE.set(mode);
    }

    /* Debugging setting */
    public static final boolean DEBUG = false;

    /* Cache folder path */
    public static final String CACHE_FOLDER_ROOT = "/hkanycare";
    public static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";
    /*获取错误日志的根目录*/
    public static String getErrorLogFolderName(Context context) {
        // The context argument is not used. The result is the root path plus "/ERROR_LOG/", and
        // the trailing slash lets callers append a file name directly.
        return getRootPath() + "/ERROR_LOG/";
    }

    public static String getRootPath() {
        // Concatenating the File returned by getExternalStorageDirectory uses its path string,
        // giving "<external storage>/hkanycare".
        return Environment.getExternalStorageDirectory() + "/hkanycare";
    }
}
