/*
 * Records one medication intake for a person: record, person and use ids, drug name, amount and
 * unit, who modified it, and creation, modification and eat times as long values. Most fields are
 * public and can be written directly. drugUseUnit is private and reachable only through its
 * accessors. None of the accessors check their values.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class MedicRecordBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public int recordIdNo;
	public int personIdNo;
	public int useIdNo;
	public String drugName;
	/**
	 * drugUseAmount is a String, so the amount keeps whatever text the caller supplied.
	 */
	public String drugUseAmount;
	public String modifyPerson;
	/**
	 * The three time fields are raw longs. Their unit and epoch are decided by whoever fills them,
	 * and nothing here converts or compares them.
	 */
	public long createDatetime;
	public long modifyDateTime;
	public long eatTime;
	private String drugUseUnit;

	public int getRecordIdNo() {
		return recordIdNo;
	}

	public void setRecordIdNo(int recordIdNo) {
		this.recordIdNo = recordIdNo;
	}

	public int getPersonIdNo() {
		return personIdNo;
	}

	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}

	public int getUseIdNo() {
		return useIdNo;
	}

	public void setUseIdNo(int useIdNo) {
		this.useIdNo = useIdNo;
	}

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public String getDrugUseAmount() {
		return drugUseAmount;
	}

	public void setDrugUseAmount(String drugUseAmount) {
		this.drugUseAmount = drugUseAmount;
	}

	public String getModifyPerson() {
		return modifyPerson;
	}

	public void setModifyPerson(String modifyPerson) {
		this.modifyPerson = modifyPerson;
	}

	public long getCreateDatetime() {
		return createDatetime;
	}

	public void setCreateDatetime(long createDatetime) {
		this.createDatetime = createDatetime;
	}

	public long getModifyDateTime() {
		return modifyDateTime;
	}

	public void setModifyDateTime(long modifyDateTime) {
		this.modifyDateTime = modifyDateTime;
	}

	public long getEatTime() {
		return eatTime;
	}

	public void setEatTime(long eatTime) {
		this.eatTime = eatTime;
	}

	public String getDrugUseUnit() {
		return drugUseUnit;
	}

	public void setDrugUseUnit(String drugUseUnit) {
		this.drugUseUnit = drugUseUnit;
	}

}
