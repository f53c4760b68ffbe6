/*
 * Checks the grade that judgeCondition gives a systolic and diastolic pair at the edges of each
 * band. Below 90 systolic or 60 diastolic is LOW, up to 140/90 is NORMAL, up to 160/100 is HIGH,
 * and anything above that is SUPER_HIGH.
 */
package com.hk1949.jkhypat.device.bloodpressure.business.process;

import org.junit.Test;

import static com.hk1949.jkhypat.device.bloodpressure.business.process.JudgeConditionProcessor.HIGH;
import static com.hk1949.jkhypat.device.bloodpressure.business.process.JudgeConditionProcessor.LOW;
import static com.hk1949.jkhypat.device.bloodpressure.business.process.JudgeConditionProcessor.NORMAL;
import static com.hk1949.jkhypat.device.bloodpressure.business.process.JudgeConditionProcessor.SUPER_HIGH;
import static com.hk1949.jkhypat.device.bloodpressure.business.process.JudgeConditionProcessor.judgeCondition;
import static org.junit.Assert.assertEquals;

public class JudgeConditionProcessorTest {

    @Test
    public void gradesAtTheBoundaries() {
        assertEquals(LOW, judgeCondition(89, 70));
        assertEquals(LOW, judgeCondition(120, 59));
        // A diastolic under 60 grades LOW even with a systolic of 180, so the low test wins over
        // the high ones.
        assertEquals(LOW, judgeCondition(180, 55));
        assertEquals(NORMAL, judgeCondition(90, 60));
        assertEquals(NORMAL, judgeCondition(140, 90));
        // Going one past either limit, systolic 141 or diastolic 91, is enough to leave NORMAL.
        assertEquals(HIGH, judgeCondition(141, 90));
        assertEquals(HIGH, judgeCondition(140, 91));
        assertEquals(HIGH, judgeCondition(160, 100));
        // Either value going one past the HIGH limits, 161 or 101, gives SUPER_HIGH.
        assertEquals(SUPER_HIGH, judgeCondition(161, 80));
        assertEquals(SUPER_HIGH, judgeCondition(150, 101));
    }
}
