package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Holds two full-size pages, one above the other (its first two children). The first shows until
 * scrollToSecondLay(), or a pull up of a sixth of the height once the first page is scrolled to
 * its end, brings the second into view; a pull down at the top of the second page goes back.
 */
public class ScrollViewContainer extends RelativeLayout {

    private boolean showSecond;
    private float downY;

    public ScrollViewContainer(Context context) {
        super(context);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToSecondLay() {
        showSecond = true;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && getChildCount() >= 2) {
            float pulled = ev.getY() - downY;
            float threshold = getHeight() / 6f;
            if (!showSecond && pulled < -threshold && !getChildAt(0).canScrollVertically(1)) {
                scrollToSecondLay();
            } else if (showSecond && pulled > threshold && !getChildAt(1).canScrollVertically(-1)) {
                showSecond = false;
                requestLayout();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        int offset = showSecond ? height : 0;
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            getChildAt(i).layout(0, i * height - offset, r - l, (i + 1) * height - offset);
        }
    }
}
