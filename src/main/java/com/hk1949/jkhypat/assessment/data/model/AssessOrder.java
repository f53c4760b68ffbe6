/*
 * Serves both directions of an assessment exchange. The request part is built only through
 * setters: person, phone, hospital, assessment type and the answer list. The reply part is read
 * only through getResult. The request fields have no getters, and Answer items have setters alone,
 * so this class writes the submission and reads back only the result.
 */
package com.hk1949.jkhypat.assessment.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * 评估问卷: 提交时带答案, 报告中带评估结果
 */
public class AssessOrder implements Serializable {

    private int personIdNo;
    private String mobilephone;
    private int hospitalIdNo;
    private int assessType;
    private List<Answer> answerList;
    private Result result;

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public void setHospitalIdNo(int hospitalIdNo) {
        this.hospitalIdNo = hospitalIdNo;
    }

    public void setAssessType(int assessType) {
        this.assessType = assessType;
    }

    public void setAnswerList(List<Answer> answerList) {
        this.answerList = answerList;
    }

    public Result getResult() {
        return result;
    }

    /**
     * One submitted answer: the factor id of the question paired with the answer given for it.
     */
    public static class Answer implements Serializable {

        private int factorIdNo;
        private String factorAnswer;

        public void setFactorIdNo(int factorIdNo) {
            this.factorIdNo = factorIdNo;
        }

        public void setFactorAnswer(String factorAnswer) {
            this.factorAnswer = factorAnswer;
        }
    }

    /**
     * 评估结果: 类型 1 有结论和风险因素, 类型 2 有风险等级; 都有通用和个人建议
     */
    public static class Result implements Serializable {

        private List<String> conclusions;
        private List<String> riskFactors;
        /**
         * Unlike the list fields, the risk level is a single string.
         */
        private String riskLevel;
        private List<String> generalConclusion;
        private List<String> personalConclusion;

        public List<String> getConclusions() {
            return conclusions;
        }

        public List<String> getRiskFactors() {
            return riskFactors;
        }

        public String getRiskLevel() {
            return riskLevel;
        }

        public List<String> getGeneralConclusion() {
            return generalConclusion;
        }

        public List<String> getPersonalConclusion() {
            return personalConclusion;
        }
    }
}
