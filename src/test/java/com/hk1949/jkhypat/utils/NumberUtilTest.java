/*
 * Checks half-up rounding in NumberUtil's two-decimal and patterned formats, its formatting of
 * numeric text, and DecimalUtil's division and one-decimal format.
 */
package com.hk1949.jkhypat.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NumberUtilTest {

    @Test
    public void pricesRoundHalfUpToTwoDecimals() {
        assertEquals("2.35", NumberUtil.formatValue(2.345));
        // The double nearest 1.005 lies just below it, so 1.01 only comes out if rounding does not
        // work on that raw binary value.
        assertEquals("1.01", NumberUtil.formatValue(1.005));
        assertEquals("60.00", NumberUtil.formatValue(0.5 * 120));
        assertEquals("65.3", NumberUtil.formatValue(65.25, "#####0.0"));
        assertEquals("3.50", NumberUtil.formatValue("3.5"));
        // Text holding just "." still formats, as zero.
        assertEquals("0.00", NumberUtil.formatValue("."));
    }

    @Test
    public void averagesRoundHalfUp() {
        assertEquals(3.33f, DecimalUtil.divide(10f, 3), 0f);
        assertEquals(0.67f, DecimalUtil.divide(2f, 3), 0f);
        assertEquals("72.1", DecimalUtil.getFormated(72.05));
    }
}
