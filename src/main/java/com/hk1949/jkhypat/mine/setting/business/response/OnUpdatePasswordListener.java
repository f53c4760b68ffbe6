/*
 * Callback pair that receives the result of a password update request.
 */
package com.hk1949.jkhypat.mine.setting.business.response;

public interface OnUpdatePasswordListener {
    void onUpdatePasswordSuccess();

    void onUpdatePasswordFail(Exception e);
}
