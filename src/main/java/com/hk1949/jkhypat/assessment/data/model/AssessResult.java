/*
 * Holds the reply to a submitted questionnaire. It reuses AssessOrder.Result, so a fresh
 * submission and a stored report carry results of the same shape.
 */
package com.hk1949.jkhypat.assessment.data.model;

import java.io.Serializable;

/**
 * 问卷提交的结果: 生成的评估报告编号, 评估类型和评估结果
 */
public class AssessResult implements Serializable {

    private int visitIdNo;
    private int assessType;
    private AssessOrder.Result result;

    public int getVisitIdNo() {
        return visitIdNo;
    }

    public int getAssessType() {
        return assessType;
    }

    public AssessOrder.Result getResult() {
        return result;
    }
}
