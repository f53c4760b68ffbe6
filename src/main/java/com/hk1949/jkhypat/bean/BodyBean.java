/*
 * Holds one body part as a code, a name and a serial number, filled through setters. The fields
 * are public, so readers take them directly.
 */
package com.hk1949.jkhypat.bean;

/**
 * 身体部位: serialNo 1 是一级部位, 2 是二级部位(编码以一级部位编码开头)
 */
public class BodyBean {

    public String partCode;
    public String partName;
    public int serialNo;

    public void setPartCode(String partCode) {
        this.partCode = partCode;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }
}
