/*
 * Holds two nested result types and no state of its own; both expose their private fields through
 * getters only.
 */
package com.hk1949.jkhypat.bean;

/**
 * 按症状查疾病的结果: 可能的疾病(带可能性)和这些疾病的其他症状
 */
public class SymptomResultBean {

    public static class DiseaseBean {

        /**
         * Fully qualified because the nested class is itself named DiseaseBean, and the bare name
         * here would mean the nested class.
         */
        private com.hk1949.jkhypat.bean.DiseaseBean disease;
        private double weight;

        public com.hk1949.jkhypat.bean.DiseaseBean getDisease() {
            return disease;
        }

        public double getWeight() {
            return weight;
        }
    }

    /**
     * 症状在疾病字典中的条目; diseaseIdNo 是该条目的编号, 再次查询时作为症状编号发送
     */
    public static class SymptomBean {

        private int diseaseIdNo;
        private String symptomName;

        public int getDiseaseIdNo() {
            return diseaseIdNo;
        }

        public String getSymptomName() {
            return symptomName;
        }
    }
}
