/*
 * Feeds hex frame strings and a short array to BloodPressureDataParser and checks the values it
 * pulls out. It covers the finish frame's systolic, diastolic and pulse, the live-pressure frame
 * and malformed frames. It also turns a stored record into a BloodPressure and checks its
 * measuring time.
 */
package com.hk1949.jkhypat.device.bloodpressure.device;

import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BloodPressureDataParserTest {

    @Test
    public void finishFrameGivesTheReadingInBcdWithPulseInHex() {
        // 0x55 | flag | 0x10 (hundreds of sbp | of dbp) | 0x20 | 0x80 | 0x48 = 72 beats
        String frame = "550010208048";
        assertTrue(BloodPressureDataParser.isFinish(frame));
        // Systolic 120 is hundreds digit 1 from the high nibble of 0x10 plus BCD 0x20. Diastolic
        // 80 is hundreds digit 0 from the low nibble plus BCD 0x80.
        assertEquals(120, BloodPressureDataParser.getHighValue(frame));
        assertEquals(80, BloodPressureDataParser.getLowValue(frame));
        // Pulse is read as plain hex, not BCD, so 0x48 gives 72 rather than 48.
        assertEquals(72, BloodPressureDataParser.getHeartRate(frame));
    }

    @Test
    public void currentPressureAndBadFrames() {
        assertEquals(123, BloodPressureDataParser.getBloodPressure("540123"));
        // A frame too short to hold the value gives 0 instead of throwing.
        assertEquals(0, BloodPressureDataParser.getBloodPressure("54"));
        // The hex digit "a" is not a BCD digit, so the value falls back to 0; the same rule turns
        // 0xa0 in the finish frame to 0.
        assertEquals(0, BloodPressureDataParser.getBloodPressure("5401a3"));
        assertEquals(0, BloodPressureDataParser.getHighValue("5500a0208048"));
        assertTrue(BloodPressureDataParser.isError("5602"));
        assertTrue(BloodPressureDataParser.isHighPressure((byte) 0x02));
    }

    @Test
    public void storedRecordGivesDateValuesAndPulse() {
        // March 2017, the 15th, 8:30 PM, 120/80, pulse 72
        short[] record = {0x23, 15, 0x88, 30, 0x10, 0x20, 0x80, 72};
        // Holding the bytes as shorts keeps values above 0x7F, such as 0x88, positive.
        BloodPressure bp = BloodPressureDataParser.getBloodPressureForAllDataFormat(record);
        assertEquals(120, bp.getSbp());
        assertEquals(80, bp.getDbp());
        assertEquals(72, bp.getPulseRate());
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(bp.getMeasureDatetime());
        assertEquals(2017, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(15, c.get(Calendar.DATE));
        assertEquals(20, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, c.get(Calendar.MINUTE));
        // The record carries no seconds, so the parsed time must fall exactly on the minute.
        assertEquals(0, c.get(Calendar.SECOND) * 1000 + c.get(Calendar.MILLISECOND));
    }
}
