// Stand-in for MPAndroidChart (com.github.mikephil.charting, the 2.2 API this app calls), which no
// registry serves. A line chart: per series a straight line through its points, the optional fill
// below it, circles at the points and the values above them.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DecimalFormat;

/**
 * Draws each series as straight segments through the entries whose x index the x phase has
 * reached, raising y values from the chart's minimum by the y phase. All the drawing is done in
 * this one method, not in a renderer as in the library.
 */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineData getLineData() {
        return mData;
    }

    @Override
    protected float getXMin() {
        return mData != null && getXCount() > 1 ? 0f : -0.5f;
    }

    @Override
    protected float getXMax() {
        return mData != null && getXCount() > 1 ? getXCount() - 1 : 0.5f;
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        float lastX = getXMin() + (getXMax() - getXMin()) * mPhaseX;
        for (int d = 0; d < mData.getDataSets().size(); d++) {
            ILineDataSet set = mData.getDataSets().get(d);
            LineDataSet line = set instanceof LineDataSet ? (LineDataSet) set : null;
            int shown = 0;
            while (shown < set.getEntryCount() && set.getEntryForIndex(shown).getXIndex() <= lastX) {
                shown++;
            }
            if (shown == 0) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < shown; i++) {
                Entry e = set.getEntryForIndex(i);
                if (i == 0) {
                    path.moveTo(x(e.getXIndex()), yOf(e));
                } else {
                    path.lineTo(x(e.getXIndex()), yOf(e));
                }
            }
            if (line != null && line.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                fill.lineTo(x(set.getEntryForIndex(shown - 1).getXIndex()), content.bottom);
                fill.lineTo(x(set.getEntryForIndex(0).getXIndex()), content.bottom);
                fill.close();
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setColor(line.getFillColor());
                mPaint.setAlpha(line.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
            canvas.drawPath(path, linePaint(set.getColor(0), line != null ? line.getLineWidth() : 1f));

            float radius = dp(line != null ? line.getCircleSize() : 4f);
            for (int i = 0; i < shown; i++) {
                Entry e = set.getEntryForIndex(i);
                float px = x(e.getXIndex());
                float py = yOf(e);
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setColor(line != null ? line.getCircleColor(i) : set.getColor(0));
                canvas.drawCircle(px, py, radius, mPaint);
                if (line == null || line.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(px, py, radius / 2f, mPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    Paint p = textPaint(set.getValueTextColor(), set.getValueTextSize());
                    p.setTextAlign(Paint.Align.CENTER);
                    // Without a formatter the value always gets one decimal. The library instead
                    // falls back to a default formatter whose number of decimals follows the
                    // data's range.
                    String text = set.getValueFormatter() != null
                            ? set.getValueFormatter().getFormattedValue(e.getVal(), e, d, mViewPortHandler)
                            : new DecimalFormat("0.0").format(e.getVal());
                    canvas.drawText(text, px, py - radius - dp(2f), p);
                }
            }
        }
    }

    private float yOf(Entry e) {
        return y(mYMin + (e.getVal() - mYMin) * mPhaseY);
    }
}
