/*
 * Draws a vertical wheel of adapter item views and turns touches into changes of the current
 * index. onMeasure sizes the wheel to visibleItems rows of getItemHeight, and onDraw draws the
 * rows around currentItem, shifted by scrollingOffset. onTouchEvent sends drags through scrollBy
 * and taps through moveBy. Both end in setCurrentItem, the only place that changes currentItem and
 * notifies the changing listeners. startScrolling and finishScrolling bracket each drag or tap
 * move for the scrolling listeners, and finishScrolling clears the pixel offset so the wheel rests
 * on the current row.
 */
package com.fentero.datepicker.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.fentero.datepicker.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of items, the current one in the middle between two lines. Dragging moves the
 * current item by one for each item height dragged; a tap above or below the middle moves to the
 * tapped item. A cyclic wheel wraps from the last item to the first.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

    private WheelViewAdapter viewAdapter;
    /**
     * Changed only through setCurrentItem; setViewAdapter leaves it as it is.
     */
    private int currentItem = 0;
    private int visibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean isCyclic = false;
    private boolean drawShadows = true;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    private final Paint linePaint = new Paint();
    private final Paint shadowPaint = new Paint();

    private float lastTouchY;
    private float downY;
    /**
     * Pixel shift of all rows during a drag. After scrollBy it lies between minus and plus half an
     * item height, or is 0 when an end of a non-cyclic wheel is reached.
     */
    private int scrollingOffset;
    /**
     * True between startScrolling and finishScrolling; until then, moves smaller than the drag
     * threshold are ignored.
     */
    private boolean isScrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFF2BA4E8);
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        this.viewAdapter = viewAdapter;
        // A new adapter may have other item heights, so the layout is requested again, and any
        // leftover drag shift is dropped.
        scrollingOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes index the current item and tells the changing listeners. An index outside the items
     * wraps round on a cyclic wheel and is ignored otherwise.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!isCyclic) {
                return;
            }
            // Wraps into range, including negative indexes: with 12 items, -1 becomes 11 and 13
            // becomes 1.
            index = ((index % count) + count) % count;
        }
        // Setting the same index again notifies no listener.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
            invalidate();
        }
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        // The measured height is visibleItems rows, so a layout is needed.
        requestLayout();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    public void setDrawShadows(boolean drawShadows) {
        this.drawShadows = drawShadows;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int getItemHeight() {
        // A row is at least 40 dp tall, or taller if the current item's view measures taller with
        // no constraints.
        int height = Math.round(DEFAULT_ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
        // Uses item 0 when currentItem is past the item count. The adapter is asked for a new view
        // each time, with no convertView to reuse.
        View item = getItemsCount() > 0 ? viewAdapter.getItem(currentItem < getItemsCount() ? currentItem : 0, null, null) : null;
        if (item != null) {
            item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            height = Math.max(height, item.getMeasuredHeight());
        }
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, 5 rows of 80 px ask for 400 px; resolveSize still honours the parent's
        // measure spec.
        int height = getItemHeight() * visibleItems;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        int width = getWidth();
        int itemHeight = getItemHeight();
        // Top of the middle row: a 400 px wheel with 80 px rows gives 160.
        int centerTop = (getHeight() - itemHeight) / 2;
        if (count > 0) {
            // One extra row on each side, so rows moving in during a drag are already drawn; 5
            // visible items give rows -3 to 3.
            int half = visibleItems / 2 + 1;
            for (int i = -half; i <= half; i++) {
                int index = currentItem + i;
                if (isCyclic) {
                    index = ((index % count) + count) % count;
                } else if (index < 0 || index >= count) {
                    continue;
                }
                View item = viewAdapter.getItem(index, null, null);
                if (item == null) {
                    continue;
                }
                // The item views are not attached to this view, so each one must be measured and
                // laid out at the row size before it can draw.
                item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
                item.layout(0, 0, width, itemHeight);
                canvas.save();
                // Row i sits i row heights from the middle row, plus the current drag shift.
                canvas.translate(0, centerTop + i * itemHeight + scrollingOffset);
                item.draw(canvas);
                canvas.restore();
            }
        }
        // These two lines frame the middle row, which holds the current item.
        canvas.drawLine(0, centerTop, width, centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, width, centerTop + itemHeight, linePaint);
        if (drawShadows) {
            // The top shadow fades from mostly opaque white at the edge to clear at the middle
            // row.
            shadowPaint.setShader(new LinearGradient(0, 0, 0, centerTop, 0xCCFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, width, centerTop, shadowPaint);
            int bottomTop = centerTop + itemHeight;
            // The bottom shadow runs the same fade upwards from the bottom edge.
            shadowPaint.setShader(new LinearGradient(0, getHeight(), 0, bottomTop, 0xCCFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
            canvas.drawRect(0, bottomTop, width, getHeight(), shadowPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            // Events are consumed even when disabled or empty, so touches on the wheel never reach
            // the views behind it.
            return true;
        }
        int itemHeight = getItemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                downY = lastTouchY;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastTouchY;
                lastTouchY = event.getY();
                if (!isScrolling) {
                    // Drag threshold of a quarter row from the down point, for example 20 px for
                    // 80 px rows. lastTouchY keeps moving below the threshold, so the distance
                    // inside it is never scrolled.
                    if (Math.abs(event.getY() - downY) < itemHeight / 4f) {
                        break;
                    }
                    startScrolling();
                }
                scrollBy(dy, itemHeight);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isScrolling) {
                    finishScrolling();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap moves by the rows between the tap and the centre: height 400, row 80
                    // and tap at y 330 give (330 - 200) / 80 = 1.625, rounded to 2. A tap within
                    // half a row of the centre does nothing.
                    int steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    if (steps != 0) {
                        startScrolling();
                        // Past an end of a non-cyclic wheel, moveBy refuses the move, but the
                        // scrolling listeners are still told about a start and a finish.
                        moveBy(steps);
                        finishScrolling();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /** Drags the wheel by dy pixels: dragging up by one item height makes the next item current. */
    private void scrollBy(float dy, int itemHeight) {
        scrollingOffset += Math.round(dy);
        // Each crossing of half a row moves one item. With 80 px rows, an offset of -50 moves to
        // the next item and becomes 30. Checking itemHeight > 0 keeps the loop from running
        // forever when a row is 0 px tall.
        while (scrollingOffset <= -itemHeight / 2 && itemHeight > 0) {
            if (!moveBy(1)) {
                // At an end of a non-cyclic wheel the drag stops and the rows settle back in
                // place.
                scrollingOffset = 0;
                break;
            }
            scrollingOffset += itemHeight;
        }
        // Dragging down works the same way: it moves to the previous item for each half row
        // crossed.
        while (scrollingOffset >= itemHeight / 2 && itemHeight > 0) {
            if (!moveBy(-1)) {
                scrollingOffset = 0;
                break;
            }
            scrollingOffset -= itemHeight;
        }
        invalidate();
    }

    private boolean moveBy(int steps) {
        int target = currentItem + steps;
        // setCurrentItem ignores out-of-range indexes silently, so the bounds are checked here
        // first and reported as false. On a cyclic wheel any target passes and is wrapped there.
        if (!isCyclic && (target < 0 || target >= getItemsCount())) {
            return false;
        }
        setCurrentItem(target);
        return true;
    }

    private void startScrolling() {
        isScrolling = true;
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    private void finishScrolling() {
        isScrolling = false;
        // Clearing the offset makes the wheel rest with the current item exactly in the middle
        // row.
        scrollingOffset = 0;
        invalidate();
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }
}
