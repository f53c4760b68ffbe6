/*
 * Drops the two-character prefix from a scan result: "d_42" becomes "42".
 */
package com.hk1949.jkhypat.scancode.business.valuegetter;

public class DoctorInfoValueGetter {

    public static String getDoctorId(String scanResult) {
        return scanResult.substring(2);
    }

}
