/*
 * Holds the invoice requested with an exam order as a bean with a getter and setter per field. The
 * fields are the invoice kind, payee and tax number, content and amount, receiver type, delivery
 * way with its email address, and a registered name, phone and address. No field is validated,
 * defaulted beyond Java's defaults, or derived from another.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

/**
 * The invoice asked for with an exam order.
 */
public class OrderBilling extends DataModel {
    private String invoiceType;
    private String invoicePayee;
    /**
     * The spelling invoviceTaxNumber is carried into getInvoviceTaxNumber and
     * setInvoviceTaxNumber, so renaming the field renames both accessors.
     */
    private String invoviceTaxNumber;
    private String invoiceDetail;
    /**
     * A double that defaults to 0.0. Nothing here links it to the order's charge or factCharge.
     */
    private double invoiceMoney;
    /**
     * Integer, so the receiver type can be null when none is chosen; unbox it only after a null
     * check.
     */
    private Integer receiptObjectType;
    private String sendWay;
    /**
     * The field name begins with get, so its accessors read getGetInvoiceEmail and
     * setGetInvoiceEmail. Keep that pairing if the field is renamed.
     */
    private String getInvoiceEmail;
    private String registeredPersonName;
    private String registeredPhone;
    private String registeredAddress;

    public String getInvoiceType() {
        return invoiceType;
    }

    public void setInvoiceType(String invoiceType) {
        this.invoiceType = invoiceType;
    }

    public String getInvoicePayee() {
        return invoicePayee;
    }

    public void setInvoicePayee(String invoicePayee) {
        this.invoicePayee = invoicePayee;
    }

    public String getInvoviceTaxNumber() {
        return invoviceTaxNumber;
    }

    public void setInvoviceTaxNumber(String invoviceTaxNumber) {
        this.invoviceTaxNumber = invoviceTaxNumber;
    }

    public String getInvoiceDetail() {
        return invoiceDetail;
    }

    public void setInvoiceDetail(String invoiceDetail) {
        this.invoiceDetail = invoiceDetail;
    }

    public double getInvoiceMoney() {
        return invoiceMoney;
    }

    public void setInvoiceMoney(double invoiceMoney) {
        this.invoiceMoney = invoiceMoney;
    }

    public Integer getReceiptObjectType() {
        return receiptObjectType;
    }

    public void setReceiptObjectType(Integer receiptObjectType) {
        this.receiptObjectType = receiptObjectType;
    }

    public String getSendWay() {
        return sendWay;
    }

    public void setSendWay(String sendWay) {
        this.sendWay = sendWay;
    }

    public String getGetInvoiceEmail() {
        return getInvoiceEmail;
    }

    public void setGetInvoiceEmail(String getInvoiceEmail) {
        this.getInvoiceEmail = getInvoiceEmail;
    }

    public String getRegisteredPersonName() {
        return registeredPersonName;
    }

    public void setRegisteredPersonName(String registeredPersonName) {
        this.registeredPersonName = registeredPersonName;
    }

    public String getRegisteredPhone() {
        return registeredPhone;
    }

    public void setRegisteredPhone(String registeredPhone) {
        this.registeredPhone = registeredPhone;
    }

    public String getRegisteredAddress() {
        return registeredAddress;
    }

    public void setRegisteredAddress(String registeredAddress) {
        this.registeredAddress = registeredAddress;
    }
}
