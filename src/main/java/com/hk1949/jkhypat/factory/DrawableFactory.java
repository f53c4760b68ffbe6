/*
 * Builds GradientDrawable rectangles and ovals, StateListDrawables and ColorStateLists in code.
 * The short overloads turn the dp defaults (5dp corners, 1dp stroke) into px through DensityUtil
 * and delegate to the full ones, and makeReserveBackground combines a stroked rectangle and a
 * filled rectangle through makeStateListDrawable. Each call returns a new drawable, so results are
 * not shared between views.
 */
package com.hk1949.jkhypat.factory;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.hk1949.jkhypat.utils.DensityUtil;

/**
 * Backgrounds and text colours made in code. Corner radii are in px; the four-corner forms take
 * them in the order top-left, top-right, bottom-right, bottom-left. A pair of colours/drawables is
 * (normal, pressed).
 */
public class DrawableFactory {

    /**
     * Defaults in dp, converted to px through DensityUtil at each use.
     */
    private static final float DEFAULT_RADIUS_DP = 5;
    private static final float DEFAULT_STROKE_DP = 1;

    /**
     * GradientDrawable.setCornerRadii wants eight values, an x and a y radius per corner in the
     * order top-left, top-right, bottom-right, bottom-left; here each corner gets equal x and y,
     * so radii(4, 4, 0, 0) gives {4,4,4,4,0,0,0,0}: rounded top, square bottom.
     */
    private static float[] radii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        return new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
    }

    /** Fill with a 1dp stroke and 5dp corners. */
    public static Drawable makeStrokeGradientDrawable(int fillColor, int strokeColor) {
        // The stroke width is truncated to whole px; for example 1dp at density 1.5 is 1.5px and
        // is drawn as 1px.
        return makeStrokeGradientDrawable(fillColor, DensityUtil.fromDpToPx(DEFAULT_RADIUS_DP),
                (int) DensityUtil.fromDpToPx(DEFAULT_STROKE_DP), strokeColor);
    }

    public static Drawable makeStrokeGradientDrawable(int fillColor, float radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        // The radius is already in px here, unlike the two-argument form.
        drawable.setCornerRadius(radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    public static Drawable makeStrokeGradientDrawable(int fillColor, float topLeft, float topRight, float bottomRight,
                                                      float bottomLeft, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setCornerRadii(radii(topLeft, topRight, bottomRight, bottomLeft));
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /** Plain fill, square corners. */
    public static Drawable makeNoStrokeGradientDrawable(int fillColor) {
        // A radius of 0 gives square corners.
        return makeNoStrokeGradientDrawable(fillColor, 0);
    }

    public static Drawable makeNoStrokeGradientDrawable(int fillColor, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Drawable makeNoStrokeGradientDrawable(int fillColor, float topLeft, float topRight, float bottomRight,
                                                        float bottomLeft) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setCornerRadii(radii(topLeft, topRight, bottomRight, bottomLeft));
        return drawable;
    }

    /** Oval filled with fillColor and a 1dp ring of strokeColor. */
    public static Drawable makeOvalDrawable(int fillColor, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fillColor);
        drawable.setStroke((int) DensityUtil.fromDpToPx(DEFAULT_STROKE_DP), strokeColor);
        return drawable;
    }

    /** normal when at rest, pressed while pressed, selected or checked. */
    public static Drawable makeStateListDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable picks the first state set that matches, in the order added, so the
        // empty set must come last as the catch-all; added first, it would match every state and
        // pressed would never show.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{android.R.attr.state_selected}, pressed);
        drawable.addState(new int[]{android.R.attr.state_checked}, pressed);
        drawable.addState(new int[]{}, normal);
        return drawable;
    }

    public static ColorStateList makeColorStateList(int normalColor, int pressedColor) {
        // Same first-match rule as makeStateListDrawable: the three pressed-like states map to
        // pressedColor and the trailing empty set to normalColor, so both arrays must stay the
        // same length and aligned.
        int[][] states = new int[][]{
                {android.R.attr.state_pressed},
                {android.R.attr.state_selected},
                {android.R.attr.state_checked},
                {}};
        return new ColorStateList(states, new int[]{pressedColor, pressedColor, pressedColor, normalColor});
    }

    /**
     * 反色按钮背景: at rest fillColor with a 1dp stroke of color; pressed, filled with color. Goes
     * with makeColorStateList(color, fillColor) for the text. 5dp corners.
     */
    public static Drawable makeReserveBackground(int fillColor, int color) {
        // For example makeReserveBackground(white, blue) is white with a blue 1dp border at rest
        // and solid blue when pressed, and text from makeColorStateList(blue, white) stays
        // readable in both.
        return makeReserveBackground(fillColor, color, DensityUtil.fromDpToPx(DEFAULT_RADIUS_DP));
    }

    public static Drawable makeReserveBackground(int fillColor, int color, float radius) {
        // Both states share one radius so the shape keeps its outline on press; the pressed form
        // has no stroke and is filled with the stroke colour instead.
        return makeStateListDrawable(
                makeStrokeGradientDrawable(fillColor, radius, (int) DensityUtil.fromDpToPx(DEFAULT_STROKE_DP), color),
                makeNoStrokeGradientDrawable(color, radius));
    }
}
