/*
 * Plain holder pairing a function name string with an integer count, with getters and setters
 * only.
 */
package com.hk1949.jkhypat.home.healthactivity.data.model;

public class ToActivityJs {
    private String fnName;
    private int count;

    public String getFnName() {
        return fnName;
    }

    public void setFnName(String fnName) {
        this.fnName = fnName;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
