package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.familymember.data.model.Relation;

import java.io.Serializable;

/**
 * A hospital exam report found under a phone number and not yet attached to a member; the user
 * picks the examinee's relation before binding it.
 */
public class UnBindExamReport implements Serializable {

    private static final long serialVersionUID = 1L;
    private int visitIdNo;
    private String personName;
    private String sex;
    private String company;
    private String hospitalName;
    private Long physicalDateTime;
    private Relation relation;

    public int getVisitIdNo() {
        return visitIdNo;
    }

    public String getPersonName() {
        return personName;
    }

    public String getSex() {
        return sex;
    }

    public String getCompany() {
        return company;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public Long getPhysicalDateTime() {
        return physicalDateTime;
    }

    public Relation getRelation() {
        return relation;
    }

    public void setRelation(Relation relation) {
        this.relation = relation;
    }
}
