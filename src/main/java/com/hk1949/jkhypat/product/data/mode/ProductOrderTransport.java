/*
 * Shipment record for one order, holding the carrier, invoice number, fee, status, time fields and
 * the person who last changed it. It has only getters and setters and no logic.
 * ProductRequester.queryProductOrderTransport reads only transportCompany and transportInvoiceNo
 * from it to build the tracking lookup URL.
 */
package com.hk1949.jkhypat.product.data.mode;

import com.hk1949.jkhypat.global.data.model.DataModel;

public class ProductOrderTransport extends DataModel{

    private int transportIdNo;//物流ID
    /**
     * Kept as a String, while transportIdNo is an int.
     */
    private String orderIdNo;//订单Id
    private String transportType;//快递类型
    private String transportCompany;//快递名称
    /**
     * The only boxed numeric field, so it can be null when no fee is set, while the other numbers
     * default to 0 and the flag to false.
     */
    private Double transportFee;//快递费用
    /**
     * Together with transportCompany, this is what the tracking query sends; a null here is passed
     * to ExpressUrl.queryOrderTransport unchanged.
     */
    private String transportInvoiceNo;//物流单号
    /**
     * Held as a long, like modifyDateTime; this class does not fix its unit.
     */
    private long transportTime;//发货时间
    private String transportPersonName;//操作人
    /**
     * A raw int code; no values are defined or checked here.
     */
    private int transportStatus;// 快递状态
    private boolean sendSmsSign;//是否发送短信

    private long modifyDateTime;//状态改变时间
    private String modifyPerson;//状态改变人

    public int getTransportIdNo() {
        return transportIdNo;
    }

    public void setTransportIdNo(int transportIdNo) {
        this.transportIdNo = transportIdNo;
    }

    public String getOrderIdNo() {
        return orderIdNo;
    }

    public void setOrderIdNo(String orderIdNo) {
        this.orderIdNo = orderIdNo;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }

    public String getTransportCompany() {
        return transportCompany;
    }

    public void setTransportCompany(String transportCompany) {
        this.transportCompany = transportCompany;
    }

    public Double getTransportFee() {
        return transportFee;
    }

    public void setTransportFee(Double transportFee) {
        this.transportFee = transportFee;
    }

    public String getTransportInvoiceNo() {
        return transportInvoiceNo;
    }

    public void setTransportInvoiceNo(String transportInvoiceNo) {
        this.transportInvoiceNo = transportInvoiceNo;
    }

    public long getTransportTime() {
        return transportTime;
    }

    public void setTransportTime(long transportTime) {
        this.transportTime = transportTime;
    }

    public String getTransportPersonName() {
        return transportPersonName;
    }

    public void setTransportPersonName(String transportPersonName) {
        this.transportPersonName = transportPersonName;
    }

    public int getTransportStatus() {
        return transportStatus;
    }

    public void setTransportStatus(int transportStatus) {
        this.transportStatus = transportStatus;
    }

    public boolean isSendSmsSign() {
        return sendSmsSign;
    }

    public void setSendSmsSign(boolean sendSmsSign) {
        this.sendSmsSign = sendSmsSign;
    }

    public long getModifyDateTime() {
        return modifyDateTime;
    }

    public void setModifyDateTime(long modifyDateTime) {
        this.modifyDateTime = modifyDateTime;
    }

    public String getModifyPerson() {
        return modifyPerson;
    }

    public void setModifyPerson(String modifyPerson) {
        this.modifyPerson = modifyPerson;
    }

}
