/*
 * Sizes a view in pixels from one base width scaled by a width ratio and a height ratio.
 */
package com.hk1949.jkhypat.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {

    /** Sizes view to baseWidth * widthRatio by baseWidth * heightRatio px. */
    public static void setViewSize(View view, int baseWidth, float widthRatio, float heightRatio) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view without layout params yet gets new ones here.
        if (params == null) {
            params = new ViewGroup.LayoutParams(0, 0);
        }
        // Both sides derive from baseWidth and truncate toward zero; for example, 720 * 0.5 gives
        // 360 wide.
        params.width = (int) (baseWidth * widthRatio);
        params.height = (int) (baseWidth * heightRatio);
        view.setLayoutParams(params);
    }
}
