/*
 * Receives the outcome of a member delete: success, or failure with its exception.
 */
package com.hk1949.jkhypat.familymember.business.response;

public interface OnDeleteFamilyMemeberListener {

    void onDeleteFamilyMemeberSuccess();

    void onDeleteFamilyMemeberFail(Exception error);


}
