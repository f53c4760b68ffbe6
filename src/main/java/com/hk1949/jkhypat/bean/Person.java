/*
 * User profile model holding identity, contact, family, service period, charge, company and
 * login-token fields. It also has a static current person and a shared NULL instance. The main
 * logic is id resolution: getMemberIdNo and getPersonIdNo both return memberIdNo when it is set
 * and fall back to personIdNo otherwise. Setting a member id therefore changes what both getters
 * report. setDateOfBirth also replaces a null argument with the current time.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

/**
 * 用户信息的通用模型类
 */
public class Person implements Serializable {

	/**
	 * current is a mutable static shared by all code in the process; nothing in this class assigns
	 * it.
	 */
	public static Person current;
	/**
	 * NULL is one shared instance with default field values. Its setters still work, so a change
	 * made through it is seen by every holder of NULL.
	 */
	public static final Person NULL = new Person();
	/**
	 * Changing this value makes Person objects serialized under the old value fail to deserialize,
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 10L;
	/**
	 * 记录编号：身份证号码
	 */
	private String idNo;
	/**
	 * 姓名
	 */
	private String personName;
	/**
	 * 性别.0表示女，1表示男
	 */
	private String sex;
	/**
	 * 出生日期.时间戳
	 */
	private Long dateOfBirth;

	/**
	 * 身高
	 */
	private int height;

	/**
	 * 地址
	 */
	private String address;

	/**
	 * 手机号码
	 */
	private String mobilephone;
	/**
	 * url路径
	 */
	private String picPath;
	/**
	 * 成员ID
	 */
	private int personIdNo;
	/**
	 * 会员档案内码
	 */
	private Integer memberIdNo;
	/**
	 * 家庭编号：-1表示没有参加家庭
	 */
	private int familyIdNo;
	/**
	 * 服务开始时间
	 */
	private long serviceStartDate;
	/**
	 * 服务结束时间
	 */
	private long serviceEndDate;
	/**
	 * 服务收费金额
	 */
	private double charge;
	/**
	 * 居云豆数量
	 */
	private double cloudNum;
	/**
	 * 会员勾选状态
	 */
	private boolean select = false;
	/**
	 * 年龄
	 */
	private Integer age;
	/**
	 * 婚姻状态	0未婚，1婚姻，2离婚，3再婚
	 */
	private String maritalState;
	/**
	 * 与指定人关系	
	 */
	private String relation;
	/**
	 * 联系人内码
	 */
	private int linkmanIdNo;
	/**
	 * 出生日期时间
	 */
	private Long birthday;
	/**
	 * 人群档案ID
	 */
	private int groupPersonIdNo;
	/**
	 * 体检组编码
	 */
	private int physicalGroupIdNo;
	/**
	 * 单位编码
	 */
	private int companyIdNo;
	/**
	 * 单位名称
	 */
	private String companyName;
	/**
	 * 部门
	 */
	private String dept;
	
	/**
	 * maritalStatus is separate from maritalState; each has its own accessors, and neither reads
	 * the other.
	 */
	private String maritalStatus;//婚姻状态
	
	/**
	 * These constants are ints, while both marital fields are Strings; nothing in this class
	 * converts between them.
	 */
	public static final int MARITAL_STATE_MARRIED = 1; // 已婚
	public static final int MARITAL_STATE_UNMARRIED = 2; // 未婚
	
	/**
	 * token is not transient, so it is written out whenever a Person is serialized.
	 */
	private String token; // 用户令牌
	
	/**
	 * 注册时用到的验证码
	 */
	private String phoneAuthCode;
	
	/**
	 * point starts at 0 and has no range check.
	 */
	private int point;
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * For example, with personIdNo 12 and memberIdNo never set this returns 12. After
	 * setMemberIdNo(30) it returns 30, and setMemberIdNo(null) brings back 12.
	 */
	public int getMemberIdNo() {
		return memberIdNo == null ? personIdNo : memberIdNo;
	}

	/**
	 * Accepts null, which brings back the personIdNo fallback in both id getters.
	 */
	public void setMemberIdNo(Integer memberIdNo) {
		this.memberIdNo = memberIdNo;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Long getDateOfBirth() {
		return dateOfBirth;
	}

	/**
	 * A null argument becomes the current time. After any call to this setter the field is
	 * non-null, but before the first call it is still null.
	 */
	public void setDateOfBirth(Long dateOfBirth) {
		this.dateOfBirth = dateOfBirth == null ? System.currentTimeMillis()
				: dateOfBirth;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.mobilephone = mobilephone;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	/**
	 * Same resolution as getMemberIdNo. For example, after setMemberIdNo(9), calling
	 * setPersonIdNo(5) still leaves this returning 9.
	 */
	public int getPersonIdNo() {
		return memberIdNo == null ? personIdNo : memberIdNo;
	}

	public void setPersonIdNo(int personIdNo) {
		this.personIdNo = personIdNo;
	}

	public double getCloudNum() {
		return cloudNum;
	}

	public void setCloudNum(double cloudNum) {
		this.cloudNum = cloudNum;
	}

	public int getFamilyIdNo() {
		return familyIdNo;
	}

	public void setFamilyIdNo(int familyIdNo) {
		this.familyIdNo = familyIdNo;
	}

	public long getServiceStartDate() {
		return serviceStartDate;
	}

	public void setServiceStartDate(long serviceStartDate) {
		this.serviceStartDate = serviceStartDate;
	}

	public long getServiceEndDate() {
		return serviceEndDate;
	}

	public void setServiceEndDate(long serviceEndDate) {
		this.serviceEndDate = serviceEndDate;
	}

	public double getCharge() {
		return charge;
	}

	public void setCharge(double charge) {
		this.charge = charge;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * age is an Integer that starts null, so unboxing it to int before it is set throws
	 * NullPointerException.
	 */
	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getMaritalState() {
		return maritalState;
	}

	public void setMaritalState(String maritalState) {
		this.maritalState = maritalState;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public int getLinkmanIdNo() {
		return linkmanIdNo;
	}

	public void setLinkmanIdNo(int linkmanIdNo) {
		this.linkmanIdNo = linkmanIdNo;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public Long getBirthday() {
		return birthday;
	}

	/**
	 * birthday is separate from dateOfBirth and stores null as given, with no current-time
	 * substitution.
	 */
	public void setBirthday(Long birthday) {
		this.birthday = birthday;
	}

	public int getGroupPersonIdNo() {
		return groupPersonIdNo;
	}

	public void setGroupPersonIdNo(int groupPersonIdNo) {
		this.groupPersonIdNo = groupPersonIdNo;
	}

	public int getPhysicalGroupIdNo() {
		return physicalGroupIdNo;
	}

	public void setPhysicalGroupIdNo(int physicalGroupIdNo) {
		this.physicalGroupIdNo = physicalGroupIdNo;
	}

	public int getCompanyIdNo() {
		return companyIdNo;
	}

	public void setCompanyIdNo(int companyIdNo) {
		this.companyIdNo = companyIdNo;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getPhoneAuthCode() {
		return phoneAuthCode;
	}

	public void setPhoneAuthCode(String phoneAuthCode) {
		this.phoneAuthCode = phoneAuthCode;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

}
