// Stand-in for MPAndroidChart (com.github.mikephil.charting, the 2.2 API this app calls), which no
// registry serves. The base of every chart view: data, description, "no data" text, legend, x axis,
// the growth animations (phases from 0 to 1), and the plain drawing frame the charts fill in.
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Lays out and draws every chart in one onDraw pass: it measures the legend, reserves padding, the
 * extra top offset and subclass offsets around a content rect, and then lets subclasses draw into
 * it. The library hands this work to separate renderer classes instead.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T mData;
    private String mDescription = "";
    /**
     * The library's default text here is "No chart data available."; this stub starts with a
     * shorter text.
     */
    private String mNoDataText = "No chart data";
    protected boolean mTouchEnabled = true;
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private float mExtraTopOffset;
    protected float mPhaseX = 1f;
    protected float mPhaseY = 1f;
    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
    }

    public void setNoDataText(String text) {
        mNoDataText = text == null ? "" : text;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setData(T data) {
        mData = data;
        notifyDataSetChanged();
    }

    /** Drops the data, so the chart shows its "no data" text. */
    public void clear() {
        mData = null;
        invalidate();
    }

    /** Takes in changes of the data's entries: recomputes the ranges and redraws. */
    public void notifyDataSetChanged() {
        if (mData != null) {
            mData.calcMinMax();
        }
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public void setExtraTopOffset(float offsetDp) {
        mExtraTopOffset = offsetDp;
    }

    public void animateX(int durationMillis) {
        animate(durationMillis, Easing.EasingOption.Linear, true);
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animate(durationMillis, easing, false);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animateXY(durationMillisX, durationMillisY, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
    }

    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingOption easingX,
            Easing.EasingOption easingY) {
        animate(durationMillisX, easingX, true);
        animate(durationMillisY, easingY, false);
    }

    private void animate(int durationMillis, TimeInterpolator easing, final boolean xPhase) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (xPhase) {
                    mPhaseX = (Float) animation.getAnimatedValue();
                } else {
                    mPhaseY = (Float) animation.getAnimatedValue();
                }
                invalidate();
            }
        });
        if (xPhase) {
            mPhaseX = 0f;
        } else {
            mPhaseY = 0f;
        }
        animator.start();
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Sets the shared paint up for text of the given colour and size in dp. */
    protected Paint textPaint(int color, float sizeDp) {
        mPaint.reset();
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        mPaint.setTextSize(dp(sizeDp));
        return mPaint;
    }

    /** The legend's entries: labels and colours, in order. */
    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    /** Draws the data into the content rect that onDraw has laid out. */
    protected abstract void drawChart(Canvas canvas, RectF content);

    /** The room the chart needs around its content, in px: left, top, right, bottom. */
    protected abstract void addOffsets(RectF offsets);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.isEmpty()) {
            if (mNoDataText.length() > 0) {
                // The library draws the no-data text in an orange tone; this stub uses grey.
                Paint p = textPaint(0xff555555, 12f);
                p.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, p);
            }
            return;
        }
        float pad = dp(4f);
        RectF offsets = new RectF(pad, pad + dp(mExtraTopOffset), pad, pad);
        float legendHeight = drawLegend(null, 0f);
        offsets.bottom += legendHeight;
        addOffsets(offsets);
        RectF content = mViewPortHandler.getContentRect();
        content.set(getPaddingLeft() + offsets.left, getPaddingTop() + offsets.top,
                getWidth() - getPaddingRight() - offsets.right, getHeight() - getPaddingBottom() - offsets.bottom);
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }
        drawChart(canvas, content);
        drawLegend(canvas, getHeight() - getPaddingBottom() - legendHeight);
        if (mDescription.length() > 0) {
            Paint p = textPaint(0xff555555, 9f);
            p.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, content.right, content.bottom - pad, p);
        }
    }

    /** Measures the legend (canvas null) or draws it from top; returns its height in px. */
    private float drawLegend(Canvas canvas, float top) {
        if (!mLegend.isEnabled()) {
            return 0f;
        }
        java.util.ArrayList<String> labels = new java.util.ArrayList<String>();
        java.util.ArrayList<Integer> colors = new java.util.ArrayList<Integer>();
        collectLegend(labels, colors);
        if (labels.isEmpty()) {
            return 0f;
        }
        float form = dp(mLegend.getFormSize());
        float gap = dp(6f);
        Paint p = textPaint(mLegend.getTextColor(), mLegend.getTextSize());
        float lineHeight = Math.max(form, p.getFontSpacing());
        float left = getPaddingLeft() + gap;
        float x = left;
        float y = top + gap;
        float right = getWidth() - getPaddingRight();
        for (int i = 0; i < labels.size(); i++) {
            float w = form + gap / 2 + p.measureText(labels.get(i));
            if (x > left && x + w > right) {
                x = left;
                y += lineHeight + gap / 2;
            }
            if (canvas != null) {
                p.setColor(colors.get(i));
                float formTop = y + (lineHeight - form) / 2;
                canvas.drawRect(x, formTop, x + form, formTop + form, p);
                p.setColor(mLegend.getTextColor());
                canvas.drawText(labels.get(i), x + form + gap / 2,
                        y + (lineHeight - p.ascent() - p.descent()) / 2, p);
            }
            x += w + gap;
        }
        return y + lineHeight + gap - top;
    }
}
