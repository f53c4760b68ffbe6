/*
 * Serializable record of one bonus coupon: name, owner, status, usage type, validity window,
 * minGoodsAmount, usedMaxBonus, bonusResidue, bonusMoney, use times and a remark. Dates and times
 * are kept as Strings exactly as given, and money values are doubles. Every field is private
 * behind getters and setters.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class CouponBean implements Serializable{

    private String bonusName;
    /**
     * A String, unlike the long timestamps in other beans; it is stored as given.
     */
    private String createDateTime;
    private String personName;
    private String currentStatus;
    private String useBonusType;
    /**
     * Primitive ints, so unset ids read as 0.
     */
    private int bonusIdNo;
    private int personIdNo;
    /**
     * Start and end of the validity window are plain Strings; nothing here parses or compares
     * them, so ordering is up to the caller.
     */
    private String useStartDate;
    private String useEndDate;
    /**
     * Under Java bean naming the accessors are isNewRecord and setNewRecord, so tools mapping by
     * property name see newRecord, not isNewRecord.
     */
    private boolean isNewRecord;
    private double minGoodsAmount;
    private double usedMaxBonus;
    private double bonusResidue;
    /**
     * bonusMoney and bonusResidue are independent fields; nothing here keeps the residue at or
     * below the total.
     */
    private double bonusMoney;
    private String usedDatetime;
    private String lastUsedDatetime;

    /**
     * 保存备注
     */
    private String remark;

    public String getBonusName() {
        return bonusName;
    }

    public void setBonusName(String bonusName) {
        this.bonusName = bonusName;
    }

    public String getCreateDateTime() {
        return createDateTime;
    }

    public void setCreateDateTime(String createDateTime) {
        this.createDateTime = createDateTime;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public String getUseBonusType() {
        return useBonusType;
    }

    public void setUseBonusType(String useBonusType) {
        this.useBonusType = useBonusType;
    }

    public int getBonusIdNo() {
        return bonusIdNo;
    }

    public void setBonusIdNo(int bonusIdNo) {
        this.bonusIdNo = bonusIdNo;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public String getUseEndDate() {
        return useEndDate;
    }

    public void setUseEndDate(String useEndDate) {
        this.useEndDate = useEndDate;
    }

    public String getUseStartDate() {
        return useStartDate;
    }

    public void setUseStartDate(String useStartDate) {
        this.useStartDate = useStartDate;
    }

    public boolean isNewRecord() {
        return isNewRecord;
    }

    public void setNewRecord(boolean newRecord) {
        isNewRecord = newRecord;
    }

    public double getMinGoodsAmount() {
        return minGoodsAmount;
    }

    public void setMinGoodsAmount(double minGoodsAmount) {
        this.minGoodsAmount = minGoodsAmount;
    }

    public double getUsedMaxBonus() {
        return usedMaxBonus;
    }

    public void setUsedMaxBonus(double usedMaxBonus) {
        this.usedMaxBonus = usedMaxBonus;
    }

    public double getBonusResidue() {
        return bonusResidue;
    }

    public void setBonusResidue(double bonusResidue) {
        this.bonusResidue = bonusResidue;
    }

    public double getBonusMoney() {
        return bonusMoney;
    }

    public void setBonusMoney(double bonusMoney) {
        this.bonusMoney = bonusMoney;
    }

    public String getUsedDatetime() {
        return usedDatetime;
    }

    public void setUsedDatetime(String usedDatetime) {
        this.usedDatetime = usedDatetime;
    }

    public String getLastUsedDatetime() {
        return lastUsedDatetime;
    }

    public void setLastUsedDatetime(String lastUsedDatetime) {
        this.lastUsedDatetime = lastUsedDatetime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


}
