/*
 * Delivers one Person of a group on success, or the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.bean.Person;

public interface OnGetGroupPersonListener {
    void onGetGroupPersonSuccess(Person person);

    void onGetGroupPersonFail(Exception e);
}
