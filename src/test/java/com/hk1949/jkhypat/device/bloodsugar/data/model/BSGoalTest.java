package com.hk1949.jkhypat.device.bloodsugar.data.model;

import com.hk1949.jkhypat.device.bmi.business.process.WeightGoal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/**
 * The rules the dashboards rest on: each meal period keeps its own blood-sugar goal (-1 is the
 * "all" page), an unset goal reads 0, the weight goal is one value; a reading's meal period label
 * and its part of the day.
 */
@RunWith(RobolectricTestRunner.class)
public class BSGoalTest {

    @Test
    public void eachMealPeriodKeepsItsOwnGoal() {
        BSGoal.setGoal(-1, 7.0f);
        BSGoal.setGoal(2, 9.5f);
        BSGoal.setGoal(2, 8.5f);
        assertEquals(7.0f, BSGoal.getGoal(-1), 0f);
        assertEquals(8.5f, BSGoal.getGoal(2), 0f);
        assertEquals(0f, BSGoal.getGoal(0), 0f);
        assertEquals(0f, WeightGoal.getGoal(), 0f);
        WeightGoal.setGoal(65.5f);
        assertEquals(65.5f, WeightGoal.getGoal(), 0f);
    }

    @Test
    public void aReadingIsLabelledByItsMealPeriodAndPartOfTheDay() {
        BloodSugar reading = new BloodSugar();
        String[] labels = {"空腹", "餐前", "餐后", "睡前", "其他", "其他"};
        int[] conditions = {0, 1, 2, 3, 4, -1};
        for (int i = 0; i < conditions.length; i++) {
            reading.setMeasureCondition(conditions[i]);
            assertEquals(labels[i], reading.getConditionDes());
        }
        int[] hours = {0, 12, 13, 17, 18, 23};
        int[] ranges = {1, 1, 2, 2, 3, 3};
        Calendar at = Calendar.getInstance();
        for (int i = 0; i < hours.length; i++) {
            at.set(Calendar.HOUR_OF_DAY, hours[i]);
            reading.setMeasureDatetime(at.getTimeInMillis());
            assertEquals(ranges[i], reading.getDayRangeByTime());
        }
    }
}
