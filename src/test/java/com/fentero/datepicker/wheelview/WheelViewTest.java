/*
 * Tests for WheelView with a twelve-item numeric adapter (indices 0 to 11). Two listeners record
 * into one events list: a change listener writes "old>new" and a scroll listener writes start and
 * finish. Each test asserts the exact sequence. The first test moves the item from code, with and
 * without cycling. The second drags with touch events whose y offsets are whole multiples of one
 * item height.
 */
package com.fentero.datepicker.wheelview;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fentero.datepicker.wheelview.adapter.NumericWheelAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Moving the current item of a wheel: set from code (bounded or wrapping round) and dragged.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

    /**
     * Rebuilt in setUp before each test; every test depends on the listeners attached there.
     */
    private WheelView wheel;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        wheel = new WheelView(context);
        // Values 1 to 12 in steps of 1 with no format: twelve items, indices 0 to 11.
        wheel.setViewAdapter(new NumericWheelAdapter(context, 1, 12, 1, null));
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView w, int oldValue, int newValue) {
                events.add(oldValue + ">" + newValue);
            }
        });
        wheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView w) {
                events.add("start");
            }

            @Override
            public void onScrollingFinished(WheelView w) {
                events.add("finish");
            }
        });
    }

    @Test
    public void currentItemStaysInsideTheItemsUnlessCyclic() {
        // 0 to 11 is recorded. The next two calls are out of range for a bounded wheel: the item
        // stays 11 and nothing is recorded.
        wheel.setCurrentItem(11);
        wheel.setCurrentItem(12);
        wheel.setCurrentItem(-1);
        assertEquals(11, wheel.getCurrentItem());
        // Setting the same item again adds no event; the expected list holds no entry for it.
        wheel.setCurrentItem(11);

        wheel.setCyclic(true);
        // Once cyclic, 12 wraps to 0 and -1 wraps to 11. That gives the last two expected events.
        wheel.setCurrentItem(12);
        assertEquals(0, wheel.getCurrentItem());
        wheel.setCurrentItem(-1);
        assertEquals(11, wheel.getCurrentItem());
        assertEquals("[0>11, 11>0, 0>11]", events.toString());
    }

    @Test
    public void draggingUpByTwoItemsSelectsTheSecondNextItem() {
        // The width is fixed at 300 and the height is left unspecified, so the wheel picks its own
        // height. The test treats a fifth of that height as one item.
        wheel.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        wheel.layout(0, 0, 300, wheel.getMeasuredHeight());
        int itemHeight = wheel.getMeasuredHeight() / 5;
        float middle = wheel.getMeasuredHeight() / 2f;

        // A drag up by two item heights is reported as two single steps, 0>1 and 1>2, between
        // start and finish.
        touch(MotionEvent.ACTION_DOWN, middle);
        touch(MotionEvent.ACTION_MOVE, middle - itemHeight);
        touch(MotionEvent.ACTION_MOVE, middle - 2 * itemHeight);
        touch(MotionEvent.ACTION_UP, middle - 2 * itemHeight);
        assertEquals(2, wheel.getCurrentItem());

        // A drag past the first item of a bounded wheel stops there.
        touch(MotionEvent.ACTION_DOWN, middle);
        // Five items down from item 2 runs past the first item. The wheel reports 2>1 and 1>0 and
        // stops at 0.
        touch(MotionEvent.ACTION_MOVE, middle + 5 * itemHeight);
        touch(MotionEvent.ACTION_UP, middle + 5 * itemHeight);
        assertEquals(0, wheel.getCurrentItem());
        assertEquals("[start, 0>1, 1>2, finish, start, 2>1, 1>0, finish]", events.toString());
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x 150 is the horizontal middle of the 300-pixel width.
        MotionEvent event = MotionEvent.obtain(now, now, action, 150, y, 0);
        wheel.onTouchEvent(event);
        event.recycle();
    }
}
