/*
 * Draws a square scatter plot whose side is the view width minus the left and right margins. It
 * has a dashed 10 by 10 grid, two families of diagonal reference lines, axis and diagonal labels,
 * a vertical title in the right margin, and the points given to setPoints. onMeasure asks for
 * enough height to hold that square plus the top and bottom margins. onDraw paints everything
 * through drawRectBG before drawPoints, so the dots sit on top. Both axes map 0 to 2000 data units
 * onto the square, so each cell spans 200 units, and the one shared mPaint carries its style,
 * color, alignment and typeface from step to step.
 */
package com.hk1949.jkhypat.device.electrocardio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.utils.DensityUtil;

import java.util.ArrayList;

/**
 * RR间期散点图
 */
public class ECGRRView extends View {

    /**
     * Nineteen labels placed along the line where x equals y, index 0 nearest the upper right
     * corner and each next one half a cell further toward the lower left.
     */
    private static final int[] slantNumber = new int[]{32,
            33,
            35,
            38,
            40,
            43,
            46,
            50,
            55,
            60,
            67,
            75,
            86,
            100,
            120,
            150,
            200,
            300,
            600};
    /**
     * Left axis labels from top to bottom, one every two cells, so 2000 is at the top edge and 0
     * at the bottom edge.
     */
    private static final int[] number = new int[]{2000,
            1600,
            1200,
            800,
            400,
            0};
    /**
     * Bottom axis labels from left to right, one every two cells starting two cells in; the
     * corner's 0 comes from the left axis.
     */
    private static final int[] number2 = new int[]{
            400, 800, 1200, 1600, 2000
    };

    public ECGRRView(Context context) {
        super(context);
        init();
    }

    Paint mPaint;
    /**
     * Margins in pixels around the square: the left one holds the left axis labels, the right one
     * the vertical title, and the bottom one the bottom axis labels.
     */
    float rectLeft = DensityUtil.fromDpToPx(60);
    float rectRight = DensityUtil.fromDpToPx(40);
    float rectTop = DensityUtil.fromDpToPx(5);
    float rectBottom = DensityUtil.fromDpToPx(30);

    /**
     * Shown in the right margin as " : <duration>s" under the time label; null or empty hides
     * both.
     */
    private String duration = "60";
    private ArrayList<PointF> mPoints = new ArrayList<>();

    public ECGRRView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public ECGRRView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Keeps the given list itself; x and y are in data units from 0 to 2000, and the points are
     * read at the next onDraw.
     */
    public void setPoints(ArrayList<PointF> points) {
        this.mPoints = points;
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(1);
        mPaint.setTextSize(DensityUtil.fromDpToPx(14));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With a 1000 px width and margins of 180, 120, 15 and 90 px, the side is 700 and the
        // height asked for is 805, which resolveSize then fits to the parent's spec.
        setMeasuredDimension(
                widthSize,
                resolveSize((int) (widthSize - rectLeft - rectRight + rectTop + rectBottom), heightMeasureSpec)
        );
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRectBG(canvas);
        drawPoints(canvas);
    }

