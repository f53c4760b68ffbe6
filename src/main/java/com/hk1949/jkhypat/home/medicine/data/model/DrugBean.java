/*
 * A plain drug record with a getter and setter for each field, except drugUseUnit, which has a
 * setter only.
 */
package com.hk1949.jkhypat.home.medicine.data.model;

/**
 * 药品列表中的药品（规格、单位、服用量）。
 */
public class DrugBean {
    /**
     * An int, so it reads 0 until it is set.
     */
    private int drugIdNo;
    private String drugName;
    private String drugPic;
    private String spec;
    private String units;
    /**
     * Write-only here: no getter exists, so the value can be set but not read through this class.
     */
    private String drugUseUnit;
    /**
     * Kept as text, not a number, so any amount string is stored exactly as given and never
     * parsed.
     */
    private String drugUseAmount;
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

    public String getDrugPic() {
        return drugPic;
    }

    public void setDrugPic(String drugPic) {
        this.drugPic = drugPic;
    }

    public String getSpec() {
        return spec;
    }

    public void setSpec(String spec) {
        this.spec = spec;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setDrugUseUnit(String drugUseUnit) {
        this.drugUseUnit = drugUseUnit;
    }

    public String getDrugUseAmount() {
        return drugUseAmount;
    }

    public void setDrugUseAmount(String drugUseAmount) {
        this.drugUseAmount = drugUseAmount;
    }

    public String getProduceCorporation() {
        return produceCorporation;
    }

    public void setProduceCorporation(String produceCorporation) {
        this.produceCorporation = produceCorporation;
    }
}
