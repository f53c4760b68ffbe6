/*
 * Holds one examination result item: the visit it belongs to, item name and code, group and
 * clinical details, a dictionary entry, a numeric or a text result, and its unit, reference scope,
 * prompt and sign strings. The accessors only pass values through, with no validation. No field is
 * derived from another; for example, nothing computes exceptionSign from quantityResult and
 * referenceScope.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class ItemInfoBean implements Serializable {

	/**
	 * autoIdNo is private, unlike the package-private fields that follow, so it is reached only
	 * through its accessors.
	 */
	private long autoIdNo;
	// 就诊主表编号
	int visitIdNo;
	String exceptionSign;

	String itemName;
	/**
	 * The setter stores the reference it receives, so later changes made to that DictPhysicalItem
	 * object are visible through this bean.
	 */
	DictPhysicalItem itemDict;
	/**
	 * This is a boxed Double, so it is null until a numeric result is set. Unboxing the getter's
	 * result into a primitive double would then throw NullPointerException.
	 */
	Double quantityResult;
	String qualitativeResult;
	/**
	 * resultType has two getters, isResultType and getResultType, and both return this same field.
	 */
	boolean resultType;
	String itemCode;
	String resultPrompt;
	String positiveSign;

	String clinicalName;
	String clinicalType;
	String itemGroupName;
	String itemGroupCode;

	public boolean isResultType() {
		return resultType;
	}

	public String getSummarySign() {
		return summarySign;
	}

	public void setSummarySign(String summarySign) {
		this.summarySign = summarySign;
	}

	public String getItemUnit() {
		return itemUnit;
	}

	public void setItemUnit(String itemUnit) {
		this.itemUnit = itemUnit;
	}

	/**
	 * These fields are declared below the accessors that use them. Java allows this, because the
	 * order of declarations does not affect method bodies.
	 */
	String summarySign;
	String itemUnit;
	String referenceScope;

	public String getItemCode() {
		return itemCode;
	}

	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}

	public String getResultPrompt() {
		return resultPrompt;
	}

	public void setResultPrompt(String resultPrompt) {
		this.resultPrompt = resultPrompt;
	}

	public String getReferenceScope() {
		return referenceScope;
	}

	public void setReferenceScope(String referenceScope) {
		this.referenceScope = referenceScope;
	}

	public String getPositiveSign() {
		return positiveSign;
	}

	public void setPositiveSign(String positiveSign) {
		this.positiveSign = positiveSign;
	}

	public boolean getResultType() {
		return resultType;
	}

	public void setResultType(boolean resultType) {
		this.resultType = resultType;
	}

	public String getItemGroupCode() {
		return itemGroupCode;
	}

	public void setItemGroupCode(String itemGroupCode) {
		this.itemGroupCode = itemGroupCode;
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

	public String getItemGroupName() {
		return itemGroupName;
	}

	public void setItemGroupName(String itemGroupName) {
		this.itemGroupName = itemGroupName;
	}

	public String getExceptionSign() {
		return exceptionSign;
	}

	public void setExceptionSign(String exceptionSign) {
		this.exceptionSign = exceptionSign;
	}

	public int getVisitIdNo() {
		return visitIdNo;
	}

	public void setVisitIdNo(int visitIdNo) {
		this.visitIdNo = visitIdNo;
	}

	public long getAutoIdNo() {
		return autoIdNo;
	}

	public void setAutoIdNo(long autoIdNo) {
		this.autoIdNo = autoIdNo;
	}

	public DictPhysicalItem getItemDict() {
		return itemDict;
	}

	public void setItemDict(DictPhysicalItem itemDict) {
		this.itemDict = itemDict;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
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

	public void setQuantityResult(Double quantityResult) {
		this.quantityResult = quantityResult;
	}
}
