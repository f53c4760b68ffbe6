package com.hk1949.jkhypat.im.easemob;

import com.hk1949.jkhypat.im.IDConvertor;

/**
 * Chat ids of the EaseMob service: a user is "person_" + his person id, a doctor "doctor_" + his
 * doctor id (HKEaseMobChatActivity tells single chats by that prefix), a group keeps the id the
 * server gave it, and customer service is the account "client01".
 */
public class EaseMobIDConvertor implements IDConvertor {

    static final String PERSON_PREFIX = "person_";
    static final String DOCTOR_PREFIX = "doctor_";
    static final String CUSTOMER_SERVICE_ID = "client01";

    @Override
    public String hkToIMofPerson(String id) {
        return PERSON_PREFIX + id;
    }

    @Override
    public String hkToIMofDoctor(String id) {
        return DOCTOR_PREFIX + id;
    }

    @Override
    public String hkToIMofGroup(String id) {
        return id;
    }

    /**
     * The person id, or null when the chat id is not a user's.
     */
    @Override
    public String imToHKofPerson(String id) {
        return id != null && id.startsWith(PERSON_PREFIX) ? id.substring(PERSON_PREFIX.length()) : null;
    }

    /**
     * The doctor id, or null when the chat id is not a doctor's.
     */
    @Override
    public String imToHKofDoctor(String id) {
        return id != null && id.startsWith(DOCTOR_PREFIX) ? id.substring(DOCTOR_PREFIX.length()) : null;
    }

    @Override
    public String getCustomerServiceId() {
        return CUSTOMER_SERVICE_ID;
    }
}
