/*
 * Holds one doctor's record as fields with getters, plus the doctor's department, hospital,
 * private services and service list as nested objects. Instances are Serializable under a fixed
 * serialVersionUID, and so is the nested DoctorServices type. Most fields are read only through
 * getters. groupIdNo is the one private field that also has a setter, while the public fields can
 * be assigned directly.
 */
package com.hk1949.jkhypat.bean;

import com.hk1949.jkhypat.global.data.model.Hospital;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A doctor as the doctor list, profile and private-doctor orders read him (doctor/query...).
 */
public class DoctorBean implements Serializable {

    /**
     * The id is fixed, so a stored copy still reads back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public int doctorIdNo;
    public String personName;
    public String picPath;
    public String technicalTitle;
    public String selfIntroduction;
    public String deptCode;
    /**
     * Reachable only as this public field; no getter returns it.
     */
    public String serviceQuality;
    private String mobilephone;
    private int hospitalIdNo;
    private int recommendIndex;
    private String groupIdNo;
    private Department deptInfo;
    private Hospital hospitalBasicInfo;
    /**
     * Null until filled. The getters return these lists themselves, so a caller's changes show in
     * the bean.
     */
    private ArrayList<DoctorServicePrivates> doctorServicePrivateList;
    private ArrayList<DoctorServices> serviceLists;

    /**
     * A kind of service the doctor is listed with.
     */
    public static class DoctorServices implements Serializable {

        private static final long serialVersionUID = 1L;
    }

    public int getDoctorIdNo() {
        return doctorIdNo;
    }

    public String getPersonName() {
        return personName;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getTechnicalTitle() {
        return technicalTitle;
    }

    public String getSelfIntroduction() {
        return selfIntroduction;
    }

    public String getDeptCode() {
        return deptCode;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public int getHospitalIdNo() {
        return hospitalIdNo;
    }

    public int getRecommendIndex() {
        return recommendIndex;
    }

    public String getGroupIdNo() {
        return groupIdNo;
    }

    public void setGroupIdNo(String groupIdNo) {
        this.groupIdNo = groupIdNo;
    }

    public Department getDeptInfo() {
        return deptInfo;
    }

    /** The doctor's hospital. */
    public Hospital getHospital() {
        return hospitalBasicInfo;
    }

    /**
     * Reads the same field as getHospital, so both give the same object.
     */
    public Hospital getHospitalBasicInfo() {
        return hospitalBasicInfo;
    }

    public ArrayList<DoctorServicePrivates> getDoctorServicePrivateList() {
        return doctorServicePrivateList;
    }

    public ArrayList<DoctorServices> getServiceLists() {
        return serviceLists;
    }
}
