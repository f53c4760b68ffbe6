/*
 * Wraps the universal-image-loader singleton. Every public method goes through getLoader, which
 * configures the library on first use. The getCommon, getCircle and getBigCommon builders produce
 * the DisplayImageOptions that callers pass to displayImage or loadImage. Options are built fresh
 * on each call, while the loader and its caches are shared for the whole process.
 */
package com.hk1949.jkhypat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.hk1949.jkhypat.base.BaseApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

/**
 * 图片加载, over universal-image-loader: the app's display options (placeholder for loading,
 * empty url and failure; rounded or circle shapes) and the loader's memory and disk caches.
 */
public class ImageLoader {

    private static com.nostra13.universalimageloader.core.ImageLoader getLoader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        // The configuration is applied once, on whichever call comes first, and later calls reuse
        // it. It sets three loading threads, one decoded size per image in memory and a 50 MB disk
        // cache. Only the application context is kept, so no activity is held.
        if (!loader.isInited()) {
            loader.init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .threadPoolSize(3)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheSize(50 * 1024 * 1024)
                    .build());
        }
        return loader;
    }

    private static com.nostra13.universalimageloader.core.ImageLoader getLoader() {
        // Serves the calls that have no view to take a context from.
        return getLoader(BaseApplication.getInstance());
    }

    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        // The view's context matters only if this is the first call, and even then only its
        // application context is used.
        getLoader(imageView.getContext()).displayImage(url, imageView, options);
    }

    /** Shows url, with defaultRes while loading, for an empty url and on failure. */
    public static void displayImage(String url, ImageView imageView, int defaultRes) {
        displayImage(url, imageView, getCommon(defaultRes));
    }

    public static void loadImage(String url, DisplayImageOptions options, ImageLoadingListener listener) {
        getLoader().loadImage(url, options, listener);
    }

    /** Path of the disk-cached copy of url, or "" when it isn't cached. */
    public static String getImagePath(String url) {
        File file = getLoader().getDiskCache().get(url);
        return file == null ? "" : file.getAbsolutePath();
    }

    /**
     * Shared base of the lighter variants: cached in memory and on disk, rotated by EXIF
     * orientation, reduced by a power of two when decoded, and stored as RGB_565 at 2 bytes per
     * pixel with no alpha.
     */
    private static DisplayImageOptions.Builder common(int loadingRes, int emptyRes, int failRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(emptyRes)
                .showImageOnFail(failRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    public static DisplayImageOptions getCommon() {
        // A resource id of 0 sets no placeholder image for loading, for an empty url or for
        // failure.
        return common(0, 0, 0).build();
    }

    public static DisplayImageOptions getCommon(int defaultRes) {
        return common(defaultRes, defaultRes, defaultRes).build();
    }

    public static DisplayImageOptions getCommon(int loadingRes, int emptyRes, int failRes) {
        return common(loadingRes, emptyRes, failRes).build();
    }

    /** As getCommon, with corners rounded by cornerRadiusPixels. */
    public static DisplayImageOptions getCommon(int loadingRes, int emptyRes, int failRes, int cornerRadiusPixels) {
        return common(loadingRes, emptyRes, failRes)
                .displayer(new RoundedBitmapDisplayer(cornerRadiusPixels)).build();
    }

    /** 圆形头像 */
    public static DisplayImageOptions getCircle(int defaultRes) {
        // CircleBitmapDisplayer crops the bitmap to a circle when it is shown.
        return common(defaultRes, defaultRes, defaultRes)
                .displayer(new CircleBitmapDisplayer()).build();
    }

    /** 大图: full quality, scaled only as far as the view needs, not kept in memory. */
    public static DisplayImageOptions getBigCommon(int defaultRes) {
        // Unlike the others, it keeps full ARGB_8888 colour with alpha and skips the memory cache,
        // so large pictures don't crowd out the smaller images held there.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }
}
