/*
 * Draws a square scatter plot whose axes both run from -400 to +400 units, with dashed rings,
 * centre axes, axis and quadrant labels, a vertical title in the right margin and, when a duration
 * is set, a vertical duration caption plus a line of text under the square. onMeasure sizes the
 * view so that the plot area between the margins is square. onDraw paints the background first and
 * the points on top, and both steps reuse one shared Paint. setPoints and setDuration only store
 * their value and do not trigger a redraw.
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

public class ECGHeartRateView extends View {


    /**
     * Margins around the plot square; the square's side is the view width minus rectLeft and
     * rectRight, and the same side length is used vertically from rectTop.
     */
    float rectLeft = DensityUtil.fromDpToPx(60);
    float rectRight = DensityUtil.fromDpToPx(40);
    float rectTop = DensityUtil.fromDpToPx(5);
    float rectBottom = DensityUtil.fromDpToPx(30);
    Paint mPaint;
    private String duration = "60";//采集时间
    private ArrayList<PointF> mPoints = new ArrayList<>();

    public ECGHeartRateView(Context context) {
        super(context);
        init();
    }

    public ECGHeartRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ECGHeartRateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public String getDuration() {
        return duration;
    }

    public void setPoints(ArrayList<PointF> points) {
        mPoints = points;
    }

    public void setDuration(String duration) {
        this.duration = duration;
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
        int width = widthSize;
        // Height is the square side plus the top and bottom margins; with a 400px width at density
        // 1, the side is 400-60-40=300 and the height is 300+5+30=335.
        int height = (int) (width - rectLeft - rectRight + rectTop + rectBottom);//中间为正方形
        setMeasuredDimension(widthSize,
                resolveSize(height, heightMeasureSpec));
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
        for (PointF p : mPoints) {
            // Maps a value in [-400, 400] linearly across the square, with 0 at the centre; with
            // side 300 and a 60px left margin, x=200 gives 200/400*150+150+60=285.
            float X = p.x / 400 * (getWidth() - rectRight - rectLeft) / 2 + (getWidth() - rectRight - rectLeft) / 2 + rectLeft;
            // Y is subtracted from the centre so that positive values go upward; with side 300 and
            // a 5px top margin, y=200 gives 150+5-75=80.
            float Y = (getWidth() - rectRight - rectLeft) / 2 + rectTop - p.y / 400 * (getWidth() - rectRight - rectLeft) / 2;
            //y轴向上为+,向下为-
            if (X < rectLeft || X > getWidth() - rectRight) {
                continue;
            }
            if (Y < rectTop || Y > rectTop + (getWidth() - rectLeft - rectRight)) {
                continue;
            }
            canvas.drawCircle(X, Y, DensityUtil.fromDpToPx(2), mPaint);
        }
        // Restores the stroke style and width so that later drawing with mPaint starts from the
        // defaults set in init.
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setStrokeWidth(1);
    }

    private void drawRectBG(Canvas canvas) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(getContext().getResources().getColor(R.color.gray_4));
        // The square's bottom edge is rectTop plus the side length, not the view height, so the
        // plot stays square even if resolveSize returned a different height.
        canvas.drawRect(rectLeft, rectTop, getWidth() - rectRight, rectTop + (getWidth() - rectRight - rectLeft), mPaint);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        float centerX = 0.5f * (getWidth() - rectRight - rectLeft) + rectLeft;
        float centerY = 0.5f * (getWidth() - rectRight - rectLeft) + rectTop;
        // r is one sixth of the side, so the three rings at r, 2r and 3r reach from the centre to
        // the square's inscribed circle.
        float r = (getWidth() - rectRight - rectLeft) / 6;
        // A copy of the paint keeps the dash effect from leaking into mPaint, which then draws the
        // solid axes and the text.
        Paint paint = new Paint(mPaint);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        DashPathEffect pathEffect = new DashPathEffect(
                new float[]{2, 5, 2, 5}, 2);
        paint.setPathEffect(pathEffect);
        canvas.drawCircle(centerX, centerY, r, paint);
        canvas.drawCircle(centerX, centerY, 2 * r, paint);
        canvas.drawCircle(centerX, centerY, 3 * r, paint);

        //横轴
        canvas.drawLine(rectLeft, rectTop + 0.5f * (getWidth() - rectRight - rectLeft), getWidth() - rectRight, rectTop + 0.5f * (getWidth() - rectRight - rectLeft), mPaint);

        //纵轴
        canvas.drawLine(rectLeft + 0.5f * (getWidth() - rectRight - rectLeft), rectTop, rectLeft + 0.5f * (getWidth() - rectRight - rectLeft), rectTop + (getWidth() - rectRight - rectLeft), mPaint);


        //文字
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The axis labels sit one ring radius in from each edge of the square, on the centre
        // lines.
        canvas.drawText("200(ms)", centerX, rectTop + r, mPaint);
        canvas.drawText("-200", centerX, rectTop + 5 * r, mPaint);
        mPaint.setColor(getContext().getResources().getColor(R.color.blue_1));
        canvas.drawText("正常", centerX, rectTop + 5 * r + DensityUtil.fromDpToPx(14), mPaint);
        mPaint.setColor(getContext().getResources().getColor(R.color.gray_4));
        canvas.drawText("-200", rectLeft + r, centerY, mPaint);
        canvas.drawText("200(ms)", rectLeft + 5 * r, centerY, mPaint);
        //象限
        canvas.drawText("II", rectLeft + r / 2, rectTop + r / 2, mPaint);
        // Each quadrant numeral sits half a ring radius in from its corner, numbered anticlockwise
        // from the top right.
        canvas.drawText("I", getWidth() - rectRight - r / 2, rectTop + r / 2, mPaint);
        canvas.drawText("III", rectLeft + r / 2, rectTop + (getWidth() - rectRight - rectLeft) - r / 2, mPaint);
        canvas.drawText("IV", getWidth() - rectRight - r / 2, rectTop + (getWidth() - rectRight - rectLeft) - r / 2, mPaint);

        //标题
        float textHeight = DensityUtil.fromDpToPx(14);
        float textBottom = 0;
        mPaint.setColor(getContext().getResources().getColor(R.color.black_text));
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextAlign(Paint.Align.CENTER);
        String title = "心率变异散点图";
        // The title is drawn one character per line, centred horizontally in the right margin and
        // stepping down one text height per character; textBottom keeps the baseline of the last
        // character.
        for (int i = 0; i < title.length(); i++) {
            canvas.drawText(String.valueOf(title.charAt(i)), getWidth() - rectRight + rectRight / 2, rectTop + 1f * textHeight + i * textHeight, mPaint);
            if (i == title.length() - 1) {
                textBottom = rectTop + 1f * textHeight + i * textHeight;
            }
        }
        // The caption block and the description line are drawn only when the duration is non-null
        // and non-empty.
        if (!TextUtils.isEmpty(duration)) {
            mPaint.setColor(getContext().getResources().getColor(R.color.gray_4));
            mPaint.setTypeface(Typeface.DEFAULT);
            mPaint.setTextSize(DensityUtil.fromDpToPx(14));

            textHeight = DensityUtil.fromDpToPx(14);
            title = "采集时间";
            for (int i = 0; i < title.length(); i++) {
                // The caption continues 5dp below the title and uses the same stacking, then
                // textBottom moves to the baseline of its last character.
                canvas.drawText(String.valueOf(title.charAt(i)), getWidth() - rectRight + rectRight / 2, textBottom + DensityUtil.fromDpToPx(5) + (i + 1) * textHeight, mPaint);
                if (i == title.length() - 1) {
                    textBottom = textBottom + DensityUtil.fromDpToPx(5) + (i + 1) * textHeight;
                }
            }

            // The ": <duration>s" text is rotated 90° so that it reads downward, starting 14dp
            // below the caption and 4dp left of the margin centre.
            drawText(canvas, " : " + duration + "s", getWidth() - rectRight + rectRight / 2 - DensityUtil.fromDpToPx(4), textBottom + DensityUtil.fromDpToPx(14), mPaint, 90);

            //描述
            title = "散点分布II+IV>I+III自主神经系统处于相对平衡";
            mPaint.setTextAlign(Paint.Align.LEFT);
            // The description line is drawn left-aligned under the square, 17dp below its bottom
            // edge.
            canvas.drawText(title, rectLeft, rectTop + (getWidth() - rectRight - rectLeft) + DensityUtil.fromDpToPx(17), mPaint);

        }
    }

    /**
     * The canvas is rotated around the text's start point, the text is drawn, and the rotation is
     * reversed so later drawing stays unrotated; an angle of 0 skips both rotations.
     */
    private void drawText(Canvas canvas, String text, float baseStartX, float baseStartY, Paint paint, float angle) {
        if (angle != 0) {
            canvas.rotate(angle, baseStartX, baseStartY);
        }
        canvas.drawText(text, baseStartX, baseStartY, paint);
        if (angle != 0) {
            canvas.rotate(-angle, baseStartX, baseStartY);
        }
    }


}
