/*
 * Implements the ID conversion contract without any mapping: every person, doctor and
 * customer-service lookup returns an empty string, and the group lookup returns null.
 */
package com.hk1949.jkhypat.im.mock;

import com.hk1949.jkhypat.im.IDConvertor;

public class MockIDConvertor implements IDConvertor {

    @Override
    public String imToHKofPerson(String imIDofPerson) {
        return "";
    }

    @Override
    public String imToHKofDoctor(String imIDofDoctor) {
        return "";
    }

    @Override
    public String hkToIMofPerson(String hkIDofPerson) {
        return "";
    }

    @Override
    public String hkToIMofDoctor(String hkIDofDoctor) {
        return "";
    }

    /**
     * Unlike the other lookups, this one returns null, so callers must handle null here.
     */
    @Override
    public String hkToIMofGroup(String hkIDofGroup) {
        return null;
    }

    @Override
    public String getCustomerServiceId() {
        return "";
    }
}
