package com.hk1949.jkhypat.im.data;

/**
 * EventBus event: the user's doctors changed (a doctor was signed or paid for), so lists of them
 * are shown again.
 */
public class RefreshDoctorList {
}
