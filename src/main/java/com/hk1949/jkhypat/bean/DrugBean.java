/*
 * Holds one drug with a getter and a setter for each field, except drugPic, which has a setter but
 * no getter here.
 */
package com.hk1949.jkhypat.bean;

/**
 * 药品字典中的一条药品：编号、名称、拼音（首字母分组）、图片与生产企业。
 */
public class DrugBean {
    /**
     * The id is an int, so it reads 0 until set; the text fields read null until set.
     */
    private int drugIdNo;
    private String drugName;
    private String pinyin;
    private String drugPic;
    private String produceCorporation;

    public int getDrugIdNo() {
        return drugIdNo;
    }

    public void setDrugIdNo(int drugIdNo) {
        this.drugIdNo = drugIdNo;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Nothing in this class reads drugPic back.
     */
    public void setDrugPic(String drugPic) {
        this.drugPic = drugPic;
    }

    public String getProduceCorporation() {
        return produceCorporation;
    }

    public void setProduceCorporation(String produceCorporation) {
        this.produceCorporation = produceCorporation;
    }
}
