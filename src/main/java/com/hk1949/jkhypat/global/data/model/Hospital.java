/*
 * Holds one hospital record with nested types for its introduction, its pictures and its service
 * entries. Id, name and picture path are public fields that also have getters, while the other
 * fields are private. The outer class and each nested class fix serialVersionUID at 1, so
 * serialized copies stay readable. No field has an initializer, so strings, lists and the summary
 * are null, and numbers and flags are zero or false, until they are set or filled from data.
 */
package com.hk1949.jkhypat.global.data.model;

import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;

import java.io.Serializable;
import java.util.List;

/**
 * A hospital (or exam agency) as the server lists it; level and type are dictionary values, the
 * labels their texts.
 */
public class Hospital implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These three fields are public, so code can read or write them directly as well as through
     * the getters.
     */
    public int hospitalIdNo;
    public String hospitalName;
    public String picPath;
    private String hospitalCode;
    private String hospitalLevel;
    private String hospitalLevelLabel;
    private String hospitalType;
    private String hospitalTypeLabel;
    private String province;
    private String city;
    private String county;
    private String address;
    private String phone;
    /**
     * The doctor count is a String, not a number.
     */
    private String doctorNumber;
    private double postage;
    private boolean sendReportSign;
    private boolean openInvoiceSign;
    /**
     * A mutable flag with isCheck and setCheck; nothing else in this class reads or changes it.
     */
    private boolean check;
    private HospitalSummary hospitalSummary;
    private List<HospitalPic> hospitalPics;
    private List<HospitalService> hospitalServices;
    /**
     * The exam services are the only list with a setter, so callers can attach them after the
     * record is built.
     */
    private List<PhysicalExamService> services;

    public int getHospitalIdNo() {
        return hospitalIdNo;
    }

    public void setHospitalIdNo(int hospitalIdNo) {
        this.hospitalIdNo = hospitalIdNo;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public String getHospitalLevel() {
        return hospitalLevel;
    }

    public void setHospitalLevel(String hospitalLevel) {
        this.hospitalLevel = hospitalLevel;
    }

    public String getHospitalLevelLabel() {
        return hospitalLevelLabel;
    }

    public String getHospitalType() {
        return hospitalType;
    }

    public void setHospitalType(String hospitalType) {
        this.hospitalType = hospitalType;
    }

    public String getHospitalTypeLabel() {
        return hospitalTypeLabel;
    }

    /**
     * Province, city and county are set here, but this class has no getter for them.
     */
    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public String getDoctorNumber() {
        return doctorNumber;
    }

    public void setDoctorNumber(String doctorNumber) {
        this.doctorNumber = doctorNumber;
    }

    /**
     * Postage of a mailed exam report.
     */
    public double getPostage() {
        // Held as a double, so amounts such as 0.1 are not exact.
        return postage;
    }

    public boolean isSendReportSign() {
        return sendReportSign;
    }

    public boolean isOpenInvoiceSign() {
        return openInvoiceSign;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public HospitalSummary getHospitalSummary() {
        return hospitalSummary;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * record.
     */
    public List<HospitalPic> getHospitalPics() {
        return hospitalPics;
    }

    public List<HospitalService> getHospitalServices() {
        return hospitalServices;
    }

    public List<PhysicalExamService> getServices() {
        return services;
    }

    public void setServices(List<PhysicalExamService> services) {
        this.services = services;
    }

    /**
     * The hospital's introduction (HTML).
     */
    public static class HospitalSummary implements Serializable {
        private static final long serialVersionUID = 1L;

        private String summary;

        public String getSummary() {
            return summary;
        }
    }

    /**
     * One picture URL and an optional video URL; either may be null when the data leaves it out.
     */
    public static class HospitalPic implements Serializable {
        private static final long serialVersionUID = 1L;

        private String picUrl;
        private String videoUrl;

        public String getPicUrl() {
            return picUrl;
        }

        public String getVideoUrl() {
            return videoUrl;
        }
    }

    /**
     * One service entry: an icon URL and a text description.
     */
    public static class HospitalService implements Serializable {
        private static final long serialVersionUID = 1L;

        private String icoUrl;
        private String serviceDesc;

        public String getIcoUrl() {
            return icoUrl;
        }

        public String getServiceDesc() {
            return serviceDesc;
        }
    }
}
