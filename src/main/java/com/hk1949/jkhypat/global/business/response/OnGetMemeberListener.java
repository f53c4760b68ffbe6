/*
 * Callback for a member list request: either the members or the failure's exception.
 */
package com.hk1949.jkhypat.global.business.response;

import com.hk1949.jkhypat.bean.Person;

import java.util.List;

public interface OnGetMemeberListener {
    void onGetMemeberSuccess(List<Person> members);
    void onGetMemeberFail(Exception exception);
}
