package com.hk1949.jkhypat.physicalexam.data.model;

import java.io.Serializable;

/**
 * One report to attach: the visit and the examinee, with his relation to the user
 * (a family_relation value).
 */
public class ReportBinder implements Serializable {

    private static final long serialVersionUID = 1L;
    private String visitIdNo;
    private String personName;
    private String sex;
    private String relation;

    public void setVisitIdNo(String visitIdNo) {
        this.visitIdNo = visitIdNo;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
