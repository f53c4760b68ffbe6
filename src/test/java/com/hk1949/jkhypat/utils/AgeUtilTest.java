/*
 * Checks that AgeUtil.getAge counts a birth date thirty years back as 30, and the same date one
 * day later as 29, because that birthday is still to come.
 */
package com.hk1949.jkhypat.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class AgeUtilTest {

    @Test
    public void ageCountsOnlyBirthdaysAlreadyReached() {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -30);
        assertEquals(30, AgeUtil.getAge(birth.getTimeInMillis()));

        birth.add(Calendar.DATE, 1);
        assertEquals(29, AgeUtil.getAge(birth.getTimeInMillis()));
    }
}
