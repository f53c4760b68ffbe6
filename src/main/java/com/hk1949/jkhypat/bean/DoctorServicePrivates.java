package com.hk1949.jkhypat.bean;

import java.io.Serializable;

/**
 * A service a doctor offers (private doctor, online, phone, appointment...). serviceType "4" is
 * charged per unit (serviceUnits), "5" per period of serviceLength serviceUnits; serviceStatus tells
 * whether the doctor has it open.
 */
public class DoctorServicePrivates implements Serializable {

    private static final long serialVersionUID = 1L;

    private int serviceIdNo;
    private String serviceName;
    private String serviceType;
    private String serviceTypeLable;
    private String serviceDescribe;
    private double serviceFee;
    private String serviceUnits;
    private int serviceLength;
    public boolean serviceStatus;

    public int getServiceIdNo() {
        return serviceIdNo;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceTypeLable() {
        return serviceTypeLable;
    }

    public String getServiceDescribe() {
        return serviceDescribe;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public String getServiceUnits() {
        return serviceUnits;
    }

    public int getServiceLength() {
        return serviceLength;
    }
}
