/*
 * Holds the name, amount and unit of a medicine being added, all stored as strings.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class MedicAddBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String medicName; // 药品名
	/**
	 * The amount is kept as text, so there is no numeric parsing or validation here; callers must
	 * convert it when they need a number.
	 */
	private String medicNum; // 药品使用量
	private String drugUseUnit; // 药品使用单位

	public String getMedicName() {
		return medicName;
	}

	public void setMedicName(String medicName) {
		this.medicName = medicName;
	}

	public String getMedicNum() {
		return medicNum;
	}

	public void setMedicNum(String medicNum) {
		this.medicNum = medicNum;
	}

	public String getDrugUseUnit() {
		return drugUseUnit;
	}

	public void setDrugUseUnit(String drugUseUnit) {
		this.drugUseUnit = drugUseUnit;
	}
}