    private void drawPoints(Canvas canvas) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(getContext().getResources().getColor(R.color.red_1));
        for (PointF pointF : mPoints) {
            // y is flipped so larger values go up; with side 700, the point (1000, 500) lands 350
            // px across and 525 px down inside the square.
            float X = (pointF.x / 2000) * (getWidth() - rectRight - rectLeft) + rectLeft;
            float Y = ((2000 - pointF.y) / 2000) * (getWidth() - rectRight - rectLeft) + rectTop;
            // Data outside 0 to 2000 on either axis maps off the square, so it is skipped rather
            // than drawn into the margins.
            if (X < rectLeft || X > getWidth() - rectRight) {
                continue;
            }
            if (Y < rectTop || Y > rectTop + (getWidth() - rectLeft - rectRight)) {
                continue;
            }
            canvas.drawCircle(X, Y, DensityUtil.fromDpToPx(2), mPaint);
        }
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(1);
    }

    private void drawRectBG(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getContext().getResources().getColor(R.color.gray_4));
        canvas.drawRect(rectLeft, rectTop,
                (getWidth() - rectRight), getWidth() - rectRight - rectLeft + rectTop, mPaint);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(getContext().getResources().getColor(R.color.gray_4));
        //画点线线网格
        Paint dashPaint = new Paint(mPaint);
        DashPathEffect localDashPathEffect = new DashPathEffect(new float[]{2, 5, 2, 5}, 2);
        dashPaint.setPathEffect(localDashPathEffect);
        // Despite the name this is the cell size on both axes, one tenth of the side.
        float eachGridHeight = (getWidth() - rectRight - rectLeft) / 10;
        // Dashed lines at 1 to 9 cells; the border already supplies 0 and 10.
        for (int i = 0; i < 9; i++) {//横向
            float X_begin = rectLeft;
            float X_end = getWidth() - rectRight;
            float Y_begin = rectTop + (i + 1) * eachGridHeight;
            float Y_end = rectTop + (i + 1) * eachGridHeight;
            canvas.drawLine(X_begin, Y_begin, X_end, Y_end, dashPaint);
        }
        for (int i = 0; i < 9; i++) {//纵向
            float X_begin = rectLeft + (i + 1) * eachGridHeight;
            float X_end = rectLeft + (i + 1) * eachGridHeight;
            float Y_begin = rectTop;
            float Y_end = getWidth() - rectRight - rectLeft + rectTop;
            canvas.drawLine(X_begin, Y_begin, X_end, Y_end, dashPaint);
        }
        mPaint.setColor(getContext().getResources().getColor(R.color.gray_text));
        // Lines where x plus y equals 200 times (i + 1), from the left edge to the bottom edge; i
        // equal to 5 is the x plus y equals 1200 line and is drawn red.
        for (int i = 0; i < 9; i++) {//斜着
            if (i == 5) {
                mPaint.setColor(getContext().getResources().getColor(R.color.red_1));
            } else {
                mPaint.setColor(getContext().getResources().getColor(R.color.gray_text));
            }
            float X_begin = rectLeft;
            float X_end = rectLeft + (i + 1) * eachGridHeight;
            float Y_begin = getWidth() - rectRight - rectLeft + rectTop - (i + 1) * eachGridHeight;
            float Y_end = getWidth() - rectRight - rectLeft + rectTop;
            canvas.drawLine(X_begin, Y_begin, X_end, Y_end, mPaint);
        }
        // Lines where x plus y equals 2000 plus 200 times i, from the top edge to the right edge;
        // i equal to 0 is the corner to corner diagonal and is drawn orange.
        for (int i = 0; i < 10; i++) {//斜着
            if (i == 0) {
                mPaint.setColor(getContext().getResources().getColor(R.color.orange));
            } else {
                mPaint.setColor(getContext().getResources().getColor(R.color.gray_text));
            }
            float X_begin = rectLeft + (i) * eachGridHeight;
            float X_end = getWidth() - rectRight;
            float Y_begin = rectTop;
            float Y_end = getWidth() - rectRight - rectLeft + rectTop - i * eachGridHeight;
            canvas.drawLine(X_begin, Y_begin, X_end, Y_end, mPaint);
        }
        // This center alignment stays on mPaint for all later text, including the title.
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        mPaint.setColor(getContext().getResources().getColor(R.color.gray_text));
        for (int i = 0; i < slantNumber.length; i++) {
            int num = slantNumber[i];
            float X = eachGridHeight * (10 - 0.5f * (i + 1)) + rectLeft;
            // Moving the baseline down by a quarter of the text height brings the centered number
            // roughly level with its point on the diagonal.
            float Y = rectTop + 0.5f * (i + 1) * eachGridHeight + 0.25f * (fontMetrics.bottom - fontMetrics.top);
            canvas.drawText(String.valueOf(num), X, Y, mPaint);
        }

        mPaint.setColor(getContext().getResources().getColor(R.color.orange));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The anchor is the square's center, which lies on the orange diagonal, and a 45 degree
        // clockwise rotation runs the label along that line.
        drawText(canvas, "心动过      缓界限", rectLeft + (getWidth() - rectRight - rectLeft) / 2 + 2,
                rectTop + (getWidth() - rectRight - rectLeft) / 2 - 2, mPaint, 45);

        mPaint.setColor(getContext().getResources().getColor(R.color.red_1));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The anchor is 3 cells from the left and 3 from the bottom, a point on the red x plus y
        // equals 1200 line.
        drawText(canvas, "心动过      速界限", rectLeft + (getWidth() - rectRight - rectLeft) * 3 / 10 + 2,
                rectTop + (getWidth() - rectRight - rectLeft) * 7 / 10 - 2, mPaint, 45);

        mPaint.setColor(getContext().getResources().getColor(R.color.gray_4));
        for (int i = 0; i < number.length; i++) {
            int num = number[i];
            float X = rectLeft / 2;
            // The baseline sits 0.3 of a cell below each labelled grid line.
            float Y = rectTop + i * eachGridHeight * 2 + 0.3f * eachGridHeight;
            canvas.drawText(String.valueOf(num), X, Y, mPaint);
        }
        // Placed at 9.3 cells, between the 400 and 0 labels.
        canvas.drawText("(ms)", rectLeft / 2, rectTop + (9) * eachGridHeight + 0.3f * eachGridHeight, mPaint);
        for (int i = 0; i < number2.length; i++) {
            int num = number2[i];
            float X = rectLeft + 2 * eachGridHeight * (i + 1);
            float Y = rectTop + getWidth() - rectRight - rectLeft + 0.6f * eachGridHeight;
            canvas.drawText(String.valueOf(num), X, Y, mPaint);
        }
