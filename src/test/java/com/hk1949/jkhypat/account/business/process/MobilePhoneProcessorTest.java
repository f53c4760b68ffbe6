/*
 * Tests the phone check, which accepts exactly 11 digits starting with 1.
 */
package com.hk1949.jkhypat.account.business.process;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The phone check of the login, family member and booking screens: 11 digits starting with 1.
 */
public class MobilePhoneProcessorTest {

    @Test
    public void acceptsElevenDigitsStartingWithOneOnly() {
        assertTrue(MobilePhoneProcessor.isMobilePhone("13800000000"));
        // Each rejected input changes one thing from the valid number: the first digit, one digit
        // fewer, one digit more, a letter, a leading space that is not trimmed.
        assertFalse(MobilePhoneProcessor.isMobilePhone("23800000000"));
        assertFalse(MobilePhoneProcessor.isMobilePhone("1380000000"));
        assertFalse(MobilePhoneProcessor.isMobilePhone("138000000001"));
        assertFalse(MobilePhoneProcessor.isMobilePhone("1380000000a"));
        assertFalse(MobilePhoneProcessor.isMobilePhone(" 13800000000"));
    }
}
