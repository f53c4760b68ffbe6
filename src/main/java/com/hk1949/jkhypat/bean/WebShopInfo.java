package com.hk1949.jkhypat.bean;

/**
 * What a web page hands to the app to pay for: the order id, the amount, the order type and the
 * JavaScript function to call back.
 */
public class WebShopInfo {
    private String oid;
    private double pay;
    private String type;
    private String fnName;

    public String getOid() {
        return oid;
    }

    public double getPay() {
        return pay;
    }

    public String getType() {
        return type;
    }

    public String getFnName() {
        return fnName;
    }
}
