package com.hk1949.jkhypat.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic for averages and drawing coordinates: the operands are taken as their
 * decimal text, so a float such as 0.1f counts as 0.1, not its binary neighbour.
 */
public class DecimalUtil {

    /** total / count, rounded half up to two decimals; the caller makes sure count isn't 0. */
    public static float divide(float total, int count) {
        return new BigDecimal(Float.toString(total))
                .divide(new BigDecimal(count), 2, RoundingMode.HALF_UP).floatValue();
    }

    public static float multiply(float a, float b) {
        return new BigDecimal(Float.toString(a)).multiply(new BigDecimal(Float.toString(b))).floatValue();
    }

    /** One decimal, half up: 65.25 -> "65.3". */
    public static String getFormated(double value) {
        return NumberUtil.formatValue(value, "#####0.0");
    }
}
