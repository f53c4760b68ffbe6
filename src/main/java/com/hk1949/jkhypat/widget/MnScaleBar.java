package com.hk1949.jkhypat.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alnelin.view.HeightView;

/**
 * Ruler picker of a value between min and max (the HeightView ruler). In style 1 the values are
 * whole numbers; in style 2 a line is a tenth, so max and min count tenths and the value is
 * reported as a float. Each change of value goes to the callback.
 */
public class MnScaleBar extends HeightView {

    private int max = 100;
    private int min = 0;
    private int style = 1;
    private ICallBack callBack;

    public MnScaleBar(Context context) {
        this(context, null);
    }

    public MnScaleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRange(min, max - min + 1);
    }

    public void setMax(int max) {
        this.max = max;
        setRange(min, max - min + 1);
    }

    public void setMin(int min) {
        this.min = min;
        setRange(min, max - min + 1);
    }

    public void setColor(int color) {
        setHighlightColor(color);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setDefValue(int value) {
        setCurrentLineIndex(value - min);
    }

    /** Style 2: value in units (e.g. 25.5 is line 255). */
    public void setDefValue(float value) {
        setCurrentLineIndex(Math.round(value * 10) - min);
    }

    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void onItemChanged(int index, int value) {
        super.onItemChanged(index, value);
        if (callBack != null) {
            if (style == 2) {
                callBack.getValue(value / 10f);
            } else {
                callBack.getValue(value);
            }
        }
    }

    @Override
    protected String getLabel(int value) {
        return style == 2 ? String.valueOf(value / 10) : String.valueOf(value);
    }

    public interface ICallBack {
        void getValue(int value);

        void getValue(float value);
    }
}
