package com.hk1949.jkhypat.event;

/** A blood-pressure goal value chosen for one period; requestCode says which (1 SBP, 2 DBP, 3 BPM). */
public class UpdateBpDes {

    public int period;
    public String value;
    public int requestCode;

    public UpdateBpDes(int period, String value, int requestCode) {
        this.period = period;
        this.value = value;
        this.requestCode = requestCode;
    }
}
