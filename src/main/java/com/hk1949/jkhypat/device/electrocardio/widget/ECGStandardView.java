/*
 * Draws a rectangular pulse in a view two grids wide: a flat line from the left, a step up of two
 * grids lasting a third of the width, and a return to the same level. The baseline lies
 * beginGridNum grids from the top and the view asks for totalHeightGridNum grids of height, and
 * setting either one triggers a redraw. An optional markText is drawn centered above the pulse.
 * The grid size comes from ECGConst.GRID_HEIGHT and the color from the first attribute of the
 * ECGStandardView styleable.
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

public class ECGStandardView extends View {

    private int ecgColor = 0xFFFF0000;
    /**
     * Height in grids; with the default 6 and a baseline at 4, two grids remain below the
     * baseline.
     */
    int totalHeightGridNum = 6;
    /**
     * Baseline in grids from the top; the pulse top is 2 grids higher, so values below 2 put it
     * above the view's top edge.
     */
    int beginGridNum = 4;
    Paint mPaint, textPaint;
    private String markText = "";

    public ECGStandardView(Context context) {
        super(context);
        init(null);
    }

    public ECGStandardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ECGStandardView(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        init(attrs);
    }


    public int getTotalHeightGridNum() {
        return totalHeightGridNum;
    }

    public void setTotalHeightGridNum(int totalHeightGridNum) {
        this.totalHeightGridNum = totalHeightGridNum;
        invalidate();
    }

    public int getBeginGridNum() {
        return beginGridNum;
    }

    public void setBeginGridNum(int beginGridNum) {
        this.beginGridNum = beginGridNum;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width of 2 grids and height of totalHeightGridNum grids, within what the parent offers.
        setMeasuredDimension(
                resolveSize(
                        ECGConst.GRID_HEIGHT * 2,
                        widthMeasureSpec),
                resolveSize(
                        ECGConst.GRID_HEIGHT * totalHeightGridNum,
                        heightMeasureSpec));
    }

    /**
     * Null attrs, as from the one-argument constructor, keep the red default; textPaint copies
     * mPaint's color, then switches to fill and centered text.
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
        // The five segments step through x at 0, one third, two thirds and the full two-grid
        // width, while y leaves the baseline, rises 2 grids and returns.
        canvas.drawLine(0, DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT),
                DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT * 2), DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT), mPaint);
        canvas.drawLine(DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT * 2), DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT),
                DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT * 2), DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT) - ECGConst.GRID_HEIGHT * 2, mPaint);
        canvas.drawLine(DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT * 2), DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT) - ECGConst.GRID_HEIGHT * 2,
                DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT * 4), DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT) - ECGConst.GRID_HEIGHT * 2, mPaint);
        canvas.drawLine(DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT * 4), DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT) - ECGConst.GRID_HEIGHT * 2,
                DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT * 4), DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT), mPaint);
        canvas.drawLine(DecimalUtil.multiply(0.333333f, ECGConst.GRID_HEIGHT * 4), DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT),
                ECGConst.GRID_HEIGHT * 2, DecimalUtil.multiply(beginGridNum, ECGConst.GRID_HEIGHT), mPaint);

        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        if (!TextUtils.isEmpty(markText)) {
            Logger.e("markText " + markText);
            // Text is one grid tall with its baseline beginGridNum thirds of a grid down; with
            // beginGridNum 4 that is 1.33 grids, above the pulse top at 2 grids.
            textPaint.setTextSize(ECGConst.GRID_HEIGHT);
            canvas.drawText(markText, DecimalUtil.divide(getMeasuredWidth(), 2), ECGConst.GRID_HEIGHT * (((float) beginGridNum) / 3), textPaint);
        }
    }

    public String getMarkText() {
        return markText;
    }

    /**
     * Only stores the text, which shows at the next onDraw.
     */
    public void setMarkText(String markText) {
        this.markText = markText;
    }
}
