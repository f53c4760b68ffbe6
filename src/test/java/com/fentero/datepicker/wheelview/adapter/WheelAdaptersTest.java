/*
 * Tests for the wheel adapters that feed the pickers. They cover item counts, item text for
 * in-range and out-of-range indices, the label added to built item views, and how an interval
 * changes the values or leaves them alone.
 */
package com.fentero.datepicker.wheelview.adapter;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The values and ranges the wheel adapters give the pickers.
 */
@RunWith(RobolectricTestRunner.class)
public class WheelAdaptersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void numericAdapterCountsEveryValueOfTheRangeAndShowsTheLabel() {
        // Values 1 to 12 with format "%02d": index 0 is "01" and index 11 is "12".
        NumericWheelAdapter months = new NumericWheelAdapter(context, 1, 12, 1, "%02d");
        months.setLabel("月");
        assertEquals(12, months.getItemsCount());
        assertEquals("01", months.getItemText(0));
        assertEquals("12", months.getItemText(11));
        // An index past either end gives null, not an exception.
        assertNull(months.getItemText(12));
        assertNull(months.getItemText(-1));
        // With no view to reuse, getItem builds a TextView. Index 2 holds the value 3, so the text
        // is "03" plus the label.
        TextView item = (TextView) months.getItem(2, null, new FrameLayout(context));
        assertEquals("03月", item.getText().toString());
        // Out of range gives null even when the parent is null.
        assertNull(months.getItem(12, null, null));

        // The minute wheel passes an interval of 15, yet its index is read as the minute itself.
        NumericWheelAdapter minutes = new NumericWheelAdapter(context, 0, 59, 15, "%02d");
        // All of 0 to 59 inclusive are items: 59 - 0 + 1 = 60.
        assertEquals(60, minutes.getItemsCount());
        assertEquals("07", minutes.getItemText(7));
    }

    @Test
    public void arrayAdapterShowsItsItems() {
        // The null element still counts toward the size. Items that are not strings show their
        // string form, so 2 becomes "2".
        ArrayWheelAdapter adapter = new ArrayWheelAdapter(context, new Object[]{"片", 2, null});
        assertEquals(3, adapter.getItemsCount());
        assertEquals("片", adapter.getItemText(0));
        assertEquals("2", adapter.getItemText(1));
        // Index 3 is one past the three items.
        assertNull(adapter.getItemText(3));
        assertEquals("片", ((TextView) adapter.getItem(0, null, null)).getText().toString());
    }

    @Test
    public void timesAdapterStepsByTheInterval() {
        // 0 to 10 in steps of 3 gives 0, 3, 6 and 9: four items, and index 3 is 9.
        TimesWheelAdapter adapter = new TimesWheelAdapter(context, 0, 10, 3);
        assertEquals(4, adapter.getItemsCount());
        assertEquals("9", adapter.getItemText(3));
        assertNull(adapter.getItemText(4));
    }
}
