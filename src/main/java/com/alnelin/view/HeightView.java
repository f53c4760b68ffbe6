/*
 * Draws a ruler that scrolls along one axis and turns drags into a line index that always stays
 * within the ruler. The constructor reads the styled attributes into pixel sizes. onTouchEvent
 * moves a pixel offset, rounds it to the nearest line and reports each change through
 * onItemChanged. onDraw places every visible line relative to that offset, so the current line
 * sits under the centre marker. The offset and currentIndex are shared state: on release the
 * offset snaps back to currentIndex * spacing, and setCurrentLineIndex and setRange move both
 * together.
 */
package com.alnelin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Ruler picker: a row (orientation horizontal) or column (vertical) of lines, one per value,
 * dragged under a fixed marker in the middle. Line i stands for the value startLineValue + i;
 * there are markerSize lines, every lines-th one long and labelled; lines are markerSpace line
 * widths apart. Dragging by one spacing (towards the start) moves to the next line; on each change
 * the listener gets the index and the value of the line under the marker.
 * The attributes are those of com.alnelin.view.R.styleable.HeightView.
 */
public class HeightView extends View {

    /**
     * The default orientation; every other orientation value is drawn and dragged as vertical,
     * because each check only compares against this value.
     */
    private static final int HORIZONTAL = 0;

    /**
     * Pixels per dp, used to scale the float attributes and the default sizes.
     */
    private final float density;
    private int orientation;
    private int backgroundColor;
    private int lineColor;
    private int highlightColor;
    private int markerColor;
    private float lineWidth;
    private float shortLine;
    private float longLine;
    private float highlightLineWidth;
    /**
     * Pixel distance between neighbouring lines; for example, with density 2 and the defaults,
     * lineWidth is 2 px and spacing is 8 * 2 = 16 px.
     */
    private float spacing;
    /**
     * Lines whose value is a multiple of this are long and labelled; it is at least 1, so the
     * modulo in onDraw never divides by zero.
     */
    private int longLineEvery;
    private int startValue;
    private int lineCount;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int currentIndex;
    private float offset;
    /**
     * Last coordinate on the active axis, so each move applies only the distance since the
     * previous event.
     */
    private float lastTouch;
    private OnItemChangedListener onItemChangedListener;

    public HeightView(Context context) {
        this(context, null);
    }

