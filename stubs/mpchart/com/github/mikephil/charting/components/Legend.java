// Stand-in for MPAndroidChart (com.github.mikephil.charting, the 2.2 API this app calls), which no
// registry serves. The legend: a coloured square and the label of each series, below the chart on the left.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendPosition {
        BELOW_CHART_LEFT
    }

    private float mFormSize = 8f;

    /** The legend is always drawn below the chart on the left, the one position the app uses. */
    public void setPosition(LegendPosition position) {
    }

    public void setFormSize(float sizeDp) {
        mFormSize = sizeDp;
    }

    public float getFormSize() {
        return mFormSize;
    }
}
