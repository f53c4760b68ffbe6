package com.hk1949.jkhypat.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 金额/数值格式化: two decimals by default ("#####0.00", half up), or the given DecimalFormat
 * pattern. The text always uses '.' so that it parses back with Double.parseDouble.
 */
public class NumberUtil {

    private static final String DEFAULT_PATTERN = "#####0.00";

    public static String formatValue(double value) {
        return formatValue(value, DEFAULT_PATTERN);
    }

    public static String formatValue(double value, String pattern) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        // Rounded from the number as it prints (2.345 -> 2.35), not from its binary neighbour.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return format.format(value);
        }
        return format.format(BigDecimal.valueOf(value));
    }

    /** Text that is no number, such as "" or ".", counts as 0. */
    public static String formatValue(String value) {
        double number;
        try {
            number = Double.parseDouble(value.trim());
        } catch (Exception e) {
            number = 0;
        }
        return formatValue(number);
    }
}
