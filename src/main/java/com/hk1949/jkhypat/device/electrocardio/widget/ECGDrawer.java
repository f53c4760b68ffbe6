package com.hk1949.jkhypat.device.electrocardio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.hk1949.jkhypat.utils.DensityUtil;

/**
 * The live trace of a measurement: the latest samples of the analysed channel (the second 2-byte
 * value of every 4-byte sample), one pixel each, on a baseline four of six grids down.
 */
public class ECGDrawer extends View {

    /** A raw value of 12288 / 33 (about 372) is 1 mV, the height of the calibration pulse. */
    private static final float RAW_PER_MV = 12288f / 33f;

    private short[] samples = new short[4096];
    private int count;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ECGDrawer(Context context) {
        super(context);
        init();
    }

    public ECGDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(0xFF1B82D2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.fromDpToPx(1));
    }

    /**
     * Height in px of a raw sample value: 1 mV is two grids (2 * GRID_HEIGHT2).
     */
    public static float getMVValue(short originValue) {
        return originValue / RAW_PER_MV * 2 * ECGConst.GRID_HEIGHT2;
    }

    /**
     * Appends one frame's payload (4 bytes a sample, little-endian values) and redraws.
     */
    public void addData(byte[] payload) {
        for (int i = 0; i + 3 < payload.length; i += 4) {
            if (count == samples.length) {
                System.arraycopy(samples, samples.length / 2, samples, 0, samples.length / 2);
                count = samples.length / 2;
            }
            samples[count++] = (short) ((payload[i + 2] & 0xFF) | (payload[i + 3] << 8));
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(ECGConst.GRID_HEIGHT * 6, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int shown = Math.min(count, getWidth());
        if (shown < 2) {
            return;
        }
        path.reset();
        for (int x = 0; x < shown; x++) {
            float y = ECGConst.GRID_HEIGHT * 4 - getMVValue(samples[count - shown + x]);
            y = Math.max(0, Math.min(ECGConst.GRID_HEIGHT * 6, y));
            if (x == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
