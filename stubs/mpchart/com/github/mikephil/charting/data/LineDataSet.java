// Stand-in for MPAndroidChart (com.github.mikephil.charting, the 2.2 API this app calls), which no
// registry serves. A line series: line width, point circles (one colour per point, repeating), optional fill below.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private float mLineWidth = 1f;
    private float mCircleSize = 4f;
    private int[] mCircleColors;
    private boolean mDrawCircleHole = true;
    private boolean mDrawFilled;
    private Integer mFillColor;
    private int mFillAlpha = 85;

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setLineWidth(float widthDp) {
        mLineWidth = widthDp;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setCircleSize(float radiusDp) {
        mCircleSize = radiusDp;
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    public void setCircleColor(int color) {
        mCircleColors = new int[]{color};
    }

    public void setCircleColors(int[] colors) {
        mCircleColors = colors.clone();
    }

    public void setCircleColors(List<Integer> colors) {
        mCircleColors = new int[colors.size()];
        for (int i = 0; i < mCircleColors.length; i++) {
            mCircleColors[i] = colors.get(i);
        }
    }

    /** The circle colour of the point at the given index; the line colour when none is set. */
    public int getCircleColor(int index) {
        if (mCircleColors == null || mCircleColors.length == 0) {
            return getColor(0);
        }
        return mCircleColors[index % mCircleColors.length];
    }

    public void setDrawCircleHole(boolean enabled) {
        mDrawCircleHole = enabled;
    }

    public boolean isDrawCircleHoleEnabled() {
        return mDrawCircleHole;
    }

    @Override
    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    /** The fill colour; the line colour when none is set. */
    public int getFillColor() {
        return mFillColor != null ? mFillColor : getColor(0);
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }
}
