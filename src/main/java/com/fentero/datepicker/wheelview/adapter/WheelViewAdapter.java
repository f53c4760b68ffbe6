package com.fentero.datepicker.wheelview.adapter;

import android.view.View;
import android.view.ViewGroup;

/**
 * The items a WheelView shows: their count and a view for each index.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
