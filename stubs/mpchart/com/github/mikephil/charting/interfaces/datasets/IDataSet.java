// Stand-in for MPAndroidChart (com.github.mikephil.charting, the 2.2 API this app calls), which no
// registry serves. A series of entries with its label, colours and value text.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

public interface IDataSet<T extends Entry> {

    void setColor(int color);

    void setColors(int[] colors);

    void setDrawValues(boolean enabled);

    void setValueTextSize(float sizeDp);

    void setValueTextColor(int color);

    void setValueFormatter(ValueFormatter formatter);

    void setLabel(String label);

    String getLabel();

    int getEntryCount();

    T getEntryForIndex(int index);

    /** The colour of the entry at the given index (the colours repeat). */
    int getColor(int index);

    boolean isDrawValuesEnabled();

    float getValueTextSize();

    int getValueTextColor();

    ValueFormatter getValueFormatter();

    float getYMin();

    float getYMax();

    /** Recomputes the y range after the entries changed. */
    void calcMinMax();
}
