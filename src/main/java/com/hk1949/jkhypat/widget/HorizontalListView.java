/*
 * Shows every row of a ListAdapter side by side in one horizontal strip and scrolls it with
 * sideways drags. fillViews builds one child per adapter row whenever an adapter is set or reports
 * a change. onMeasure sizes the children and the strip's height, and onLayout places the children
 * left to right, shifted by scrollOffset. A GestureDetector handles touches: a scroll moves
 * scrollOffset and requests a layout, and a tap is matched by its x to the child under it.
 */
package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out left to right: every row of the adapter side by side, scrolled by dragging
 * sideways; a tap on a row reports it to the item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Pixels the strip is shifted left. onLayout clamps it to 0 through total child width minus
     * view width, so rows 900 wide in a 600-wide view keep it within 0 to 300.
     */
    private int scrollOffset;
    private final GestureDetector gestureDetector;

    /**
     * Any change or invalidation of the adapter's data rebuilds every child view.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true, so this view keeps
                // getting the moves that become scrolls.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the last x minus the new x, so a finger moving 30 px left adds 30
                // and the rows slide left.
                scrollOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // The child index equals the adapter position, because fillViews adds one
                    // child per row in order.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unregistered before the swap, so its changes no longer rebuild this
        // view; the offset then returns to the start.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollOffset = 0;
        fillViews();
    }

    private void fillViews() {
        // Every row is rebuilt from the adapter with no recycled view. Children are added in
        // layout, and a single requestLayout follows the loop.
        removeAllViewsInLayout();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                if (params == null) {
                    params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                }
                addViewInLayout(child, -1, params, true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are measured at their natural width; their height is capped by the given
            // height unless that height is unspecified.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec),
                            MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                                    ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST));
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Under an exact height, the default measured height stays; otherwise it becomes the
        // tallest child, e.g. 120 for rows of 80 and 120.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        // When the rows are narrower than the view, the outer max pins the offset at 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, total - (right - left)));
        int x = -scrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
