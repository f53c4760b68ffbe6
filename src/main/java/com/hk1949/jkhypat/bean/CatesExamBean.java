/*
 * Serializable holder for an exam entry: class, name, pinyin, numeric id and modification time.
 * The fields are public and also have accessors.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class CatesExamBean implements Serializable{
	public String physicalClass;
	public String physicalName;
	public String pinyin;
	public int physicalIdNo;
	/**
	 * A primitive long, so it reads 0 rather than null when no value was set.
	 */
	public long modifyDateTime;
	public String getPhysicalClass() {
		return physicalClass;
	}
	public void setPhysicalClass(String physicalClass) {
		this.physicalClass = physicalClass;
	}
	public String getPhysicalName() {
		return physicalName;
	}
	public void setPhysicalName(String physicalName) {
		this.physicalName = physicalName;
	}
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	public int getPhysicalIdNo() {
		return physicalIdNo;
	}
	public void setPhysicalIdNo(int physicalIdNo) {
		this.physicalIdNo = physicalIdNo;
	}
	public long getModifyDateTime() {
		return modifyDateTime;
	}
	public void setModifyDateTime(long modifyDateTime) {
		this.modifyDateTime = modifyDateTime;
	}
	
	
}
