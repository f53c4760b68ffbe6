package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thermometer drawing: a tube from 35 °C to 42 °C filled up to the temperature set (a
 * temperature below 35 shows an empty tube), with a bulb at the foot.
 */
public class Themometer extends View {

    static final float MIN = 35f;
    static final float MAX = 42f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float temperature;

    public Themometer(Context context) {
        super(context);
    }

    public Themometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
        invalidate();
    }

    /** The share of the tube filled, 0 to 1. */
    float getLevel() {
        return Math.max(0f, Math.min(1f, (temperature - MIN) / (MAX - MIN)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float bulb = Math.min(getWidth(), getHeight()) / 4f;
        float tubeHalf = bulb / 2f;
        float top = tubeHalf;
        float bottom = getHeight() - 2 * bulb;
        paint.setColor(0xFFDDDDDD);
        canvas.drawRect(cx - tubeHalf, top, cx + tubeHalf, bottom, paint);
        paint.setColor(temperature >= 37.3f ? 0xFFF0463C : 0xFF3AD168);
        canvas.drawRect(cx - tubeHalf, bottom - (bottom - top) * getLevel(), cx + tubeHalf, bottom, paint);
        canvas.drawCircle(cx, getHeight() - bulb, bulb, paint);
    }
}
