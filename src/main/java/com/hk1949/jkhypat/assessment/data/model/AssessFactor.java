/*
 * Carries one assessment question as parsed from the server, together with the user's answer to
 * it. Only answerId and selectAnswer have setters: they are filled in as the user answers. The
 * question fields are read-only after parsing.
 */
package com.hk1949.jkhypat.assessment.data.model;

import java.io.Serializable;
import java.util.Map;

/**
 * 评估指标(一道题): 题目, 所属评估类型, 可选答案(编号 -> 内容; 没有可选答案的是出生日期题), 用户的选择
 */
public class AssessFactor implements Serializable {

    private int factorIdNo;
    private int factorType;
    private String factorContent;
    private AnswerFormat answerFormatBean;
    private String answerId;
    private String selectAnswer;

    public int getFactorIdNo() {
        return factorIdNo;
    }

    public int getFactorType() {
        return factorType;
    }

    public String getFactorContent() {
        return factorContent;
    }

    public AnswerFormat getAnswerFormatBean() {
        return answerFormatBean;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public String getSelectAnswer() {
        return selectAnswer;
    }

    public void setSelectAnswer(String selectAnswer) {
        this.selectAnswer = selectAnswer;
    }

    /**
     * 可选答案, 按服务器给出的顺序
     */
    public static class AnswerFormat implements Serializable {

        private Map<String, String> formats;

        public Map<String, String> getFormats() {
            return formats;
        }
    }
}
