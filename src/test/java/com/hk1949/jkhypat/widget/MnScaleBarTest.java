/*
 * Sets ranges and values on MnScaleBar and records what its callback reports. In style 1 it
 * reports ints and in style 2 floats, and setting min or max alone reports nothing.
 */
package com.hk1949.jkhypat.widget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The values the scale bar reports: whole numbers in style 1, tenths in style 2.
 */
@RunWith(RobolectricTestRunner.class)
public class MnScaleBarTest {

    @Test
    public void reportsWholeNumbersOrTenths() {
        final List<Object> values = new ArrayList<>();
        MnScaleBar bar = new MnScaleBar(RuntimeEnvironment.getApplication());
        bar.setCallBack(new MnScaleBar.ICallBack() {
            @Override
            public void getValue(int value) {
                values.add(value);
            }

            @Override
            public void getValue(float value) {
                values.add(value);
            }
        });
        // The range 30–200 holds 42, which is reported as is; 500 lies above it and is reported as
        // 200.
        bar.setMax(200);
        bar.setMin(30);
        bar.setDefValue(42);
        bar.setDefValue(500);

        // In style 2 the value reaches the float callback, so 25.5 keeps its tenth.
        bar.setStyle(2);
        bar.setMin(0);
        bar.setMax(300);
        bar.setDefValue(25.5f);
        // Only the three setDefValue calls report: the setMin and setMax calls add no entries.
        assertEquals("[42, 200, 25.5]", values.toString());
    }
}
