/*
 * Callback pair reporting whether a verification step succeeded, or failed with an exception.
 */
package com.hk1949.jkhypat.account.business.response;

public interface OnVerifyListener {
    void onVerifySuccess();
    void onVerifyFail(Exception exception);
}
