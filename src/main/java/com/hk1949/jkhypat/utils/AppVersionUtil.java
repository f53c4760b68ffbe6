package com.hk1949.jkhypat.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersionUtil {

    /** versionName of the installed app, "" if the package manager can't tell. */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
