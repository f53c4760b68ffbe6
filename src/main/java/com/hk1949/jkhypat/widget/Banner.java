package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.util.AttributeSet;

import java.util.List;

/**
 * The advertisement banner: CircleImageViewPagerLayout (looping image pager with dots and
 * auto-play) fed with a list of image URLs; a click reports the 0-based index of the image.
 */
public class Banner extends CircleImageViewPagerLayout {

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageUrls(List<String> imageUrls) {
        setPics(imageUrls.toArray(new String[imageUrls.size()]));
    }

    public void setOnBannerClickListener(final OnBannerClickListener onBannerClickListener) {
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onBannerClickListener.onBannerClick(position);
            }
        });
    }

    public interface OnBannerClickListener {
        void onBannerClick(int position);
    }
}
