/*
 * Feeds a wheel picker a run of integers from minValue toward maxValue in steps of interval, and
 * draws each one as an HH:mm clock time. getItemsCount fixes how many steps fit. getItemText turns
 * an index into that number as text. getItem parses that text back to a long, formats it with
 * DateUtil and places it in a recycled or newly built TextView row.
 */
package com.fentero.datepicker.wheelview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hk1949.jkhypat.utils.DateUtil;

/**
 * Time wheel adapter.
 */
public class TimesWheelAdapter extends AbstractWheelTextAdapter {

    /**
     * The default max value
     */
    public static final int DEFAULT_MAX_VALUE = 9;

    /**
     * The default min value
     */
    private static final int DEFAULT_MIN_VALUE = 0;

    // Values
    private int minValue;
    private int maxValue;
    private int interval;

    // format
    private String format;
    private String label;

    /**
     * Constructor
     */
    public TimesWheelAdapter(Context context) {
        this(context, DEFAULT_MIN_VALUE, DEFAULT_MAX_VALUE, 1);
    }

    /**
     * Constructor
     */
    public TimesWheelAdapter(Context context, int minValue, int maxValue, int interval) {
        this(context, minValue, maxValue, interval, null);
    }

    /**
     * Constructor
     */
    public TimesWheelAdapter(Context context, int minValue, int maxValue, int interval, String format) {
        super(context);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.interval = interval;
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            // Index 2 with minValue 0 and interval 3 gives 6, or "06" through format "%02d"; an
            // index outside the count returns null.
            int value = minValue + (index * interval);
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Integer division drops a partial last step: min 0, max 10 and interval 3 give 10/3+1 = 4
        // rows (0, 3, 6, 9). A zero interval throws ArithmeticException.
        return (maxValue - minValue) / interval + 1;
    }


    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
        View view = null;

        if (index >= 0 && index < getItemsCount()) {
            if (cachedView == null) {
                // A passed-in view is reused; only when it is null is a new row built from
                // itemResourceId.
                cachedView = getView(itemResourceId, parent);
            }
            TextView textView = getTextView(cachedView, itemTextResourceId);
            if (textView != null) {
                // item values are timestamps, shown as hours and minutes
                String timeValue = DateUtil.getFormatDate(Long.parseLong(getItemText(index).toString()), "HH:mm");
                if (timeValue == null) {
                    timeValue = "";
                }
                if ("05:50".equals(timeValue)) {
                    timeValue = "--:--";
                }
                textView.setText(timeValue);
                if (itemResourceId == TEXT_VIEW_ITEM_RESOURCE) {
                    configureTextView(textView);
                }
            }
            view = cachedView;
        }

        return view;
    }

    //设置该控件的单位
    public void setLabel(String label) {
        this.label = label;
    }
}
