/*
 * Holds one health archive record as a serializable bean: whose it is, where and when the exam
 * took place, where the data came from, the hospital's written results and the attached files.
 * Sex, age, readFlag, the summary and advice, and both recheck values have only a getter here.
 * directDateTime and delFileInfoList have only a setter.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.assessment.data.model.AssessOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * A health archive record (exam visit) of a person. dataSource "0" is an assessment report
 * (assessType 1 or 2, assessOrder), "1" a report added by photos (fileInfos), "2" a typed-in paper
 * report; hospital reports carry their files, summary, advice and recheck date.
 */
public class HealthReport implements java.io.Serializable {

    /**
     * A fixed serialVersionUID keeps serialized records readable after compatible edits. Changing
     * it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;
    private int visitIdNo;
    /**
     * These public fields also have getters and setters, so callers can read or write them
     * directly and bypass the accessors.
     */
    public int personIdNo;
    public String personName;
    private String sex;
    /**
     * Integer rather than int, so an unknown age stays null. getAge returns that null, so unbox it
     * only after a null check.
     */
    private Integer age;
    private String personPicPathThumb;
    public String hospitalIdNo;
    public String hospitalName;
    public long physicalDateTime;
    /**
     * Written only through setDirectDateTime; no method here reads it back.
     */
    private long directDateTime;
    public String physicalPackage;
    public String archiveType;
    private String dataSource;
    private int assessType;
    private AssessOrder assessOrder;
    private String readFlag;
    private String physicalSummary;
    private String physicalAdvice;
    private String recheckDate;
    private String recheckDays;
    /**
     * Each entry is a FileInfo. Local pictures and the grid's add tile are marked through
     * transient flags there, so those marks are lost when the record is serialized.
     */
    private List<FileInfo> fileInfos;
    /**
     * Written only through setDelFileInfoList and read by no method here. Because it is not
     * transient, it is serialized together with the record.
     */
    private List<FileInfo> delFileInfoList;

    public int getVisitIdNo() {
        return visitIdNo;
    }

    public void setVisitIdNo(int visitIdNo) {
        this.visitIdNo = visitIdNo;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getSex() {
        return sex;
    }

    public Integer getAge() {
        return age;
    }

    public String getPersonPicPathThumb() {
        return personPicPathThumb;
    }

    public String getHospitalIdNo() {
        return hospitalIdNo;
    }

    public void setHospitalIdNo(String hospitalIdNo) {
        this.hospitalIdNo = hospitalIdNo;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
    }

    public long getPhysicalDateTime() {
        return physicalDateTime;
    }

    public void setPhysicalDateTime(long physicalDateTime) {
        this.physicalDateTime = physicalDateTime;
    }

    public void setDirectDateTime(long directDateTime) {
        this.directDateTime = directDateTime;
    }

    public String getPhysicalPackage() {
        return physicalPackage;
    }

    public void setPhysicalPackage(String physicalPackage) {
        this.physicalPackage = physicalPackage;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public int getAssessType() {
        return assessType;
    }

    public AssessOrder getAssessOrder() {
        return assessOrder;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public String getPhysicalSummary() {
        return physicalSummary;
    }

    public String getPhysicalAdvice() {
        return physicalAdvice;
    }

    public String getRecheckDate() {
        return recheckDate;
    }

    public String getRecheckDays() {
        return recheckDays;
    }

    /**
     * Creates an empty list the first time it is called while the field is null, so it never
     * returns null. Later calls return the same list, so files added to it stay on the record.
     * This also holds after setFileInfos(null).
     */
    public List<FileInfo> getFileInfos() {
        if (fileInfos == null) {
            fileInfos = new ArrayList<>();
        }
        return fileInfos;
    }

    public void setFileInfos(List<FileInfo> fileInfos) {
        this.fileInfos = fileInfos;
    }

    public void setDelFileInfoList(List<FileInfo> delFileInfoList) {
        this.delFileInfoList = delFileInfoList;
    }
}
