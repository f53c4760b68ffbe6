/*
 * Tests for HeightView, driven from code and by touch. They check the value of the line under the
 * marker and the index the view reports. Each test builds a view and can attach a listener that
 * writes every reported change as "index=value" into the shared changes list. The assertion then
 * compares that list's text. Listening starts only after any set-up calls, so those calls are not
 * recorded.
 */
package com.alnelin.view;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The value of the ruler line under the marker, set from code and dragged; the attributes come
 * through the fixed ids of com.alnelin.view.R.
 */
@RunWith(RobolectricTestRunner.class)
public class HeightViewTest {

    /**
     * Filled only by the listener from listen; JUnit makes a new instance for each test, so each
     * test starts with an empty list.
     */
    private final List<String> changes = new ArrayList<>();

    @Test
    public void valueIsTheStartValuePlusTheLineIndex() {
        // With startLineValue 40, the expected changes show value = 40 + index. With markerSize
        // 161, the highest index the test expects is 160.
        HeightView view = new HeightView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.startLineValue, "40")
                .addAttribute(R.attr.markerSize, "161")
                .build());
        listen(view);
        // Trace: 70 gives 40 + 70 = 110. 500 is held at 160, giving 200. -3 is held at 0, giving
        // 40.
        view.setCurrentLineIndex(70);
        view.setCurrentLineIndex(500);
        view.setCurrentLineIndex(-3);
        assertEquals("[70=110, 160=200, 0=40]", changes.toString());
    }

    @Test
    public void aShorterRangeKeepsTheMarkerOnItsLastLine() {
        HeightView view = new HeightView(RuntimeEnvironment.getApplication());
        view.setCurrentLineIndex(250);
        // The index set before the range shrinks is pulled back to 99, the last line of a 100-line
        // range.
        view.setRange(0, 100);
        assertEquals(99, view.getCurrentLineIndex());
    }

    @Test
    public void draggingTowardsTheStartMovesToLaterLines() {
        HeightView view = new HeightView(RuntimeEnvironment.getApplication());
        // An exact 400 by 100 size gives the view a layout, so the touch x positions below fall
        // inside it.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 100);
        // Set before listen, so moving to 110 is not recorded.
        view.setCurrentLineIndex(110);
        listen(view);
        float spacing = view.getSpacing();
        touch(view, MotionEvent.ACTION_DOWN, 200);
        // Moving left by three spacings: the expected result is index 110 + 3 = 113.
        touch(view, MotionEvent.ACTION_MOVE, 200 - 3 * spacing);
        touch(view, MotionEvent.ACTION_UP, 200 - 3 * spacing);
        // The value equals the index here, which fits a default start value of 0 under value =
        // start + index.
        assertEquals("[113=113]", changes.toString());
    }

    private void listen(HeightView view) {
        view.setOnItemChangedListener(new HeightView.OnItemChangedListener() {
            @Override
            public void onItemChanged(int index, int value) {
                changes.add(index + "=" + value);
            }
        });
    }

    /**
     * Sends one event straight to onTouchEvent at x. The y of 50 is the vertical middle of the
     * 100-pixel-high view.
     */
    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, 50, 0);
        view.onTouchEvent(event);
        // Returns the event to MotionEvent's pool once the view has handled it.
        event.recycle();
    }
}
