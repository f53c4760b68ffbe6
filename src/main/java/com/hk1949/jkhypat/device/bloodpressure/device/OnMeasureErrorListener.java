/*
 * UI-thread callbacks with one method for each of the four error codes the parser tells apart,
 * plus one for any other error.
 */
package com.hk1949.jkhypat.device.bloodpressure.device;

import android.support.annotation.UiThread;

public interface OnMeasureErrorListener {
    @UiThread
    void onLowPressureOrLowHeartRate();

    @UiThread
    void onLongTimeInflate();

    @UiThread
    void onHighPressure();

    @UiThread
    void onCannotCheckDpOrSpRate();

    @UiThread
    void onUnknownError();

}
