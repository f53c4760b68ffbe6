package com.hk1949.jkhypat.account.data.model;

import java.io.Serializable;

/**
 * A phone number with the SMS code sent to it, and the kind of code asked for; the fields carry
 * the names the server reads ("getType", for example "6" for fetching exam reports).
 */
public class VerifyCode implements Serializable {

    private String mobilephone;
    private String verifyCode;
    private String getType;

    public VerifyCode() {
    }

    public VerifyCode(String mobilephone, String verifyCode, String type) {
        this.mobilephone = mobilephone;
        this.verifyCode = verifyCode;
        this.getType = type;
    }

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getType() {
        return getType;
    }

    public void setType(String type) {
        this.getType = type;
    }
}
