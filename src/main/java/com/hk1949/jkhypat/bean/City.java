package com.hk1949.jkhypat.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 城市: its code and name, its province's code, and its counties. Cities sort by their region
 * code (so by province, then city), a city without a code last.
 */
public class City implements Serializable, Comparable<City> {

    private static final long serialVersionUID = 1L;

    private String cityCode;
    private String cityName;
    private String province;
    private ArrayList<County> countys;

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

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public ArrayList<County> getCountys() {
        return countys;
    }

    public void setCountys(ArrayList<County> countys) {
        this.countys = countys;
    }

    @Override
    public int compareTo(City other) {
        if (cityCode == null || other.cityCode == null) {
            return cityCode == null ? (other.cityCode == null ? 0 : 1) : -1;
        }
        return cityCode.compareTo(other.cityCode);
    }
}
