/*
 * A ViewPager that loops through pictures by padding the pages with one copy at each end: for n
 * pictures it builds n+2 pages, where page 0 shows the last picture and page n+1 shows the first.
 * When either padding page is selected, a page-change listener jumps without animation to the real
 * page with the same picture, so swiping or advancing past either end wraps around. The adapter
 * inflates and loads every page view once. Taps are reported as picture indexes 0..n-1 rather than
 * page positions.
 */
package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.utils.ImageLoader;

public class CircleImageViewPager extends ViewPager {

    OnItemClickListener onItemClickListener;

    public CircleImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageViewPager(Context context) {
        super(context);
    }

    ImagePagerAdapter adapter;

    /**
     * Null or empty input returns early and leaves any earlier adapter in place. Starting at page
     * 1 shows the first real picture rather than the padding copy of the last.
     */
    public void setPics(String[] picPaths) {
        if (picPaths == null || picPaths.length == 0)
            return;
        adapter = new ImagePagerAdapter(picPaths);
        setAdapter(adapter);
        setCurrentItem(1);
        // Removing before adding keeps repeated setPics calls from registering the listener twice.
        removeOnPageChangeListener(onPageChangeListener);
        addOnPageChangeListener(onPageChangeListener);
    }

    OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Example with 3 pictures: the count is 5 and the pages show pictures 2,0,1,2,0.
            // Selecting page 0 jumps to page 3, and selecting page 4 jumps to page 1.
            if (position < 1) {
                setCurrentItem(adapter.getCount() - 2, false);
            } else if (position > adapter.getCount() - 2) {
                setCurrentItem(1, false);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private class ImagePagerAdapter extends PagerAdapter {
        View[] views;
        String[] picPaths;

        public ImagePagerAdapter(final String[] picPaths) {
            this.picPaths = picPaths;
            int size = picPaths.length;
            // All n+2 views are created here and kept in the array, so instantiateItem and
            // destroyItem only attach and detach them and never rebuild a page.
            views = new View[size + 2];
            for (int i = 0; i < views.length; i++) {
                views[i] = LayoutInflater.from(getContext()).inflate(R.layout.home_image_item, null);
                final int index = i;
                views[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(index);
                        }
                    }
                });
                ImageView imgView = (ImageView) views[i].findViewById(R.id.iv_image);
                // Each branch sets the page's final click listener so that a tap reports the
                // picture shown: page 0 gives n-1, the last page gives 0, and any page i between
                // them gives i-1.
                if (i == 0) {
                    ImageLoader.displayImage(picPaths[size - 1],
                            imgView,
                            ImageLoader.getCommon(R.drawable.default_shangpin));
                    views[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(picPaths.length - 1);
                            }
                        }
                    });
                } else if (i == views.length - 1) {
                    ImageLoader.displayImage(picPaths[0],
                            imgView,
                            ImageLoader.getCommon(R.drawable.default_shangpin));
                    views[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(0);
                            }
                        }
                    });
                } else {
                    ImageLoader.displayImage(picPaths[i - 1],
                            imgView,
                            ImageLoader.getCommon(R.drawable.default_shangpin));
                    final int finalI = i;
                    views[i].setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(finalI - 1);
                            }
                        }
                    });
                }
            }
        }

        public int getCount() {
            return views.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The adapter returns the page view itself as the key object, so an identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views[position]);
            return views[position];
        }
    }

    public void displayNext() {
        // Advances one page with animation. From the last real page this lands on the trailing
        // copy, and onPageSelected then wraps to page 1.
        setCurrentItem(getCurrentItem() + 1, true);
    }
}
