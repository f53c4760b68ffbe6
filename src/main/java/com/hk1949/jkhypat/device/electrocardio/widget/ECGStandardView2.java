/*
 * Draws the same rectangular pulse as ECGStandardView, but uses ECGConst.GRID_HEIGHT2 as the grid
 * size and a fixed layout. The view is 2 grids wide and 6 tall, with the baseline 4 grids down, so
 * the pulse rises to 2 grids from the top. The color comes from the same ECGStandardView
 * styleable, and a non-empty markText is drawn centered one grid from the top.
 */
package com.hk1949.jkhypat.device.electrocardio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.utils.DecimalUtil;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.Logger;

public class ECGStandardView2 extends View {

    private int ecgColor = 0xFFFF0000;
    Paint mPaint, textPaint;
    private String markText = "";

    public ECGStandardView2(Context context) {
        super(context);
        init(null);
    }

    public ECGStandardView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ECGStandardView2(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        init(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 2 grids wide by 6 grids tall, within what the parent offers.
        setMeasuredDimension(
                resolveSize(
                        ECGConst.GRID_HEIGHT2 * 2,
                        widthMeasureSpec),
                resolveSize(
                        ECGConst.GRID_HEIGHT2 * 6,
                        heightMeasureSpec));
    }

    /**
     * Reads the ECGStandardView styleable, so both views take their color from attribute index 0;
     * red stays when attrs is null.
     */
    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ECGStandardView);
            ecgColor = a.getColor(0, 0xFFFF0000);
            a.recycle();
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(ecgColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(DensityUtil.fromDpToPx(1));
        textPaint = new Paint(mPaint);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(DensityUtil.fromDpToPx(14));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Baseline fixed at 4 grids; the segments go right to a third of the width, up 2 grids,
        // right to two thirds, back down, and on to the right edge, giving a pulse two thirds of a
        // grid wide.
        canvas.drawLine(0, DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2),
                DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT2 * 2), DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2), mPaint);
        canvas.drawLine(DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT2 * 2), DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2),
                DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT2 * 2), DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2) - ECGConst.GRID_HEIGHT2 * 2, mPaint);
        canvas.drawLine(DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT2 * 2), DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2) - ECGConst.GRID_HEIGHT2 * 2,
                DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT2 * 4), DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2) - ECGConst.GRID_HEIGHT2 * 2, mPaint);
        canvas.drawLine(DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT2 * 4), DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2) - ECGConst.GRID_HEIGHT2 * 2,
                DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT2 * 4), DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2), mPaint);
        canvas.drawLine(DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT2 * 4), DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2),
                ECGConst.GRID_HEIGHT2 * 2, DecimalUtil.multiply(4.0f, ECGConst.GRID_HEIGHT2), mPaint);

        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        if (!TextUtils.isEmpty(markText)) {
            Logger.e("markText " + markText);
            // Text one grid tall with its baseline one grid down sits in the grid above the pulse
            // top at 2 grids; every draw with non-empty text also logs it.
            textPaint.setTextSize(ECGConst.GRID_HEIGHT2);
            canvas.drawText(markText, DecimalUtil.divide(getMeasuredWidth(), 2), ECGConst.GRID_HEIGHT2, textPaint);
        }
    }

    public String getMarkText() {
        return markText;
    }

    /**
     * Stores the text without requesting a redraw, so it appears at the next onDraw.
     */
    public void setMarkText(String markText) {
        this.markText = markText;
    }
}
