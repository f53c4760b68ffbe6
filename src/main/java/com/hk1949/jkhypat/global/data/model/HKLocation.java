/*
 * A serializable holder for a province code, a city code and a city name, with a getter and a
 * setter for each field.
 */
package com.hk1949.jkhypat.global.data.model;

import java.io.Serializable;

/**
 * The user's city (located or chosen), kept across launches.
 */
public class HKLocation implements Serializable {

    /**
     * A fixed version id keeps saved copies readable after compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    private String provinceCode;
    private String cityCode;
    private String cityName;

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public String toString() {
        // Prints the three fields in order, so codes 11 and 1101 with name X give "HKLocation{11,
        // 1101, X}", and a null field prints as "null".
        return "HKLocation{" + provinceCode + ", " + cityCode + ", " + cityName + "}";
    }
}
