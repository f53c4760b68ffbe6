/*
 * Carries an exam order as a flat bean: the examinee, the hospital and package with the chosen
 * item rows, the appointment or group booking, the school fields, the price figures, report
 * posting, cloud-coin and bonus discounts, and the invoice as an OrderBilling. Every field has a
 * plain getter and setter. No method computes a value or checks that fields agree, for example
 * that charge matches the items or that posting details exist when postReportSign is true.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.data.model.DataModel;
import com.hk1949.jkhypat.wealth.data.model.Bonus;
import java.util.List;

/**
 * An exam order: the examinee, the package with the chosen item groups, the appointment, the
 * report posting, the discounts (cloud coins, bonus) and the invoice. charge and factCharge are
 * the totals the server computed; currentStatus is the order state.
 */
public class NewPhysicalExamOrder extends DataModel {
    /**
     * Order and service ids are Strings here, while personIdNo and hospitalIdNo are ints.
     */
    private String orderIdNo;
    private String serviceIdNo;
    private String serviceType;
    /**
     * A bare int with no named values in this class; the setter keeps any value it is given.
     */
    private int currentStatus;
    /**
     * A primitive long, so an unset order time reads 0 rather than null.
     */
    private long orderDateTime;
    private int personIdNo;
    private String personName;
    private String sex;
    /**
     * dateOfBirth and maritalState use wrapper types, so they can stay null when not given. The
     * primitive fields, by contrast, default to 0 or false.
     */
    private Long dateOfBirth;
    private String idNo;
    private String mobilephone;
    private Integer maritalState;
    /**
     * A Person object kept beside the flat name, sex, birth, id and phone fields. The two are set
     * separately, and nothing here copies one into the other.
     */
    private Person personInfo;
    private String message;
    /**
     * An int here but a String in HealthReport, so matching an order to a health record by
     * hospital needs a conversion.
     */
    private int hospitalIdNo;
    private String hospitalCode;
    private String hospitalName;
    private String packageCode;
    private String packageName;
    private String packageDetail;
    private PhysicalExamService physicalInfo;
    /**
     * Has no initializer, so getPhysicalOrderDetailList returns null until
     * setPhysicalOrderDetailList is called.
     */
    private List<PhysicalItem> physicalOrderDetailList;
    /**
     * appointPhysicalDate, groupIdNo and bookingIdNo are wrapper types, so each can be null when
     * no date, group or booking period has been chosen. Unbox them only after a null check.
     */
    private Long appointPhysicalDate;
    private Integer groupIdNo;
    private Integer bookingIdNo;
    private int orderScene;
    /**
     * school, grade and classInSchool are free text kept beside orderScene. Nothing here requires
     * or clears them for any scene value.
     */
    private String school;
    private String grade;
    private String classInSchool;
    /**
     * pricePromote, charge and factCharge are doubles, so sums of them can carry binary rounding:
     * 0.1 + 0.2 gives 0.30000000000000004. Round before showing or comparing amounts.
     */
    private double pricePromote;
    private double charge;
    private double factCharge;
    /**
     * A Double that may be null, while the other money fields default to 0.0. Unbox it only after
     * a null check.
     */
    private Double postage;
    /**
     * The express name, phone and address below are separate fields. Setting this flag false does
     * not clear them.
     */
    private boolean postReportSign;
    private String expressPersonName;
    private String expressMobilephone;
    private String expressAddress;
    /**
     * useCloud, cloudNum and moneyPerCloud are kept exactly as given. The class does no arithmetic
     * on them and does not reset the numbers when useCloud is false.
     */
    private boolean useCloud;
    private double cloudNum;
    private double moneyPerCloud;
    /**
     * bonusIdNo and locUsedBonus are set independently. A caller that changes one must also update
     * the other to keep them matching.
     */
    private Integer bonusIdNo;
    private Bonus locUsedBonus;
    private boolean needReceipt;
    /**
     * Has no initializer, so getOrderBilling returns null until setOrderBilling is called, even
     * when needReceipt is true.
     */
    private OrderBilling orderBilling;

    public String getOrderIdNo() {
        return orderIdNo;
    }

    public void setOrderIdNo(String orderIdNo) {
        this.orderIdNo = orderIdNo;
    }

    public String getServiceIdNo() {
        return serviceIdNo;
    }

