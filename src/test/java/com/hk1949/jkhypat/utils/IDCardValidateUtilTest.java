/*
 * IDCardValidate returns an empty string for a valid number and a non-empty reason otherwise. It
 * accepts an 18-character number whose check character is X in either case, as well as the
 * 15-digit form.
 */
package com.hk1949.jkhypat.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class IDCardValidateUtilTest {

    @Test
    public void validNumbersPass() {
        assertEquals("", IDCardValidateUtil.IDCardValidate("11010519491231002X"));
        assertEquals("", IDCardValidateUtil.IDCardValidate("11010519491231002x"));
        assertEquals("", IDCardValidateUtil.IDCardValidate("440524188001010014"));
        assertEquals("", IDCardValidateUtil.IDCardValidate("110105491231002"));
    }

    @Test
    public void malformedNumbersAreRefusedWithAReason() {
        String[] bad = {
                "1101051949123100",     // length
                "11010519491231A02X",   // letter inside
                "110105194902300021",   // 30 February
                "990105194912310021",   // no such province
                "110105194912310021",   // check digit should be X
                "110105491331002",      // 15 digits, month 13
        };
        for (String id : bad) {
            // Passing the number as the message names the entry that wrongly passed.
            assertFalse(id, IDCardValidateUtil.IDCardValidate(id).isEmpty());
        }
    }
}
