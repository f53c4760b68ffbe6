/*
 * Callbacks for a bind request: success carries nothing, failure carries an exception.
 */
package com.hk1949.jkhypat.recharge.business.response;

public interface OnBindCardListener {

    void onBindSuccess();

    void onBindFail(Exception exception);

}
