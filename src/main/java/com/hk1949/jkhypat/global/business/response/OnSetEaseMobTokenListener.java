/*
 * Callback for setting the EaseMob token: success, or the failure's exception.
 */
package com.hk1949.jkhypat.global.business.response;

public interface OnSetEaseMobTokenListener {
    void onSetEaseMobTokenSuccess();
    void onSetEaseMobTokenFail(Exception exception);
}
