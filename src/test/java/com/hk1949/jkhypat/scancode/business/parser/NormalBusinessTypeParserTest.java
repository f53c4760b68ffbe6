/*
 * Calls the static parser and value getters directly on sample strings, with no Android runtime
 * involved.
 */
package com.hk1949.jkhypat.scancode.business.parser;

import com.hk1949.jkhypat.scancode.business.valuegetter.DoctorInfoValueGetter;
import com.hk1949.jkhypat.scancode.business.valuegetter.PatientInfoValueGetter;
import com.hk1949.jkhypat.scancode.business.valuegetter.RechargeCardValueGetter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The QR payloads the home tab's scan hands on: patient invite "p_ID", doctor card "d_ID", and a
 * card URL whose query is cut off.
 */
public class NormalBusinessTypeParserTest {

    @Test
    public void prefixPicksTheBusinessAndTheGettersTakeTheId() {
        assertTrue(NormalBusinessTypeParser.isPatientInfoBusiness("p_123"));
        // The prefixes exclude each other, so "p_" is not taken as a doctor payload.
        assertFalse(NormalBusinessTypeParser.isDoctorInfoBusiness("p_123"));
        assertTrue(NormalBusinessTypeParser.isDoctorInfoBusiness("d_42"));
        // The getters return whatever follows the two-character prefix.
        assertEquals("123", PatientInfoValueGetter.getPatientId("p_123"));
        assertEquals("42", DoctorInfoValueGetter.getDoctorId("d_42"));
    }

    @Test
    public void otherPayloadsAreNeitherPatientNorDoctor() {
        // The prefix check is case-sensitive, so "P_" is not a patient payload.
        assertFalse(NormalBusinessTypeParser.isPatientInfoBusiness("P_123"));
        assertFalse(NormalBusinessTypeParser.isDoctorInfoBusiness("http://x/activity?id=1"));
        // Everything from the "?" onward is dropped.
        assertEquals("http://x/card", RechargeCardValueGetter.getShortUrl("http://x/card?no=7"));
    }
}
