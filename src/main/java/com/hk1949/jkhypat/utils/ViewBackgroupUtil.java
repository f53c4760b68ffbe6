package com.hk1949.jkhypat.utils;

import android.widget.Button;

import com.hk1949.jkhypat.factory.DrawableFactory;

public class ViewBackgroupUtil {

    /**
     * 反色圆角按钮: at rest backgroundColor with a stroke and text of foregroundColor; pressed, the
     * two colours swap.
     */
    public static void setReverseCornerBackGroup(Button button, int backgroundColor, int foregroundColor, float radius) {
        button.setBackgroundDrawable(DrawableFactory.makeReserveBackground(backgroundColor, foregroundColor, radius));
        button.setTextColor(DrawableFactory.makeColorStateList(foregroundColor, backgroundColor));
    }
}
