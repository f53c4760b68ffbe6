/*
 * Unit tests for the static BloodSugarDataParser helpers, which need no Android runner. The
 * meter's frames arrive as lowercase hex strings: a config frame, then fixed-width records run
 * together. getRawDatas splits the records using the config's count and offset, and parse decodes
 * one record, taking the config as well.
 */
package com.hk1949.jkhypat.device.bloodsugar.device;

import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugarData;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The glucose meter's frames: finish and ignore prefixes, the records put back in time order by
 * the config's offset, short configs and partial records, and the fields of one record.
 */
public class BloodSugarDataParserTest {

    // three records; unit flag 1; offset 1
    private static final String CONFIG = "0000000300000001000000" + "0001";
    /**
     * Each record is 12 hex characters, so A + B + C is exactly three records; B and C are also
     * decoded in the last test.
     */
    private static final String A = "19380f1e0064";
    private static final String B = "9937108a00b4";
    private static final String C = "1a4101c1007b";

    @Test
    public void framesAreToldApartByTheirPrefix() {
        assertTrue(BloodSugarDataParser.isFinish("f5a5"));
        assertTrue(BloodSugarDataParser.isIgnore("fa5a0102"));
        // Only a frame's leading bytes decide its kind, so the reversed pair is not a finish frame
        // and a plain record is not an ignore frame.
        assertFalse(BloodSugarDataParser.isFinish("a5f5"));
        assertFalse(BloodSugarDataParser.isIgnore(A));
    }

    @Test
    public void recordsAreRotatedByTheOffsetAndCappedByTheCount() {
        // With offset 1 the split starts at the second record and wraps round, giving B, C, then
        // A.
        assertEquals(Arrays.asList(B, C, A), BloodSugarDataParser.getRawDatas(CONFIG, A + B + C));
        // a trailing partial record is dropped, and the count caps the records taken
        String noOffset = "0000000300000000000000" + "0000";
        // The trailing four characters are shorter than one record, so only A and B come back.
        assertEquals(Arrays.asList(A, B), BloodSugarDataParser.getRawDatas(noOffset, A + B + "1a41"));
        assertEquals(Collections.singletonList(A),
                BloodSugarDataParser.getRawDatas("0000000100000000000000" + "0000", A + B));
    }

    @Test
    public void aShortConfigOrAnOffsetPastTheDataGivesNoShift() {
        // Eight characters are too short to hold the offset, so no records are returned at all.
        assertTrue(BloodSugarDataParser.getRawDatas("00000003", A + B + C).isEmpty());
        // Offset 9 lies beyond the three records, so they keep the order in which they were
        // received.
        List<String> unshifted = BloodSugarDataParser.getRawDatas("0000000300000000000000" + "0009", A + B + C);
        assertEquals(Arrays.asList(A, B, C), unshifted);
    }

    @Test
    public void aRecordGivesItsTimeModeAndValue() {
        BloodSugarData evening = BloodSugarDataParser.parse(CONFIG, B);
        assertEquals(2, evening.getMode());
        assertEquals(180, evening.getValue());
        Calendar at = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the expected time is exact to the
        // minute; the same cleared Calendar is reused for C, and set() overwrites every field that
        // differs.
        at.clear();
        at.set(2025, Calendar.MARCH, 16, 19, 10);
        assertEquals(at.getTimeInMillis(), evening.getMeasureDate());
        assertEquals(1, BloodSugarDataParser.getUnit(CONFIG));

        BloodSugarData morning = BloodSugarDataParser.parse(CONFIG, C);
        assertEquals(3, morning.getMode());
        assertEquals(123, morning.getValue());
        at.set(2026, Calendar.APRIL, 1, 1, 1);
        assertEquals(at.getTimeInMillis(), morning.getMeasureDate());
    }
}
