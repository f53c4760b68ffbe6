/*
 * Stand-in for the HealthLife (com.hlmt) Bluetooth SDK, which is not served by any registry.
 * Only the members the app calls; written from the callers.
 */
package com.hlmt.tools.bp;

/** One blood-pressure record of a meter; IHB is 1 when an irregular heartbeat was seen. */
public class BPRecord {
    private int userID;
    private String date;
    private String time;
    private float systolic;
    private float diastolic;
    private int pulse;
    private int ihb;

    public BPRecord(int userID, String date, String time, float systolic, float diastolic, int pulse, int ihb) {
        this.userID = userID;
        this.date = date;
        this.time = time;
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.pulse = pulse;
        this.ihb = ihb;
    }

    public int getUserID() {
        return userID;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public float getSystolic() {
        return systolic;
    }

    public float getDiastolic() {
        return diastolic;
    }

    public int getPulse() {
        return pulse;
    }

    public int getIHB() {
        return ihb;
    }
}
