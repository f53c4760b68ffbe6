package com.fentero.datepicker.wheelview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over the whole numbers minValue..maxValue, one per index (index 0 is minValue), as
 * MyWeekPickerDialog.NumericWheelAdapter2 counts them; each item shows the number in the given
 * format followed by the label. The interval is not applied: each index steps by one.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

    private int minValue;
    private int maxValue;
    private String format;
    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, int interval, String format) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        View view = super.getItem(index, convertView, parent);
        TextView textView = getTextView(view, itemTextResourceId);
        if (textView != null && label != null) {
            textView.setText(getItemText(index) + label);
        }
        return view;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
