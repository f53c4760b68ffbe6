/*
 * Read-only holders for one inquiry step's response, with getters only. The outer class and
 * QuestionAnswer are not Serializable, while SiResult and its Tip, Warning, RelateSymptom and
 * DiagnosticResult parts are, so a conclusion can be passed whole in an Intent, as
 * DiagnosisResultsActivity receives it.
 */
package com.hk1949.jkhypat.disease.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * 问诊的一步: 下一个是/否问题(qa), 或问诊结束时的结论(siResult); relationId 是回答时的 parentId
 */
public class InquiryQuestion {

    private int relationId;
    private QuestionAnswer qa;
    private SiResult siResult;

    public int getRelationId() {
        return relationId;
    }

    public QuestionAnswer getQa() {
        return qa;
    }

    public SiResult getSiResult() {
        return siResult;
    }

    public static class Tip implements Serializable {
        private String tipTitle;
        private String tipContent;

        public String getTipTitle() {
            return tipTitle;
        }

        public String getTipContent() {
            return tipContent;
        }
    }

    public static class Warning implements Serializable {
        private String warningContent;

        public String getWarningContent() {
            return warningContent;
        }
    }

    /**
     * 问题描述, 可带贴士, 警示和相关症状
     */
    public static class QuestionAnswer {
        private String qaDesc;
        private Tip tip;
        private Warning warning;
        /**
         * Uses SiResult's RelateSymptom type, so a question's related symptoms and a conclusion's
         * share one element type.
         */
        private List<SiResult.RelateSymptom> relateSymptomListObj;

        public String getQaDesc() {
            return qaDesc;
        }

        public Tip getTip() {
            return tip;
        }

        public Warning getWarning() {
            return warning;
        }

        public List<SiResult.RelateSymptom> getRelateSymptomListObj() {
            return relateSymptomListObj;
        }
    }

    /**
     * 问诊结论: 可能的疾病, 贴士, 警示, 还可继续问诊的相关症状(为空时问诊结束)
     */
    public static class SiResult implements Serializable {
        /**
         * Each of these four parts may be absent; DiagnosisResultsActivity checks every one for
         * null before reading it.
         */
        private List<DiagnosticResult> resultList;
        private Tip tip;
        private Warning warning;
        /**
         * Each entry becomes a 诊断 row in DiagnosisResultsActivity, whose tap leads into a further
         * inquiry.
         */
        private List<RelateSymptom> relateSymptomListObj;

        public List<DiagnosticResult> getResultList() {
            return resultList;
        }

        public Tip getTip() {
            return tip;
        }

        public Warning getWarning() {
            return warning;
        }

        public List<RelateSymptom> getRelateSymptomListObj() {
            return relateSymptomListObj;
        }

        /**
         * symptomId is copied into DiagnosticResultItem.resultItemId, and symptomName into both
         * its title and its content.
         */
        public static class RelateSymptom implements Serializable {
            private int symptomId;
            private String symptomName;

            public int getSymptomId() {
                return symptomId;
            }

            public String getSymptomName() {
                return symptomName;
            }
        }
    }
}
