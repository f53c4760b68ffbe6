/*
 * Holds one physical-exam package offer as a serializable value object: hospital identity and
 * address, package code, name and detail, a fee with its unit, picture references, process and
 * notice text, two counters and an on/off service flag. It has no logic, and each method reads or
 * writes exactly one field, so instances can be passed whole through Java serialization.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class PhysicalExamBean implements Serializable{
	/**
	 * Fixing the serial version keeps previously serialized instances readable after recompiling,
	 * as long as later field changes stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Fields without an access modifier are package-private, so other classes in this package can
	 * read and write them directly without going through the accessors below.
	 */
	String physicalFlow;//体检流程步骤
	String attention;//用户须知
	int registerNum;
	int limitNum;
	long serviceIdNo;
	long hospitalIdNo;
	String hospitalName;//所属医院名称
	String hospitalAddress;
	String packageName;//套餐名称
	String packageCode;//套餐编号
	String packageDetail;
	String physicalRebate;
	String physicalDetailPic;
	String physicalPic;
	/**
	 * Only the fee is private, and it is a double, so amounts are binary approximations: 0.1 + 0.2
	 * gives 0.30000000000000004, and displayed totals need formatting.
	 */
	private double physicalFee;//体检费用
	String unit;
	/**
	 * The getter uses the "is" prefix, so bean-style tools see this as the boolean property
	 * serviceStatus.
	 */
	boolean      serviceStatus;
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
	public boolean isServiceStatus() {
		return serviceStatus;
	}
	public void setServiceStatus(boolean serviceStatus) {
		this.serviceStatus = serviceStatus;
	}
}
