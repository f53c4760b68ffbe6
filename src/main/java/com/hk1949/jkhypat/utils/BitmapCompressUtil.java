package com.hk1949.jkhypat.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapCompressUtil {

    private static final int MAX_SIDE = 1080;
    private static final int QUALITY = 80;

    /**
     * Writes a copy of the picture at path, no larger than 1080 px a side, as a JPEG in the cache
     * folder and returns its path; "" when the picture can't be read or written.
     */
    public static String getCompressedBitmapPath(Context context, String path) {
        Bitmap bitmap = PictureHelper.getBitmapFromPath2(context, path, MAX_SIDE, MAX_SIDE);
        if (bitmap == null) {
            return "";
        }
        File folder = new File(context.getCacheDir(), "compress");
        folder.mkdirs();
        File out = new File(folder, System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(out);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream);
            return out.getAbsolutePath();
        } catch (IOException e) {
            Logger.e("BitmapCompressUtil", e.toString());
            return "";
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
