/*
 * A plain serializable bean for one province: its code, its name and its City list, each with a
 * getter and a setter.
 */
package com.hk1949.jkhypat.global.data.model;

import com.hk1949.jkhypat.bean.City;

import java.io.Serializable;
import java.util.ArrayList;

public class Province implements Serializable {

    private static final long serialVersionUID = 1L;

    private String provinceCode;
    private String provinceName;
    /**
     * Declared as ArrayList, which is Serializable, so the province can be serialized together
     * with its cities as long as City is serializable too.
     */
    private ArrayList<City> citys;

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    /**
     * Returns the list object the province holds, so a caller that adds or removes cities changes
     * this province.
     */
    public ArrayList<City> getCitys() {
        return citys;
    }

    public void setCitys(ArrayList<City> citys) {
        this.citys = citys;
    }
}
