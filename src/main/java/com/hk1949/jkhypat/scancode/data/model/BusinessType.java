/*
 * Kinds of scanned code; NormalBusinessTypeParser produces only PATIENT or DOCTOR.
 */
package com.hk1949.jkhypat.scancode.data.model;

public enum BusinessType {

    PATIENT,
    DOCTOR,
    RECHARGE_CARD;
}
