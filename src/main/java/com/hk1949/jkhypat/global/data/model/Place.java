/*
 * The area filter for a query: the province code, the city code and a flag for physical-exam
 * service. The class has setters only, so values set here cannot be read back through it.
 */
package com.hk1949.jkhypat.global.data.model;

import java.io.Serializable;

/**
 * The area a query is limited to.
 */
public class Place implements Serializable {

    private static final long serialVersionUID = 1L;

    private String provinceCode;
    private String cityCode;
    /**
     * Stays false until setPhysicalServiceSign is called, because a boolean field starts false.
     */
    private boolean physicalServiceSign;

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setPhysicalServiceSign(boolean physicalServiceSign) {
        this.physicalServiceSign = physicalServiceSign;
    }
}
