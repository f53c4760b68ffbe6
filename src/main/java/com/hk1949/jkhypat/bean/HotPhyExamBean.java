/*
 * Holds one featured physical-exam package as a flat, serializable record. It covers the
 * hospital's id, name and address, the package code and name, fee and unit, picture references,
 * rebate, detail, flow and attention texts, a limit count, a registration count and a service
 * status flag. There is no logic here. Each getter returns its field, and each setter overwrites
 * it without any check, so values stay exactly as the caller supplied them.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

/**
 * 热门体检套餐项目Bean
 */
public class HotPhyExamBean implements Serializable {

	/**
	 * Kept at a fixed 1L, so serialized instances remain readable as long as the field set stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Fields without a modifier are package-private, so other classes in this package can read or
	 * write them directly and bypass the setters.
	 */
	long serviceIdNo;
	long hospitalIdNo;
	String hospitalName;
	String hospitalAddress;
	String packageCode;
	String packageName;

	/**
	 * physicalFee is the only private field, so the accessors are the only way to reach it from
	 * outside the class. As a double, fractional amounts carry binary rounding; for example, 0.1 +
	 * 0.2 is not exactly 0.3.
	 */
	private double physicalFee;
	String unit;
	String physicalPic;
	String physicalDetailPic;
	String physicalRebate;
	String packageDetail;
	String physicalFlow;
	String attention;
	/**
	 * limitNum and registerNum are independent ints. Nothing here keeps registerNum at or below
	 * limitNum, so any such rule has to be enforced by the caller.
	 */
	int limitNum;
	int registerNum;
	boolean serviceStatus;

	public long getServiceIdNo() {
		return serviceIdNo;
	}

	public void setServiceIdNo(long serviceIdNo) {
		this.serviceIdNo = serviceIdNo;
	}

	public long getHospitalIdNo() {
		return hospitalIdNo;
	}

	public void setHospitalIdNo(long hospitalIdNo) {
		this.hospitalIdNo = hospitalIdNo;
	}

	public String getHospitalName() {
		return hospitalName;
	}

	public void setHospitalName(String hospitalName) {
		this.hospitalName = hospitalName;
	}

	public String getHospitalAddress() {
		return hospitalAddress;
	}

	public void setHospitalAddress(String hospitalAddress) {
		this.hospitalAddress = hospitalAddress;
	}

	public String getPackageCode() {
		return packageCode;
	}

	public void setPackageCode(String packageCode) {
		this.packageCode = packageCode;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public double getPhysicalFee() {
		return physicalFee;
	}

	public void setPhysicalFee(double physicalFee) {
		this.physicalFee = physicalFee;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getPhysicalPic() {
		return physicalPic;
	}

	public void setPhysicalPic(String physicalPic) {
		this.physicalPic = physicalPic;
	}

	public String getPhysicalDetailPic() {
		return physicalDetailPic;
	}

	public void setPhysicalDetailPic(String physicalDetailPic) {
		this.physicalDetailPic = physicalDetailPic;
	}

	public String getPhysicalRebate() {
		return physicalRebate;
	}

	public void setPhysicalRebate(String physicalRebate) {
		this.physicalRebate = physicalRebate;
	}

	public String getPackageDetail() {
		return packageDetail;
	}

	public void setPackageDetail(String packageDetail) {
		this.packageDetail = packageDetail;
	}

	public String getPhysicalFlow() {
		return physicalFlow;
	}

	public void setPhysicalFlow(String physicalFlow) {
		this.physicalFlow = physicalFlow;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	public int getLimitNum() {
		return limitNum;
	}

	public void setLimitNum(int limitNum) {
		this.limitNum = limitNum;
	}

	public int getRegisterNum() {
		return registerNum;
	}

	public void setRegisterNum(int registerNum) {
		this.registerNum = registerNum;
	}

	/**
	 * The boolean getter uses the is-prefix, so tools that follow JavaBeans naming see a property
	 * called serviceStatus.
	 */
	public boolean isServiceStatus() {
		return serviceStatus;
	}

	public void setServiceStatus(boolean serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

}
