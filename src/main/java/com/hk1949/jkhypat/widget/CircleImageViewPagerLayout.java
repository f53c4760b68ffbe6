/*
 * Wraps the looping pager in a frame with a row of indicator dots in the bottom-right corner and
 * an optional timed auto-advance. setPics hands the pictures to the pager, builds one dot per
 * picture and registers a page listener that maps the selected page back to a dot, skipping the
 * two padding pages. Taps on the pager are relayed to this layout's own click listener as picture
 * indexes. autoPlay starts a runnable on the pager that reposts itself and keeps advancing until
 * the interval is set to zero or less.
 */
package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.utils.DensityUtil;

public class CircleImageViewPagerLayout extends FrameLayout {

    CircleImageViewPager circleImageViewPager;
    LinearLayout layoutDots;
    private AutoPlayRunnable autoPlayRunnable;
    private int autoPlayInterval;

    CircleImageViewPagerLayout.OnItemClickListener onItemClickListener;

    public CircleImageViewPagerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CircleImageViewPagerLayout(Context context) {
        super(context);
        init();
    }

    public CircleImageViewPagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Expects a non-null array, because its length is read directly. The dots first get a
     * red/white drawable, but fillIndicator(1) at the end recolours every dot, so that drawable
     * never stays visible.
     */
    public void setPics(String[] picPaths) {
        circleImageViewPager.setPics(picPaths);
        layoutDots.removeAllViews();
        for (int i = 0; i < picPaths.length; i++) {
            View dotView = LayoutInflater.from(getContext()).inflate(R.layout.home_dot_item, null);
            dotView.setBackgroundDrawable(DrawableFactory.makeOvalDrawable(getContext().getResources().getColor(R.color.red_1), getContext().getResources().getColor(R.color.white)));
            // Dot size and margins are converted from dp and then truncated to whole pixels: each
            // dot is 8 dp square with 5 dp of margin on every side.
            Float dotWidth = new Float(DensityUtil.fromDpToPx(8));
            Float dotMargin = new Float(DensityUtil.fromDpToPx(5));
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(dotWidth.intValue(), dotWidth.intValue());
            p.leftMargin = dotMargin.intValue();
            p.rightMargin = dotMargin.intValue();
            p.topMargin = dotMargin.intValue();
            p.bottomMargin = dotMargin.intValue();
            layoutDots.addView(dotView, p);
        }

        // Removing before adding keeps repeated setPics calls from stacking listeners.
        circleImageViewPager.removeOnPageChangeListener(onPageChangeListener);
        circleImageViewPager.addOnPageChangeListener(onPageChangeListener);

        circleImageViewPager.setCurrentItem(1);
        fillIndicator(1);
    }

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Pages 0 and n+1 are padding copies. The pager jumps from them straight to the
            // matching real page, and that second selection updates the dots instead. For example,
            // with 3 pictures, page 4 is skipped and the jump to page 1 then highlights dot 0.
            if (position == 0 || position == layoutDots.getChildCount() + 1) {
                return;
            }
            fillIndicator(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Takes a pager position, not a dot index: subtracting 1 turns page 1 into dot 0. The dot at
     * that index gets a drawable built from red_1, and every other dot gets one built from gray_1.
     */
    protected void fillIndicator(int position) {

        position -= 1;
        for (int i = 0; i < layoutDots.getChildCount(); i++) {
            if (position == i) {
                layoutDots.getChildAt(i).setBackgroundDrawable(
                        DrawableFactory.makeOvalDrawable(getContext().getResources().getColor(R.color.red_1), getContext().getResources().getColor(R.color.red_1)));
            } else {
                layoutDots.getChildAt(i).setBackgroundDrawable(
                        DrawableFactory.makeOvalDrawable(getContext().getResources().getColor(R.color.gray_1), getContext().getResources().getColor(R.color.gray_1)));
            }
        }
    }

    void init() {
        circleImageViewPager = new CircleImageViewPager(getContext());
        circleImageViewPager.setOnItemClickListener(new CircleImageViewPager.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            }
        });
        // -1 is MATCH_PARENT, so the pager fills the frame. The dot row below uses -2
        // (WRAP_CONTENT) and is pinned to the bottom-right with 5 dp margins.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(-1, -1);
        addView(circleImageViewPager, lp);
        layoutDots = new LinearLayout(getContext());
        FrameLayout.LayoutParams p = new LayoutParams(-2, -2);
        p.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        p.bottomMargin = (int) DensityUtil.fromDpToPx(5);
        p.rightMargin = (int) DensityUtil.fromDpToPx(5);
        addView(layoutDots, p);
    }

    public void setOnItemClickListener(CircleImageViewPagerLayout.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The interval is in milliseconds, as passed to postDelayed. Removing pending callbacks before
     * posting keeps repeated calls from running two chains at once. A value of zero or less posts
     * nothing, and any chain already running stops at its next run because run() checks the field
     * again.
     */
    public void autoPlay(int interval) {
        autoPlayInterval = interval;
        if (autoPlayRunnable == null) {
            autoPlayRunnable = new AutoPlayRunnable();
        }
        if (autoPlayInterval > 0) {
            circleImageViewPager.removeCallbacks(autoPlayRunnable);
            circleImageViewPager.postDelayed(autoPlayRunnable, autoPlayInterval);
        }
    }

    private class AutoPlayRunnable implements Runnable {

        @Override
        public void run() {
            // Reposts itself after each advance; for example, with 3000 the pager moves one page
            // every 3000 ms.
            if (autoPlayInterval > 0) {
                circleImageViewPager.displayNext();
                circleImageViewPager.postDelayed(autoPlayRunnable, autoPlayInterval);
            }
        }
    }

}
