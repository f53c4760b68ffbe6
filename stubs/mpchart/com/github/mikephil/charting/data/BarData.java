// Stand-in for MPAndroidChart (com.github.mikephil.charting, the 2.2 API this app calls), which no
// registry serves. The data of a bar chart: one group of bars (one per series) per x label, with a gap between
// groups given as a percent of one bar's width.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData extends ChartData<IBarDataSet> {

    private float mGroupSpace = 80f;

    public BarData(String[] xVals, List<IBarDataSet> dataSets) {
        super(toList(xVals), dataSets);
    }

    public void setGroupSpace(float percent) {
        mGroupSpace = percent;
    }

    public float getGroupSpace() {
        return mGroupSpace;
    }
}
