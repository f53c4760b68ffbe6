/*
 * Carries one medication-use reminder record. It holds the person taking the drugs, execution
 * count and frequency, the number of days to remind, the reminder time, a remark, a client uuid,
 * an on/off flag, edit and creation timestamps, and a list of drug rows. The nested DetailListBean
 * describes one drug in that list: name, amount, unit and picture. Both classes implement
 * Serializable with fixed version ids, so a record and its rows can be written out and restored
 * together. Every element placed in detailList must itself be serializable for that to work.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @desc 提醒数据实体
 */
public class MedicRemindInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * DetailListBean has a field with the same name, useIdNo, and nothing here keeps the two in
     * step.
     */
    private int useIdNo;
    private int personIdNo;//用药人编号
    private int executeTimes;//执行次数
    private int remindDays;//提醒天数
    private int modifyPerson;//编辑人
    /**
     * executeFrequency and remindTime are free-form strings; no format is checked when they are
     * set.
     */
    private String executeFrequency;//	执行频率
    private String remindTime;//提醒时间
    private String remark;//	说明
    private String uuid;//客户端唯一识别
    /**
     * remindSign starts true, so a newly built record counts as switched on until it is cleared.
     */
    private boolean remindSign = true;//提醒是否开启
    private long modifyDatetime;//编辑时间
    private long createDatetime;//创建时间
    /**
     * Starts as an empty list, so getDetailList returns null only if setDetailList was given null.
     */
    private ArrayList<DetailListBean> detailList = new ArrayList<>();

    public int getUseIdNo() {
        return useIdNo;
    }

    public void setUseIdNo(int useIdNo) {
        this.useIdNo = useIdNo;
    }

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public int getExecuteTimes() {
        return executeTimes;
    }

    public void setExecuteTimes(int executeTimes) {
        this.executeTimes = executeTimes;
    }

    public int getRemindDays() {
        return remindDays;
    }

    public void setRemindDays(int remindDays) {
        this.remindDays = remindDays;
    }

    public int getModifyPerson() {
        return modifyPerson;
    }

    public void setModifyPerson(int modifyPerson) {
        this.modifyPerson = modifyPerson;
    }

    public String getExecuteFrequency() {
        return executeFrequency;
    }

    public void setExecuteFrequency(String executeFrequency) {
        this.executeFrequency = executeFrequency;
    }

    public String getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(String remindTime) {
        this.remindTime = remindTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isRemindSign() {
        return remindSign;
    }

    public void setRemindSign(boolean remindSign) {
        this.remindSign = remindSign;
    }

    public long getModifyDatetime() {
        return modifyDatetime;
    }

    public void setModifyDatetime(long modifyDatetime) {
        this.modifyDatetime = modifyDatetime;
    }

    public long getCreateDatetime() {
        return createDatetime;
    }

    public void setCreateDatetime(long createDatetime) {
        this.createDatetime = createDatetime;
    }

    /**
     * Returns the live list, not a copy, so a caller that adds or removes rows changes this
     * record.
     */
    public ArrayList<DetailListBean> getDetailList() {
        return detailList;
    }

    /**
     * Stores the caller's list itself; later changes the caller makes to it show up here.
     */
    public void setDetailList(ArrayList<DetailListBean> detailList) {
        this.detailList = detailList;
    }

    /**
     * A static nested class, so a row can be created and serialized without an enclosing
     * MedicRemindInfo.
     */
    public static class DetailListBean implements Serializable {

        private static final long serialVersionUID = 1L;
        /**
         * detailIdNo : 1
         * useIdNo : 2
         * drugName : 药品名称
         * drugUseAmount : 被吃多少
         * drugUseUnit : 计量单位
         * drugPic : pic1
         */

        private int detailIdNo;
        private int useIdNo;
        private String drugName;
        /**
         * A double, so fractional amounts such as 0.5 are kept; the amount is read together with
         * the unit string in drugUseUnit.
         */
        private double drugUseAmount;
        private String drugUseUnit;
        private String drugPic;

        public int getDetailIdNo() {
            return detailIdNo;
        }

        public void setDetailIdNo(int detailIdNo) {
            this.detailIdNo = detailIdNo;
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

        public String getDrugPic() {
            return drugPic;
        }

        public void setDrugPic(String drugPic) {
            this.drugPic = drugPic;
        }

        public String getDrugUseUnit() {
            return drugUseUnit;
        }

        public void setDrugUseUnit(String drugUseUnit) {
            this.drugUseUnit = drugUseUnit;
        }

        public double getDrugUseAmount() {
            return drugUseAmount;
        }

        public void setDrugUseAmount(double drugUseAmount) {
            this.drugUseAmount = drugUseAmount;
        }
    }

}
