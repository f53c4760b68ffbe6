/*
 * Classifies a scanned string by its two-character prefix: "p_" for a patient, "d_" for a doctor.
 */
package com.hk1949.jkhypat.scancode.business.parser;

import com.hk1949.jkhypat.scancode.data.model.BusinessType;

public class NormalBusinessTypeParser {

    private static final String BUSINESS_CODE_PATIENT = "p_";
    private static final String BUSINESS_CODE_DOCTOR = "d_";

    public static boolean isPatientInfoBusiness(String scanResult) {
        return parse(scanResult) == BusinessType.PATIENT;
    }

    public static boolean isDoctorInfoBusiness(String scanResult) {
        return parse(scanResult) == BusinessType.DOCTOR;
    }

    /**
     * Returns null when neither prefix matches, so both checks then give false; it never yields
     * RECHARGE_CARD. A null scanResult throws NullPointerException.
     */
    private static BusinessType parse(String scanResult) {
        BusinessType businessType = null;
        if (scanResult.startsWith(BUSINESS_CODE_PATIENT)) {
            businessType = BusinessType.PATIENT;
        } else if (scanResult.startsWith(BUSINESS_CODE_DOCTOR)) {
            businessType = BusinessType.DOCTOR;
        }
        return businessType;
    }

}
