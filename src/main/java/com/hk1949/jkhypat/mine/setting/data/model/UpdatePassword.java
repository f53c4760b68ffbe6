package com.hk1949.jkhypat.mine.setting.data.model;

/**
 * Body of the password request: the phone with the old password (change), or with the SMS code
 * that proves it (reset); the keys are the ones UpdatePasswordActivity and the register screen
 * post.
 */
public class UpdatePassword {

    private String mobilephone;
    private String code;
    private String oldPwd;
    private String newPwd;

    public String getMobilephone() {
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        this.mobilephone = mobilephone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getOldPwd() {
        return oldPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public String getNewPwd() {
        return newPwd;
    }

    public void setNewPwd(String newPwd) {
        this.newPwd = newPwd;
    }
}
