/*
 * Serializable record of one dispatch order: dispatch type and dispatching person, message
 * content, cloud amount and order time. It also holds the virtual currency code and amount, the
 * customer person, the record, order and service ids, the charge, the status and the bonuses used.
 * Most fields are private behind getters and setters, but dispatchCloudTime is public. Amounts are
 * doubles and times are longs.
 */
package com.hk1949.jkhypat.bean;

import com.hk1949.jkhypat.wealth.data.model.Bonus;

import java.io.Serializable;
import java.util.List;

public class CloudDetailBean implements Serializable{
    /**
     * Public constant fixing the stream version, so instances written with this value load back as
     * long as it stays unchanged.
     */
    public static final long serialVersionUID = 1L;
    /**
     * 派单类别 1直通车、2资讯集锦
     */
    private int dispatchType;


    /**
     * 派单人员ID
     */
    private int dispatchPersonIdNo;
    /**
     * 派单人员姓名
     */
    private String dispatchPersonName;
    /**
     * 派单人员类别 9超级管理员
     */
    private int dispatchPersonType;
    /**
     * 业务点消息
     */
    private String content;
    /**
     *派单业务平台浮动云(对应平台下线云)
     */
    private double dispatchCloudNumber;
    /**
     * 下单时间
     */
    private long orderDateTime;
    /**
     * 宴币类型编号
     */
    private String virtualCurrencyCode;
    /**
     * 用户所使用的宴币数
     */
    private double virtualCurrencyNum;
    /*****************************其他模块****************************************/
    /**
     * 派单客户人员ID
     */
    private int personIdNo;
    /**
     * 派单客户人员姓名
     */
    private String personName;
    /**
     * 记录编号
     */
    private String recordIdNo;
    /**
     * 订单编号
     */
    private String orderIdNo;
    /**
     * 业务点编号
     */
    private String serviceIdNo;
    /**
     * 费用
     */
    private double charge;
    /**
     * 现在状态
     */
    private int currentStatus;
    /**
     * 业务点上派云
     */
    public long dispatchCloudTime;

    /**
     * 派单人员类别
     */
    private int personType;

    /**
     * 使用的红包
     */
    private List<Bonus> usedBonus;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getDispatchType() {
        return dispatchType;
    }

    public void setDispatchType(int dispatchType) {
        this.dispatchType = dispatchType;
    }

    /**
     * Stored as a double, as are charge and virtualCurrencyNum; these accessors apply no rounding.
     */
    public double getDispatchCloudNumber() {
        return dispatchCloudNumber;
    }

    public void setDispatchCloudNumber(double dispatchCloudNumber) {
        this.dispatchCloudNumber = dispatchCloudNumber;
    }

    /**
     * A long returned exactly as set, with no conversion in this class.
     */
    public long getOrderDateTime() {
        return orderDateTime;
    }

    public void setOrderDateTime(long orderDateTime) {
        this.orderDateTime = orderDateTime;
    }

    public String getVirtualCurrencyCode() {
        return virtualCurrencyCode;
    }

    public void setVirtualCurrencyCode(String virtualCurrencyCode) {
        this.virtualCurrencyCode = virtualCurrencyCode;
    }

    public double getVirtualCurrencyNum() {
        return virtualCurrencyNum;
    }

    public void setVirtualCurrencyNum(double virtualCurrencyNum) {
        this.virtualCurrencyNum = virtualCurrencyNum;
    }

    /**
     * The customer person's id, separate from dispatchPersonIdNo.
     */
    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    /**
     * May be null until set. Serializing this bean writes each Bonus in the list as well, so they
     * must be Serializable for that to succeed.
     */
    public List<Bonus> getUsedBonus() {
        return usedBonus;
    }

    public void setUsedBonus(List<Bonus> usedBonus) {
        this.usedBonus = usedBonus;
    }

    public String getServiceIdNo() {
        return serviceIdNo;
    }

    public void setServiceIdNo(String serviceIdNo) {
        this.serviceIdNo = serviceIdNo;
    }

    public String getOrderIdNo() {
        return orderIdNo;
    }

    public void setOrderIdNo(String orderIdNo) {
        this.orderIdNo = orderIdNo;
    }

    /**
     * An int here, while several other beans keep currentStatus as a String; the value passes
     * through unchecked.
     */
    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public double getCharge() {
        return charge;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }

}
