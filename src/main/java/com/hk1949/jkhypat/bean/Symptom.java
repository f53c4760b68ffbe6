/*
 * symptomIdNo and symptomName are public fields; symptomCode is private and read only through
 * getSymptomCode.
 */
package com.hk1949.jkhypat.bean;

/**
 * 症状: 编号, 字典编码, 名称
 */
public class Symptom {

    public int symptomIdNo;
    public String symptomName;
    private int symptomCode;

    public int getSymptomCode() {
        return symptomCode;
    }

    public String getSymptomName() {
        return symptomName;
    }
}
