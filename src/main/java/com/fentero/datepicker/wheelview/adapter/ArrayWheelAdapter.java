/*
 * Shows each array element as a wheel item: a CharSequence as it is and anything else through
 * String.valueOf, so a null element reads "null". The item count is the array length.
 */
package com.fentero.datepicker.wheelview.adapter;

import android.content.Context;

/**
 * Wheel adapter over an array; each item shows its toString().
 */
public class ArrayWheelAdapter extends AbstractWheelTextAdapter {

    private Object[] items;

    public ArrayWheelAdapter(Context context, Object[] items) {
        super(context);
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        if (index >= 0 && index < items.length) {
            Object item = items[index];
            return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
