/*
 * Plain field holder for one blood-pressure goal row, filled and read by BPGoalDBManager.
 */
package com.hk1949.jkhypat.device.db;

public class BPGoalBean {
    public int goalId;
    public int personId;
    public int period;
    public int desSBP;
    public int desDBP;
    public int desBPM;
}
