/*
 * Holds one evaluation of an exam order: the rating person, the hospital and service, three int
 * ratings, a comment and its time. Each field has a plain getter and setter. No range is enforced,
 * so a rating outside the star scale, such as 0 or 9, is stored as given.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

/**
 * The evaluation of an exam order: three star ratings and a comment.
 */
public class OrderEvaluate extends DataModel {
    private int personIdNo;
    private int hospitalIdNo;
    /**
     * A String, like serviceIdNo in NewPhysicalExamOrder, while personIdNo and hospitalIdNo are
     * ints there as here.
     */
    private String serviceIdNo;
    private int satisfactionDegree;
    private int serviceQuality;
    private int hospitalEnvironmentDegree;
    private String appraiseContent;
    /**
     * The spelling apprasie is carried into getApprasieDateTime and setApprasieDateTime, so
     * renaming the field renames both. As a primitive long, it reads 0 when unset.
     */
    private long apprasieDateTime;

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public int getHospitalIdNo() {
        return hospitalIdNo;
    }

    public void setHospitalIdNo(int hospitalIdNo) {
        this.hospitalIdNo = hospitalIdNo;
    }

    public String getServiceIdNo() {
        return serviceIdNo;
    }

    public void setServiceIdNo(String serviceIdNo) {
        this.serviceIdNo = serviceIdNo;
    }

    public int getSatisfactionDegree() {
        return satisfactionDegree;
    }

    public void setSatisfactionDegree(int satisfactionDegree) {
        this.satisfactionDegree = satisfactionDegree;
    }

    public int getServiceQuality() {
        return serviceQuality;
    }

    public void setServiceQuality(int serviceQuality) {
        this.serviceQuality = serviceQuality;
    }

    public int getHospitalEnvironmentDegree() {
        return hospitalEnvironmentDegree;
    }

    public void setHospitalEnvironmentDegree(int hospitalEnvironmentDegree) {
        this.hospitalEnvironmentDegree = hospitalEnvironmentDegree;
    }

    public String getAppraiseContent() {
        return appraiseContent;
    }

    public void setAppraiseContent(String appraiseContent) {
        this.appraiseContent = appraiseContent;
    }

    public long getApprasieDateTime() {
        return apprasieDateTime;
    }

    public void setApprasieDateTime(long apprasieDateTime) {
        this.apprasieDateTime = apprasieDateTime;
    }
}
