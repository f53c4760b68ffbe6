package com.hk1949.jkhypat.device.electrocardio;

/**
 * Conversions of the recorder's raw bytes: a sample value is 2 bytes, low byte first.
 */
public class DataConvertUtil {

    /**
     * Fills shorts from bytes, two bytes (low, high) per value; shorts.length values are read.
     */
    public static void bytesToShorts(byte[] bytes, short[] shorts) {
        for (int i = 0; i < shorts.length; i++) {
            shorts[i] = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
        }
    }
}
