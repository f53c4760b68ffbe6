package com.hk1949.anycare.device.electrocardio.data;

import java.io.Serializable;

/**
 * One beat found by the native analysis: its position in the piece (sample index of the R peak),
 * the heart rate from the R-R interval before it (per minute) and its ST height (mV).
 */
public class Node implements Serializable {

    public int position;
    public int heart_rate;
    public double ST_height;
}
