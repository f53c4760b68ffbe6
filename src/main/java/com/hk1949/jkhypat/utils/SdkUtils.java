package com.hk1949.jkhypat.utils;

public class SdkUtils {

    /** Lower-case hex, two digits a byte: {0x34, 0x73} -> "3473". */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xff));
            }
        }
        return builder.toString();
    }
}
