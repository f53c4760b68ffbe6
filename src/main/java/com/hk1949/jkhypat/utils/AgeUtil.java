package com.hk1949.jkhypat.utils;

import java.util.Calendar;

public class AgeUtil {

    /**
     * 周岁: whole years from the birth date (ms) to today; one less when this year's birthday is
     * still to come.
     */
    public static int getAge(long dateOfBirth) {
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(dateOfBirth);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int nowMonth = now.get(Calendar.MONTH);
        int birthMonth = birth.get(Calendar.MONTH);
        if (nowMonth < birthMonth
                || (nowMonth == birthMonth && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
