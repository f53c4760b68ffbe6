/*
 * Holds one department of the department dictionary, with a getter and a setter for every field.
 * codeLevel and parentCode tie a sub-department to its top-level department: a sub-department's
 * parentCode matches the parent's deptCode.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

/**
 * A hospital department of the department dictionary (dictDept): top-level departments have
 * codeLevel 1, their sub-departments name the parent's code.
 */
public class Department implements Serializable {

    /**
     * Fixes the serialization version, so a stored or passed instance still reads back after
     * compatible changes to the class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The first four fields are public and also have accessors, so code may read or write them
     * either way.
     */
    public int codeLevel;
    public String deptCode;
    public String deptName;
    public String parentCode;
    private String diseaseClassSign;
    private int doctorNumber;

    public int getCodeLevel() {
        return codeLevel;
    }

    public void setCodeLevel(int codeLevel) {
        this.codeLevel = codeLevel;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public void setDeptCode(String deptCode) {
        this.deptCode = deptCode;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getParentCode() {
        return parentCode;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getDiseaseClassSign() {
        return diseaseClassSign;
    }

    public void setDiseaseClassSign(String diseaseClassSign) {
        this.diseaseClassSign = diseaseClassSign;
    }

    public int getDoctorNumber() {
        return doctorNumber;
    }

    public void setDoctorNumber(int doctorNumber) {
        this.doctorNumber = doctorNumber;
    }
}
