/*
 * Result of asking for a code: bare success, or failure with the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

public interface OnGetCodeListener {
    void onGetCodeSuccess();

    void onGetCodeFail(Exception e);
}
