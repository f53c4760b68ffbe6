package com.hk1949.jkhypat.bean;

import java.io.Serializable;

/**
 * One body-temperature reading (°C) as temperature/query returns it; measureDatetime in ms.
 * Lists sort by measure time, oldest first.
 */
public class TemperatureBean implements Serializable, Comparable<TemperatureBean> {

    private static final long serialVersionUID = 1L;

    private long measureDatetime;
    private double temperature;

    public long getMeasureDatetime() {
        return measureDatetime;
    }

    public double getTemperature() {
        return temperature;
    }

    @Override
    public int compareTo(TemperatureBean another) {
        return measureDatetime < another.measureDatetime ? -1 : (measureDatetime == another.measureDatetime ? 0 : 1);
    }
}