    public void setServiceIdNo(String serviceIdNo) {
        this.serviceIdNo = serviceIdNo;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public long getOrderDateTime() {
        return orderDateTime;
    }

    public void setOrderDateTime(long orderDateTime) {
        this.orderDateTime = orderDateTime;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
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

    public void setDateOfBirth(Long dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public Integer getMaritalState() {
        return maritalState;
    }

    public void setMaritalState(Integer maritalState) {
        this.maritalState = maritalState;
    }

    public Person getPersonInfo() {
        return personInfo;
    }

    public void setPersonInfo(Person personInfo) {
        this.personInfo = personInfo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getHospitalIdNo() {
        return hospitalIdNo;
    }

    public void setHospitalIdNo(int hospitalIdNo) {
        this.hospitalIdNo = hospitalIdNo;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public void setHospitalCode(String hospitalCode) {
        this.hospitalCode = hospitalCode;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public void setHospitalName(String hospitalName) {
        this.hospitalName = hospitalName;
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

    public String getPackageDetail() {
        return packageDetail;
    }

    public void setPackageDetail(String packageDetail) {
        this.packageDetail = packageDetail;
    }

    public PhysicalExamService getPhysicalInfo() {
        return physicalInfo;
    }

    public void setPhysicalInfo(PhysicalExamService physicalInfo) {
        this.physicalInfo = physicalInfo;
    }

    public List<PhysicalItem> getPhysicalOrderDetailList() {
        return physicalOrderDetailList;
    }

    public void setPhysicalOrderDetailList(List<PhysicalItem> physicalOrderDetailList) {
        this.physicalOrderDetailList = physicalOrderDetailList;
    }

    public Long getAppointPhysicalDate() {
        return appointPhysicalDate;
    }

    public void setAppointPhysicalDate(Long appointPhysicalDate) {
        this.appointPhysicalDate = appointPhysicalDate;
    }

    public Integer getGroupIdNo() {
        return groupIdNo;
    }

    public void setGroupIdNo(Integer groupIdNo) {
        this.groupIdNo = groupIdNo;
    }

    public Integer getBookingIdNo() {
        return bookingIdNo;
    }

    public void setBookingIdNo(Integer bookingIdNo) {
        this.bookingIdNo = bookingIdNo;
    }

    public int getOrderScene() {
        return orderScene;
    }

    public void setOrderScene(int orderScene) {
        this.orderScene = orderScene;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getClassInSchool() {
        return classInSchool;
    }

    public void setClassInSchool(String classInSchool) {
        this.classInSchool = classInSchool;
    }

    public double getPricePromote() {
        return pricePromote;
    }

    public void setPricePromote(double pricePromote) {
        this.pricePromote = pricePromote;
    }

    public double getCharge() {
        return charge;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }

    public double getFactCharge() {
        return factCharge;
    }

    public void setFactCharge(double factCharge) {
        this.factCharge = factCharge;
    }

    public Double getPostage() {
        return postage;
    }

    public void setPostage(Double postage) {
        this.postage = postage;
    }

    public boolean isPostReportSign() {
        return postReportSign;
    }

    public void setPostReportSign(boolean postReportSign) {
        this.postReportSign = postReportSign;
    }

    public String getExpressPersonName() {
        return expressPersonName;
    }

    public void setExpressPersonName(String expressPersonName) {
        this.expressPersonName = expressPersonName;
    }

    public String getExpressMobilephone() {
        return expressMobilephone;
    }

    public void setExpressMobilephone(String expressMobilephone) {
        this.expressMobilephone = expressMobilephone;
    }

    public String getExpressAddress() {
        return expressAddress;
    }

    public void setExpressAddress(String expressAddress) {
        this.expressAddress = expressAddress;
    }

    public boolean isUseCloud() {
        return useCloud;
    }

    public void setUseCloud(boolean useCloud) {
        this.useCloud = useCloud;
    }

    public double getCloudNum() {
        return cloudNum;
    }

    public void setCloudNum(double cloudNum) {
        this.cloudNum = cloudNum;
    }

    public double getMoneyPerCloud() {
        return moneyPerCloud;
    }

    public void setMoneyPerCloud(double moneyPerCloud) {
        this.moneyPerCloud = moneyPerCloud;
    }

    public Integer getBonusIdNo() {
        return bonusIdNo;
    }

    public void setBonusIdNo(Integer bonusIdNo) {
        this.bonusIdNo = bonusIdNo;
    }

    public Bonus getLocUsedBonus() {
        return locUsedBonus;
    }

    public void setLocUsedBonus(Bonus locUsedBonus) {
        this.locUsedBonus = locUsedBonus;
    }

    public boolean isNeedReceipt() {
        return needReceipt;
    }

    public void setNeedReceipt(boolean needReceipt) {
        this.needReceipt = needReceipt;
    }

    public OrderBilling getOrderBilling() {
        return orderBilling;
    }

    public void setOrderBilling(OrderBilling orderBilling) {
        this.orderBilling = orderBilling;
    }
}
