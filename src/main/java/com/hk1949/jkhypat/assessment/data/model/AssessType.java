/*
 * Describes one assessment type as the server returns it. setHospitalIdNo is the only setter, so
 * the hospital number is the one field a caller can change after parsing; every other field is
 * read-only.
 */
package com.hk1949.jkhypat.assessment.data.model;

import com.hk1949.jkhypat.bean.DoctorBean;

import java.io.Serializable;
import java.util.List;

/**
 * 评估类型: 列表中带机构编号, 详情中带简介/科普页面和专家团队
 */
public class AssessType implements Serializable {

    private int assessTypeId;
    private String assessTypeName;
    private String assessDescribe;
    private int hospitalIdNo;
    private String introductionUrl;
    private String meaningUrl;
    private String doctorTeam;
    private List<DoctorBean> doctorList;

    public int getAssessTypeId() {
        return assessTypeId;
    }

    public String getAssessTypeName() {
        return assessTypeName;
    }

    public String getAssessDescribe() {
        return assessDescribe;
    }

    public int getHospitalIdNo() {
        return hospitalIdNo;
    }

    public void setHospitalIdNo(int hospitalIdNo) {
        this.hospitalIdNo = hospitalIdNo;
    }

    public String getIntroductionUrl() {
        return introductionUrl;
    }

    public String getMeaningUrl() {
        return meaningUrl;
    }

    public String getDoctorTeam() {
        return doctorTeam;
    }

    public List<DoctorBean> getDoctorList() {
        return doctorList;
    }
}
