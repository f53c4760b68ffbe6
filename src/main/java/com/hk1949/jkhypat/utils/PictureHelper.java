package com.hk1949.jkhypat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** 图片处理: sampled decoding of large photos, scaling and cropping of bitmaps. */
public class PictureHelper {

    /**
     * Decodes the picture at path, sampled down by a power of two until it fits maxWidth x
     * maxHeight (either way round); null when the file is no picture.
     */
    public static Bitmap getBitmapFromPath(Context context, String path, float maxWidth, float maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        float longSide = Math.max(maxWidth, maxHeight);
        float shortSide = Math.min(maxWidth, maxHeight);
        int width = Math.max(options.outWidth, options.outHeight);
        int height = Math.min(options.outWidth, options.outHeight);
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= longSide && height / (sampleSize * 2) >= shortSide) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /** As getBitmapFromPath, then scaled so that it fits maxWidth x maxHeight (either way round). */
    public static Bitmap getBitmapFromPath2(Context context, String path, int maxWidth, int maxHeight) {
        Bitmap bitmap = getBitmapFromPath(context, path, maxWidth, maxHeight);
        if (bitmap == null) {
            return null;
        }
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            return resizeImage(bitmap, Math.max(maxWidth, maxHeight), Math.min(maxWidth, maxHeight));
        }
        return resizeImage(bitmap, Math.min(maxWidth, maxHeight), Math.max(maxWidth, maxHeight));
    }

    /** Scaled to exactly width x height. */
    public static Bitmap zoomImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** Scaled, keeping its shape, to fit inside width x height; a smaller bitmap is left as is. */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The centre of the bitmap in the shape of width x height, scaled to that size. */
    public static Bitmap getCropImageByScale(Bitmap bitmap, int width, int height) {
        float targetRatio = (float) width / height;
        int cropWidth = bitmap.getWidth();
        int cropHeight = bitmap.getHeight();
        if ((float) cropWidth / cropHeight > targetRatio) {
            cropWidth = Math.round(cropHeight * targetRatio);
        } else {
            cropHeight = Math.round(cropWidth / targetRatio);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - cropWidth) / 2,
                (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    /** The right half of the bitmap, cropped and scaled as getCropImageByScale does. */
    public static Bitmap getHalfImageFromRight(Bitmap bitmap, int width, int height) {
        int half = bitmap.getWidth() / 2;
        Bitmap right = Bitmap.createBitmap(bitmap, half, 0, bitmap.getWidth() - half, bitmap.getHeight());
        return getCropImageByScale(right, width, height);
    }
}
