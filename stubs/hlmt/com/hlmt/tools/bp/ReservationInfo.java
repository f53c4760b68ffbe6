/*
 * Stand-in for the HealthLife (com.hlmt) Bluetooth SDK, which is not served by any registry.
 * Only the members the app calls; written from the callers.
 */
package com.hlmt.tools.bp;

/** The meter's three timed-measurement slots (1 to 3); "FFFF" marks a slot that is not set. */
public class ReservationInfo {
    private final String[] times = {"FFFF", "FFFF", "FFFF"};

    public String getReservationTime(int slot) {
        return times[slot - 1];
    }
}
