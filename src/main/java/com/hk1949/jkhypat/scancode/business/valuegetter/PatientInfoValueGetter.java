/*
 * Drops the two-character prefix from a scan result: "p_42" becomes "42".
 */
package com.hk1949.jkhypat.scancode.business.valuegetter;

public class PatientInfoValueGetter {

    public static String getPatientId(String scanResult) {
        return  scanResult.substring(2);
    }

}
