/*
 * Places the given text on the system clipboard as a plain-text clip labelled "text", replacing
 * whatever primary clip was there before.
 */
package com.hk1949.jkhypat.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipUtil {

    /** 复制到剪贴板 */
    public static void copy(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