/**
 * 绘制文字: RR间期散点图
 */
        float textHeight = DensityUtil.fromDpToPx(14);
        mPaint.setColor(getContext().getResources().getColor(R.color.black_text));
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextAlign(Paint.Align.CENTER);
        String title = "RR间期散点图";
        float endPos = 0;
        for (int i = 0; i < title.length(); i++) {
            // One character per 14 dp step, centered in the right margin, so the title reads top
            // to bottom; endPos keeps the last baseline.
            canvas.drawText(String.valueOf(title.charAt(i)),
                    getWidth() - rectRight + 0.5f * rectRight,
                    rectTop + 1 * textHeight + i * textHeight,
                    mPaint);
            if (i == title.length() - 1) {
                endPos = rectTop + 1 * textHeight + i * textHeight;
            }
        }
        // TextUtils.isEmpty is true for null as well; inside the block, the label starts 5 dp
        // below the title, and the duration text is then rotated 90 degrees so it reads downward.
        if (!TextUtils.isEmpty(duration)) {
            mPaint.setColor(getContext().getResources().getColor(R.color.gray_4));
            mPaint.setTypeface(Typeface.DEFAULT);
            mPaint.setTextSize(DensityUtil.fromDpToPx(14));
            mPaint.getFontMetricsInt();
            float height = DensityUtil.fromDpToPx(14);
            String timeLabel = "采集时间";
            for (int i = 0; i < timeLabel.length(); i++) {
                canvas.drawText(String.valueOf(timeLabel.charAt(i)),
                        getWidth() - rectRight + 0.5f * rectRight,
                        DensityUtil.fromDpToPx(5) + endPos + (i + 1) * height,
                        mPaint);
                if (i == timeLabel.length() - 1) {
                    endPos = DensityUtil.fromDpToPx(5) + endPos + (i + 1) * height;
                }
            }
            //最后画（时间长度）
            drawText(canvas, " : " + duration + "s", getWidth() - rectRight + 0.5f * rectRight - DensityUtil.fromDpToPx(4), endPos + DensityUtil.fromDpToPx(14), mPaint, 90);
        }
    }

    /**
     * Rotates clockwise around the anchor, draws, then rotates back by the same angle so later
     * drawing is unrotated; an angle of 0 skips both rotations.
     */
    private void drawText(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
        if (angle != 0) {
            canvas.rotate(angle, x, y);
        }
        canvas.drawText(text, x, y, paint);
        if (angle != 0) {
            canvas.rotate(-angle, x, y);
        }
    }
}
