/*
 * Stand-in for the HealthLife (com.hlmt) Bluetooth SDK, which is not served by any registry.
 * Only the members the app calls; written from the callers.
 */
package com.hlmt.tools.bg;

/** One blood-glucose record of a meter. ACPC: 1 before a meal, 2 after a meal. */
public class BGRecord {
    private String date;
    private String time;
    private int mgdl;
    private int acpc;

    public BGRecord(String date, String time, int mgdl, int acpc) {
        this.date = date;
        this.time = time;
        this.mgdl = mgdl;
        this.acpc = acpc;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public int getMGDL() {
        return mgdl;
    }

    /** mmol/L, one decimal: 18 mg/dL make 1 mmol/L. */
    public float getMMOL() {
        return Math.round(mgdl * 10f / 18f) / 10f;
    }

    public int getACPC() {
        return acpc;
    }
}
