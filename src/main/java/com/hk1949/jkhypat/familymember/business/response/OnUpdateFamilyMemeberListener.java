/*
 * Receives the outcome of a member add or update: success, or the failure exception.
 */
package com.hk1949.jkhypat.familymember.business.response;

public interface OnUpdateFamilyMemeberListener {

    void onUpdateFamilyMemeberSuccess();

    void onUpdateFamilyMemeberFail(Exception error);
}
