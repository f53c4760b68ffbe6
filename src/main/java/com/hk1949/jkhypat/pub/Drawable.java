/*
 * Builds button backgrounds and text color lists in blue and yellow from the app's color
 * resources, using DrawableFactory. Each background method makes two drawables, named normal and
 * pressed, and combines them with makeStateListDrawable in that order. Each text method pairs
 * white with the same theme color in a ColorStateList. The rounded variants pass 5dp converted to
 * pixels through DensityUtil, while getRecButtonYellow passes 0 for both drawables. Both of its
 * drawables are plain fills, yellow and white, with no stroke.
 */
package com.hk1949.jkhypat.pub;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.utils.DensityUtil;

public class Drawable {
    /**
     * The return type is written in full because the simple name Drawable means this class inside
     * this file.
     */
    public static android.graphics.drawable.Drawable getButtonBlue(Context context){
        android.graphics.drawable.Drawable normal_drawable=DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.blue_1),DensityUtil.fromDpToPx(5));
        // The pressed drawable is built from white and blue_1, where the normal one is a solid
        // blue_1 fill.
        android.graphics.drawable.Drawable pressed_drawable=DrawableFactory.makeStrokeGradientDrawable(Color.WHITE,context.getResources().getColor(R.color.blue_1));
        return DrawableFactory.makeStateListDrawable(normal_drawable,pressed_drawable);
    }

    public static ColorStateList getButtonBlueText(Context context){
        return  DrawableFactory.makeColorStateList(Color.WHITE,context.getResources().getColor(R.color.blue_1));
    }

    public static android.graphics.drawable.Drawable getButtonYellow(Context context){
        android.graphics.drawable.Drawable normal_drawable=DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.yellow_1),DensityUtil.fromDpToPx(5));
        android.graphics.drawable.Drawable pressed_drawable=DrawableFactory.makeStrokeGradientDrawable(Color.WHITE,context.getResources().getColor(R.color.yellow_1));
        return DrawableFactory.makeStateListDrawable(normal_drawable,pressed_drawable);
    }

    /**
     * Uses 0 where the other background builders pass 5dp, and uses a white fill rather than a
     * stroked drawable for the second state.
     */
    public static android.graphics.drawable.Drawable getRecButtonYellow(Context context){
        android.graphics.drawable.Drawable normal_drawable=DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.yellow_1),0);
        android.graphics.drawable.Drawable pressed_drawable=DrawableFactory.makeNoStrokeGradientDrawable(context.getResources().getColor(R.color.white),0);
        return DrawableFactory.makeStateListDrawable(normal_drawable,pressed_drawable);
    }

    public static ColorStateList getButtonYellowText(Context context){
        return  DrawableFactory.makeColorStateList(Color.WHITE,context.getResources().getColor(R.color.yellow_1));
    }
}
