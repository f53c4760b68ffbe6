package com.hk1949.jkhypat.device.electrocardio.widget;

import com.hk1949.jkhypat.utils.DensityUtil;

/**
 * Sizes of the ECG paper: the side of one big grid in px, for the live trace and calibration
 * pulse (GRID_HEIGHT) and for the stored trace (GRID_HEIGHT2). A calibration pulse of 1 mV is two
 * grids tall.
 */
public final class ECGConst {

    public static final int GRID_HEIGHT = (int) DensityUtil.fromDpToPx(10);
    public static final int GRID_HEIGHT2 = (int) DensityUtil.fromDpToPx(10);

    /** Samples per second of each channel of the recorder. */
    public static final int SAMPLE_RATE = 250;

    private ECGConst() {
    }
}
