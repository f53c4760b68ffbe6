// Stand-in for MPAndroidChart (com.github.mikephil.charting, the 2.2 API this app calls), which no
// registry serves. A bar chart: per x label one group with a bar of each series, bars rising from
// zero (or the axis bottom), the values above them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;

public class BarChart extends BarLineChartBase<BarData> {

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getXMin() {
        return -0.5f;
    }

    @Override
    protected float getXMax() {
        return mData == null ? 0.5f : Math.max(1, getXCount()) - 0.5f;
    }

    /**
     * No bar is ever drawn highlighted here: MPAndroidChart shades a bar the user taps, but this
     * chart turns no tap into a highlight.
     */
    @Override
    protected void drawData(Canvas canvas, RectF content) {
        int sets = mData.getDataSets().size();
        float slot = x(1) - x(0);
        float barWidth = slot / (sets + mData.getGroupSpace() / 100f);
        float base = y(Math.max(mYMin, Math.min(mYMax, 0f)));
        float lastX = getXMin() + (getXMax() - getXMin()) * mPhaseX;
        for (int d = 0; d < sets; d++) {
            IBarDataSet set = mData.getDataSets().get(d);
            float space = set instanceof BarDataSet ? ((BarDataSet) set).getBarSpacePercent() / 100f : 0f;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (e.getXIndex() > lastX) {
                    continue;
                }
                float left = x(e.getXIndex()) - sets * barWidth / 2f + d * barWidth + barWidth * space / 2f;
                float right = left + barWidth * (1f - space);
                float top = y(e.getVal() * mPhaseY);
                mPaint.reset();
                mPaint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), mPaint);
                if (set.isDrawValuesEnabled()) {
                    Paint p = textPaint(set.getValueTextColor(), set.getValueTextSize());
                    p.setTextAlign(Paint.Align.CENTER);
                    String text = set.getValueFormatter() != null
                            ? set.getValueFormatter().getFormattedValue(e.getVal(), e, d, mViewPortHandler)
                            : new DecimalFormat("0.0").format(e.getVal());
                    canvas.drawText(text, (left + right) / 2f, Math.min(top, base) - dp(2f), p);
                }
            }
        }
    }
}
