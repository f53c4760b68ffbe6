/*
 * Renders the visible children of a view group onto one white bitmap and saves it as a JPEG in the
 * app's cache directory. The bitmap is as tall as the lowest child reaches, and the method returns
 * the file's absolute path.
 */
package com.hk1949.jkhypat.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenShotUtil {

    /**
     * Draws the view (its whole content: a scroll view's child in full) into a bitmap and saves it
     * as a JPEG named name in the cache folder; returns its path, "" on failure. Runs on the main
     * thread.
     */
    public static String getCachedViewShotPath(ViewGroup view, String name) {
        int width = view.getWidth();
        // Height is the greatest child bottom, so content taller than the view itself is captured
        // whole; for example, a 600 px scroll view holding a 2000 px child gives a 2000 px bitmap.
        int height = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            height = Math.max(height, view.getChildAt(i).getBottom());
        }
        // The shot is never shorter than the view itself.
        height = Math.max(height, view.getHeight());
        if (width <= 0 || height <= 0) {
            return "";
        }
        // RGB_565 has no alpha channel and uses two bytes per pixel, which halves memory for tall
        // captures compared with ARGB_8888.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // A new bitmap's pixels are zero, which shows as black; the fill makes areas no child
        // covers white.
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            // Each child draws in its own coordinates, so the canvas is moved to the child's
            // position, and save/restore keeps one child's offset from adding to the next.
            canvas.save();
            canvas.translate(child.getLeft(), child.getTop());
            child.draw(canvas);
            canvas.restore();
        }
        // A fixed name per caller means a later shot with the same name overwrites the earlier
        // file.
        File file = new File(view.getContext().getCacheDir(), name + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Logger.e("ScreenShotUtil", e.toString());
            return "";
        } finally {
            // The bitmap is recycled on both the success and the error path; callers get only the
            // file path.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
