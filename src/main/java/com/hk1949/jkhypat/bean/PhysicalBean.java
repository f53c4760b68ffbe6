/*
 * Holds one constitution category: class code, name, pinyin, id and modify timestamp. It has
 * public fields plus matching accessors, and it does not implement Serializable.
 */
package com.hk1949.jkhypat.bean;

public class PhysicalBean {
	/**
	 * 类自编码
	 */
	public String physicalClass;
	/**
	 * 类名称
	 */
	public String physicalName;
	/**
	 * 拼音
	 */
	public String pinyin;
	/**
	 * 体质分类ID
	 */
	public int physicalIdNo;

	/**
	 * 时间戳
	 */
	public int modifyDateTime;
	
	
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
	/**
	 * pinyin is stored exactly as given; nothing here derives it from physicalName.
	 */
	public String getPinyin() {
		return pinyin;
	}
	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
	/**
	 * physicalIdNo is 0 until set.
	 */
	public int getPhysicalIdNo() {
		return physicalIdNo;
	}
	public void setPhysicalIdNo(int physicalIdNo) {
		this.physicalIdNo = physicalIdNo;
	}
	public int getModifyDateTime() {
		return modifyDateTime;
	}
	public void setModifyDateTime(int modifyDateTime) {
		this.modifyDateTime = modifyDateTime;
	}

}
