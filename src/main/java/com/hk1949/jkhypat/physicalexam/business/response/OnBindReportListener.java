/*
 * Result of binding a report: success gets the family members as a Person list, failure gets the
 * exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.bean.Person;

import java.util.List;

public interface OnBindReportListener {
    void onBindReportSuccess(List<Person> familyMembers);

    void onBindReportFail(Exception e);
}
