/*
 * Holds one candidate disease with its id, name and weight. The weight has a getter only, so code
 * outside the class cannot assign it directly.
 */
package com.hk1949.jkhypat.bean;

/**
 * 疾病: 编号, 名称, 按所选症状算出的可能性(0~1)
 */
public class DiseaseBean {

    public int diseaseIdNo;
    public String diseaseName;
    private Double weight;

    public int getDiseaseIdNo() {
        return diseaseIdNo;
    }

    public void setDiseaseIdNo(int diseaseIdNo) {
        this.diseaseIdNo = diseaseIdNo;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    /**
     * May return null, since the field is a boxed Double.
     */
    public Double getWeight() {
        return weight;
    }
}
