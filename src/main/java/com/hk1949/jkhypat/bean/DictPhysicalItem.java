/*
 * Carries one exam item, which can be its dictionary definition, a recorded result, or both, as
 * plain fields with getters and setters. Identity is the pair of item group code and item code.
 * equals and hashCode use only these two, so hash sets and maps treat two results of the same item
 * as one key. Results, units, prompts, local ids and the nested itemDict play no part in equality.
 */
package com.hk1949.jkhypat.bean;

import com.hk1949.jkhypat.utils.StringUtil;
import java.io.Serializable;

/**
 * An exam item of the item dictionary (showStyle: 1 text, 2 number, 3 single choice, 4 multiple
 * choice out of showValueSet, values split by "|") and, in a report, its result: a qualitative
 * result or a quantity result (null when none was entered), the result prompt (1 high, 2 low) and
 * the exception sign ("0" abnormal). itemDict is the dictionary entry of a report item.
 */
public class DictPhysicalItem implements Serializable {
    /**
     * itemCode and itemGroupCode together identify the item, so the same code in two groups counts
     * as two items.
     */
    private String itemCode;
    private String itemName;
    private String itemGroupCode;
    private String itemGroupName;
    private String clinicalName;
    private String clinicalType;
    private String showStyle;
    private String showValueSet;
    private String units;
    private String itemUnit;
    private String referenceScope;
    private int serialNo;
    private boolean resultType;
    private String qualitativeResult;
    /**
     * The value is boxed so that null marks a quantity not entered, distinct from a real 0.0.
     */
    private Double quantityResult;
    /**
     * resultPrompt and exceptionSign are codes held as text, and nothing in this class checks
     * their values.
     */
    private String resultPrompt;
    private String exceptionSign;
    private long localAutoIdNo;
    /**
     * The same type nested: a report item holds its dictionary entry here, and serialization
     * writes the nested item along with the outer one.
     */
    private DictPhysicalItem itemDict;

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemGroupCode() {
        return itemGroupCode;
    }

    public void setItemGroupCode(String itemGroupCode) {
        this.itemGroupCode = itemGroupCode;
    }

    public String getItemGroupName() {
        return itemGroupName;
    }

    public void setItemGroupName(String itemGroupName) {
        this.itemGroupName = itemGroupName;
    }

    public String getClinicalName() {
        return clinicalName;
    }

    public void setClinicalName(String clinicalName) {
        this.clinicalName = clinicalName;
    }

    public String getClinicalType() {
        return clinicalType;
    }

    public void setClinicalType(String clinicalType) {
        this.clinicalType = clinicalType;
    }

    public String getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(String showStyle) {
        this.showStyle = showStyle;
    }

    public String getShowValueSet() {
        return showValueSet;
    }

    public void setShowValueSet(String showValueSet) {
        this.showValueSet = showValueSet;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getItemUnit() {
        return itemUnit;
    }

    public void setItemUnit(String itemUnit) {
        this.itemUnit = itemUnit;
    }

    public String getReferenceScope() {
        return referenceScope;
    }

    public void setReferenceScope(String referenceScope) {
        this.referenceScope = referenceScope;
    }

    public int getSerialNo() {
        return serialNo;
    }

    public void setSerialNo(int serialNo) {
        this.serialNo = serialNo;
    }

    public boolean getResultType() {
        return resultType;
    }

    public void setResultType(boolean resultType) {
        this.resultType = resultType;
    }

    public String getQualitativeResult() {
        return qualitativeResult;
    }

    public void setQualitativeResult(String qualitativeResult) {
        this.qualitativeResult = qualitativeResult;
    }

    public Double getQuantityResult() {
        return quantityResult;
    }

    /**
     * Passing null puts the quantity back to not entered.
     */
    public void setQuantityResult(Double quantityResult) {
        this.quantityResult = quantityResult;
    }

    public String getResultPrompt() {
        return resultPrompt;
    }

    public void setResultPrompt(String resultPrompt) {
        this.resultPrompt = resultPrompt;
    }

    public String getExceptionSign() {
        return exceptionSign;
    }

    public void setExceptionSign(String exceptionSign) {
        this.exceptionSign = exceptionSign;
    }

    public long getLocalAutoIdNo() {
        return localAutoIdNo;
    }

    public void setLocalAutoIdNo(long localAutoIdNo) {
        this.localAutoIdNo = localAutoIdNo;
    }

    public DictPhysicalItem getItemDict() {
        return itemDict;
    }

    /**
     * Stores the given entry itself, not a copy, so later changes to that entry show through this
     * item.
     */
    public void setItemDict(DictPhysicalItem itemDict) {
        this.itemDict = itemDict;
    }

    /**
     * Two items are the same item when they stand in the same item group under the same item code,
     * whatever their results; UpdateHashSet and PhysicalDataHolder rely on it to replace an item's
     * earlier entry.
     */
    @Override
    public boolean equals(Object o) {
        // The same reference is equal at once, without comparing codes.
        if (this == o) {
            return true;
        }
        // instanceof also rejects null and admits subclasses.
        if (!(o instanceof DictPhysicalItem)) {
            return false;
        }
        DictPhysicalItem other = (DictPhysicalItem) o;
        // StringUtil.equals compares both codes: group A with code 01 equals group A with code 01,
        // whatever their results hold.
        return StringUtil.equals(itemGroupCode, other.itemGroupCode) && StringUtil.equals(itemCode, other.itemCode);
    }

    @Override
    public int hashCode() {
        // A null code counts as 0, and the group's hash is weighted by 31 before the code's hash
        // is added. A null group with a null code gives 31*0+0 = 0.
        return 31 * (itemGroupCode == null ? 0 : itemGroupCode.hashCode()) + (itemCode == null ? 0 : itemCode.hashCode());
    }
}
