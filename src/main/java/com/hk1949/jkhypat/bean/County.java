package com.hk1949.jkhypat.bean;

import java.io.Serializable;

/** 区县: its code and name, and the code of its city (city, as the server sends it). */
public class County implements Serializable {

    private static final long serialVersionUID = 1L;

    private String countyCode;
    private String countyName;
    private String city;

    public String getCountyCode() {
        return countyCode;
    }

    public void setCountyCode(String countyCode) {
        this.countyCode = countyCode;
    }

    public String getCountyName() {
        return countyName;
    }

    public void setCountyName(String countyName) {
        this.countyName = countyName;
    }

    public String getCity() {
        return city;
    }
}
