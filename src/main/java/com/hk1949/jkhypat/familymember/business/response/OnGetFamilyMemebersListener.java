/*
 * Receives the loaded member list, which FamilyMemberRequester never passes as null, or the
 * failure exception.
 */
package com.hk1949.jkhypat.familymember.business.response;

import com.hk1949.jkhypat.bean.Person;

import java.util.List;

public interface OnGetFamilyMemebersListener {

    void onGetFamilyMemebersSuccess(List<Person> familyMembers);

    void onGetFamilyMemebersFail(Exception error);
}
