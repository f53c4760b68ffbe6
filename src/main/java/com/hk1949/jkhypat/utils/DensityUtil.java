/*
 * Converts dp to pixels by multiplying by the system display density.
 */
package com.hk1949.jkhypat.utils;

import android.content.res.Resources;

public class DensityUtil {

	/**
	 * dp转 px
	 */
	public static float fromDpToPx(float dpVal) {
	    return Resources.getSystem().getDisplayMetrics().density * dpVal;
	}
}