    public HeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HeightView);
        orientation = a.getInt(R.styleable.HeightView_orientation, HORIZONTAL);
        backgroundColor = a.getColor(R.styleable.HeightView_backgroundColor, 0xFFFFFFFF);
        lineColor = a.getColor(R.styleable.HeightView_lineColor, 0xFF999999);
        highlightColor = a.getColor(R.styleable.HeightView_highlightColor, 0xFF2BA4E8);
        markerColor = a.getColor(R.styleable.HeightView_markerColor, 0xFFF0463C);
        textPaint.setColor(a.getColor(R.styleable.HeightView_textColor, 0xFF333333));
        textPaint.setTextSize(a.getDimension(R.styleable.HeightView_textSize, 12 * density));
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The width attributes are read as plain floats in dp and scaled here, while getDimension
        // already returns shortLine, longLine and textSize in pixels.
        lineWidth = a.getFloat(R.styleable.HeightView_lineWidth, 1f) * density;
        shortLine = a.getDimension(R.styleable.HeightView_shortLine, 12 * density);
        longLine = a.getDimension(R.styleable.HeightView_longLine, 24 * density);
        highlightLineWidth = a.getFloat(R.styleable.HeightView_highlightLineWidth, 2f) * density;
        // Spacing is counted in line widths, so a thicker line also spreads the ruler out.
        spacing = a.getFloat(R.styleable.HeightView_markerSpace, 8f) * lineWidth;
        longLineEvery = Math.max(1, a.getInt(R.styleable.HeightView_lines, 10));
        startValue = (int) a.getFloat(R.styleable.HeightView_startLineValue, 0f);
        // At least one line, so lineCount - 1 is never negative in the clamps below.
        lineCount = Math.max(1, (int) a.getFloat(R.styleable.HeightView_markerSize, 301f));
        // The TypedArray must be recycled once all attributes are read.
        a.recycle();
    }

    public void setOnItemChangedListener(OnItemChangedListener onItemChangedListener) {
        this.onItemChangedListener = onItemChangedListener;
    }

    /** Puts line index (kept within the ruler) under the marker and tells the listener. */
    public void setCurrentLineIndex(int index) {
        // Clamps the index; with 301 lines, 500 becomes 300 and -3 becomes 0. The listener is told
        // even when the index does not change.
        currentIndex = Math.max(0, Math.min(lineCount - 1, index));
        // Snaps the offset so the chosen line is drawn exactly at the centre.
        offset = currentIndex * spacing;
        invalidate();
        onItemChanged(currentIndex, startValue + currentIndex);
    }

    protected int getCurrentLineIndex() {
        return currentIndex;
    }

    /** Makes the ruler count lines for the values startValue .. startValue + count - 1. */
    protected void setRange(int startValue, int count) {
        this.startValue = startValue;
        this.lineCount = Math.max(1, count);
        // Only pulls the index back when the range shrinks below it; no listener call is made
        // here, even though the value under the marker may change with startValue.
        if (currentIndex > lineCount - 1) {
            currentIndex = lineCount - 1;
            offset = currentIndex * spacing;
        }
        invalidate();
    }

    protected void setHighlightColor(int color) {
        highlightColor = color;
        invalidate();
    }

    /** Distance between two lines, in pixels. */
    float getSpacing() {
        return spacing;
    }

    /** Called with the index and value of the line that came under the marker. */
    protected void onItemChanged(int index, int value) {
        if (onItemChangedListener != null) {
            onItemChangedListener.onItemChanged(index, value);
        }
    }

    /** The label of a long line. */
    protected String getLabel(int value) {
        return String.valueOf(value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float position = orientation == HORIZONTAL ? event.getX() : event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = position;
                if (getParent() != null) {
                    // Stops scrolling parents from taking over the drag once it has started on the
                    // ruler.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving towards the start raises the offset. With spacing 16, offset 32,
                // lastTouch 100 and position 90, the offset becomes 42, clamped to the ruler's
                // ends.
                offset = Math.max(0, Math.min((lineCount - 1) * spacing, offset + lastTouch - position));
                lastTouch = position;
                // Rounds to the nearest line, so 42 / 16 = 2.625 gives index 3: the line changes
                // once the drag passes halfway between two lines.
                int index = Math.round(offset / spacing);
                if (index != currentIndex) {
                    currentIndex = index;
                    onItemChanged(currentIndex, startValue + currentIndex);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On release the ruler settles exactly on the current line.
                offset = currentIndex * spacing;
                invalidate();
                break;
            default:
                break;
        }
        // Consumes every event, including the down, so later moves keep coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        boolean horizontal = orientation == HORIZONTAL;
        float length = horizontal ? getWidth() : getHeight();
        float center = length / 2f;
        // Draws only the lines within half the view length of the centre, plus one spare on each
        // side. For example, width 320, offset 480 and spacing 16 give first = 19 and last = 41.
        int first = Math.max(0, (int) ((offset - center) / spacing) - 1);
        int last = Math.min(lineCount - 1, (int) ((offset + center) / spacing) + 1);
        for (int i = first; i <= last; i++) {
            // When offset equals i * spacing, line i lands exactly at the centre.
            float at = center + i * spacing - offset;
            // Long lines follow the value, not the index, so startValue shifts where they fall; a
            // negative multiple still gives remainder 0.
            boolean isLong = (startValue + i) % longLineEvery == 0;
            float size = isLong ? longLine : shortLine;
            linePaint.setColor(i == currentIndex ? highlightColor : lineColor);
            linePaint.setStrokeWidth(lineWidth);
            if (horizontal) {
                canvas.drawLine(at, 0, at, size, linePaint);
                if (isLong) {
                    // The label is centred under the long line, with its baseline one text size
                    // below the line's end.
                    canvas.drawText(getLabel(startValue + i), at, longLine + textPaint.getTextSize(), textPaint);
                }
            } else {
                canvas.drawLine(0, at, size, at, linePaint);
                if (isLong) {
                    // The text is centre-aligned at 1.5 text sizes past the long line's end; its
                    // baseline is the line itself.
                    canvas.drawText(getLabel(startValue + i), longLine + textPaint.getTextSize() * 1.5f, at, textPaint);
                }
            }
        }
        // The marker is drawn after the lines so it lies on top of them, and reaches 1.3 times the
        // long line length.
        linePaint.setColor(markerColor);
        linePaint.setStrokeWidth(highlightLineWidth);
        if (horizontal) {
            canvas.drawLine(center, 0, center, longLine * 1.3f, linePaint);
        } else {
            canvas.drawLine(0, center, longLine * 1.3f, center, linePaint);
        }
    }

    public interface OnItemChangedListener {
        void onItemChanged(int index, int value);
    }
}
