// Stand-in for MPAndroidChart (com.github.mikephil.charting, the 2.2 API this app calls), which no
// registry serves. The base of the line and bar charts: two y axes (the data is drawn against the
// left one), x labels, grid, limit lines, and a horizontal viewport that zoom(), setScaleMinima(),
// moveViewToX(), dragging and pinching move (the y axis is never zoomed).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {

    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    /** The x zoom that zoom() and pinching set; the view never shows less than mMinScaleX. */
    private float mScaleX = 1f;
    private float mMinScaleX = 1f;
    /** The left edge of the view as a fraction of the whole x range. */
    private float mOffset;
    private int mXCount;
    /** The y range of the left axis, as laid out by the last draw. */
    protected float mYMin, mYMax;
    private final GestureDetector mGestures;
    private final ScaleGestureDetector mScaleGestures;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only drags and pinches are handled. Unlike MPAndroidChart, a tap highlights no value, a
        // double tap does not zoom, and a fling does not keep the view sliding after the finger
        // lifts.
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mDragEnabled || scale() <= 1f) {
                    return false;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                setOffset(mOffset + distanceX / (contentWidth() * scale()));
                return true;
            }
        });
        mScaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!mScaleXEnabled) {
                    return false;
                }
                mScaleX = scale();
                zoom(detector.getScaleFactor(), 1f, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    /** The view shows at most 1/scaleX of the x range from now on; scaleY is not used. */
    public void setScaleMinima(float scaleX, float scaleY) {
        mMinScaleX = Math.max(1f, scaleX);
        setOffset(mOffset);
    }

    /**
     * Multiplies the zoom set by zoom() and pinching by scaleX (never showing less than the scale
     * minima allow), keeping the point under pixel x where it is. scaleY is not used.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        RectF content = mViewPortHandler.getContentRect();
        float width = contentWidth();
        float pivot = width > 0 ? (x - content.left) / width : (x > 0 ? 1f : 0f);
        pivot = Math.max(0f, Math.min(1f, pivot));
        float at = mOffset + pivot / scale();
        float max = Math.max(mMinScaleX, Math.max(1f, (getXMax() - getXMin()) / 2f));
        mScaleX = Math.max(1f, Math.min(max, mScaleX * scaleX));
        setOffset(at - pivot / scale());
    }

    /** The zoom the view shows. */
    private float scale() {
        return Math.max(mScaleX, mMinScaleX);
    }

    /** Scrolls so that the given x index is at the left edge (as far as the range allows). */
    public void moveViewToX(float xIndex) {
        setOffset((xIndex - getXMin()) / (getXMax() - getXMin()));
    }

    private void setOffset(float offset) {
        mOffset = Math.max(0f, Math.min(1f - 1f / scale(), offset));
        invalidate();
    }

    private float contentWidth() {
        float width = mViewPortHandler.getContentRect().width();
        return width > 0 ? width : getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        mScaleGestures.onTouchEvent(event);
        mGestures.onTouchEvent(event);
        return true;
    }

    /** The lowest x index the chart shows. */
    protected abstract float getXMin();

    /** The highest x index the chart shows. */
    protected abstract float getXMax();

    /** Draws the series; x and y map values to pixels. */
    protected abstract void drawData(Canvas canvas, RectF content);

    /** The number of x slots: the x labels, or more when an entry lies beyond them. */
    protected int getXCount() {
        return mXCount;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        mXCount = 0;
        if (mData != null) {
            mXCount = mData.getXVals().size();
            for (IDataSet<? extends Entry> set : mData.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    mXCount = Math.max(mXCount, set.getEntryForIndex(i).getXIndex() + 1);
                }
            }
        }
    }

    protected float x(float xIndex) {
        RectF content = mViewPortHandler.getContentRect();
        float fraction = (xIndex - getXMin()) / (getXMax() - getXMin());
        return content.left + (fraction - mOffset) * scale() * content.width();
    }

    protected float y(float value) {
        RectF content = mViewPortHandler.getContentRect();
        return content.bottom - (value - mYMin) / (mYMax - mYMin) * content.height();
    }

    /** The range of an axis: its fixed bounds, else the data's with a little room. */
    private float[] range(YAxis axis) {
        // Both axes take their range from all the data sets together, whereas MPAndroidChart
        // ranges each axis from the data sets that depend on it.
        float dataMin = mData.getYMin();
        float dataMax = mData.getYMax();
        float span = dataMax - dataMin;
        if (span == 0f) {
            span = dataMax == 0f ? 1f : Math.abs(dataMax);
        }
        float min;
        if (axis.getAxisMinValue() != null) {
            min = axis.getAxisMinValue();
        } else if (axis.isStartAtZeroEnabled()) {
            min = Math.min(0f, dataMin - (dataMin < 0 ? span * 0.1f : 0f));
        } else {
            min = dataMin - span * 0.1f;
        }
        float max = axis.getAxisMaxValue() != null ? axis.getAxisMaxValue() : dataMax + span * 0.1f;
        if (axis.isStartAtZeroEnabled() && axis.getAxisMaxValue() == null) {
            max = Math.max(max, 0f);
        }
        if (max <= min) {
            max = min + 1f;
        }
        return new float[]{min, max};
    }

    /** The label values of an axis: exactly the count when forced, else round steps. */
    private List<Float> labels(YAxis axis, float min, float max) {
        List<Float> values = new ArrayList<Float>();
        int count = axis.getLabelCount();
        if (axis.isForceLabelsEnabled()) {
            for (int i = 0; i < count; i++) {
                values.add(min + (max - min) * i / (count - 1));
            }
            return values;
        }
        // Steps here are rounded up to 1, 2, 2.5 or 5 times a power of ten, from the range divided
        // by count - 1. MPAndroidChart divides the range by the label count and rounds to one
        // significant digit, so its labels can fall at other values.
        double raw = (max - min) / (count - 1);
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = 10 * magnitude;
        for (double nice : new double[]{1, 2, 2.5, 5}) {
            if (nice * magnitude >= raw) {
                step = nice * magnitude;
                break;
            }
        }
        for (double v = Math.ceil(min / step) * step; v <= max + step * 1e-6; v += step) {
            values.add((float) v);
        }
        return values;
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        float[] r = range(axis);
        Paint p = textPaint(axis.getTextColor(), axis.getTextSize());
        float width = 0f;
        for (float v : labels(axis, r[0], r[1])) {
            width = Math.max(width, p.measureText(axis.getFormattedLabel(v)));
        }
        return width + dp(6f);
    }

    @Override
    protected void addOffsets(RectF offsets) {
        offsets.left += labelWidth(mAxisLeft);
        offsets.right += labelWidth(mAxisRight);
        XAxis xAxis = getXAxis();
        if (xAxis.isEnabled()) {
            offsets.bottom += textPaint(0, xAxis.getTextSize()).getFontSpacing() + dp(4f);
        }
        float yText = Math.max(mAxisLeft.isEnabled() ? mAxisLeft.getTextSize() : 0f,
                mAxisRight.isEnabled() ? mAxisRight.getTextSize() : 0f);
        offsets.top += dp(yText) / 2f;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel() != null && set.getLabel().length() > 0) {
                labels.add(set.getLabel());
                colors.add(set.getColor(0));
            }
        }
    }

    @Override
    protected void drawChart(Canvas canvas, RectF content) {
        float[] left = range(mAxisLeft);
        mYMin = left[0];
        mYMax = left[1];
        mPaint.reset();
        mPaint.setColor(mGridBackgroundColor);
        canvas.drawRect(content, mPaint);

        drawYGrid(canvas, content, mAxisLeft);
        drawYGrid(canvas, content, mAxisRight);
        XAxis xAxis = getXAxis();
        int step = labelStep(content);
        int count = getXCount();
        if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
            Paint p = linePaint(xAxis.getGridColor(), xAxis.getGridLineWidth());
            for (int i = 0; i < count; i += step) {
                float px = x(i);
                if (px >= content.left - 1 && px <= content.right + 1) {
                    canvas.drawLine(px, content.top, px, content.bottom, p);
                }
            }
        }
        // Only the left axis's limit lines are drawn; MPAndroidChart draws the right axis's limit
        // lines as well.
        for (LimitLine line : mAxisLeft.getLimitLines()) {
            drawLimitLine(canvas, content, line);
        }

        canvas.save();
        float room = dp(8f);
        canvas.clipRect(content.left - room, content.top - room, content.right + room, content.bottom);
        drawData(canvas, content);
        canvas.restore();

        if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.bottom, content.right, content.bottom,
                    linePaint(xAxis.getAxisLineColor(), xAxis.getAxisLineWidth()));
        }
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, content.top, content.left, content.bottom,
                    linePaint(mAxisLeft.getAxisLineColor(), mAxisLeft.getAxisLineWidth()));
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.right, content.top, content.right, content.bottom,
                    linePaint(mAxisRight.getAxisLineColor(), mAxisRight.getAxisLineWidth()));
        }
        drawYLabels(canvas, content, mAxisLeft, true);
        drawYLabels(canvas, content, mAxisRight, false);
        if (xAxis.isEnabled()) {
            drawXLabels(canvas, content, step, count);
        }
    }

    protected Paint linePaint(int color, float widthDp) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(dp(widthDp));
        return mPaint;
    }

    private void drawYGrid(Canvas canvas, RectF content, YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawGridLinesEnabled()) {
            return;
        }
        float[] r = range(axis);
        List<Float> values = labels(axis, r[0], r[1]);
        Paint p = linePaint(axis.getGridColor(), axis.getGridLineWidth());
        for (float v : values) {
            float py = content.bottom - (v - r[0]) / (r[1] - r[0]) * content.height();
            canvas.drawLine(content.left, py, content.right, py, p);
        }
    }

    private void drawYLabels(Canvas canvas, RectF content, YAxis axis, boolean leftSide) {
        if (!axis.isEnabled()) {
            return;
        }
        float[] r = range(axis);
        List<Float> values = labels(axis, r[0], r[1]);
        Paint p = textPaint(axis.getTextColor(), axis.getTextSize());
        p.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float px = leftSide ? content.left - dp(3f) : content.right + dp(3f);
        float half = (p.descent() + p.ascent()) / 2f;
        for (float v : values) {
            float py = content.bottom - (v - r[0]) / (r[1] - r[0]) * content.height();
            canvas.drawText(axis.getFormattedLabel(v), px, py - half, p);
        }
    }

    private void drawLimitLine(Canvas canvas, RectF content, LimitLine line) {
        float py = y(line.getLimit());
        if (py < content.top || py > content.bottom) {
            return;
        }
        Paint p = linePaint(line.getLineColor(), line.getLineWidth());
        p.setPathEffect(line.getDashPathEffect());
        canvas.drawLine(content.left, py, content.right, py, p);
        if (line.getLabel() != null && line.getLabel().length() > 0) {
            p = textPaint(line.getTextColor(), line.getTextSize());
            p.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(line.getLabel(), content.right - dp(2f), py - dp(2f), p);
        }
    }

    /** Every step-th x label is drawn: the skip the axis sets, else as many as fit. */
    private int labelStep(RectF content) {
        XAxis xAxis = getXAxis();
        if (xAxis.getLabelsToSkip() >= 0) {
            return xAxis.getLabelsToSkip() + 1;
        }
        Paint p = textPaint(0, xAxis.getTextSize());
        float widest = 0f;
        for (String label : mData.getXVals()) {
            widest = Math.max(widest, p.measureText(label == null ? "" : label));
        }
        widest += xAxis.getSpaceBetweenLabels() * p.measureText("h");
        float perIndex = Math.abs(x(1) - x(0));
        return perIndex <= 0 ? 1 : Math.max(1, (int) Math.ceil(widest / perIndex));
    }

    private void drawXLabels(Canvas canvas, RectF content, int step, int count) {
        XAxis xAxis = getXAxis();
        List<String> xVals = mData.getXVals();
        Paint p = textPaint(xAxis.getTextColor(), xAxis.getTextSize());
        p.setTextAlign(Paint.Align.CENTER);
        float py = content.bottom + dp(2f) - p.ascent();
        for (int i = 0; i < count && i < xVals.size(); i += step) {
            float px = x(i);
            if (px < content.left - 1 || px > content.right + 1 || xVals.get(i) == null) {
                continue;
            }
            float half = p.measureText(xVals.get(i)) / 2f;
            if (xAxis.isAvoidFirstLastClippingEnabled()) {
                px = Math.max(px, content.left + half);
                px = Math.min(px, content.right - half);
            }
            canvas.drawText(xVals.get(i), px, py, p);
        }
    }
}
