/*
 * Keeps one BloodPressureDevice in a static field so several screens can share it; hold replaces
 * any earlier device, and get returns null before hold is called or after unhold.
 */
package com.hk1949.jkhypat.device.bloodpressure.device;

import android.support.annotation.Nullable;

public class BloodPressureDeviceManager {

    private static BloodPressureDevice bloodPressureDevice;

    private BloodPressureDeviceManager() {
    }


    public static void hold(BloodPressureDevice device) {
        bloodPressureDevice = device;
    }

    @Nullable
    public static BloodPressureDevice get() {
        return bloodPressureDevice;
    }

    public static void unhold() {
        bloodPressureDevice = null;
    }

}
