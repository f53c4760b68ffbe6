package com.hk1949.jkhypat.device.electrocardio.data;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The measurement's byte buffer: frames appended past its first capacity are all kept, and a
 * range is read with both ends included, as ECGBluetoothConnection cuts its 40000-byte pieces.
 */
public class EcgDataBufferTest {

    @Test
    public void keepsEveryFramePastItsCapacityAndCutsInclusiveRanges() {
        EcgDataBuffer buffer = new EcgDataBuffer(4);
        buffer.put(new byte[]{1, 2, 3});
        buffer.put(new byte[]{4, 5, 6, 7});
        assertEquals(7, buffer.size());
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7}, buffer.get());
        assertArrayEquals(new byte[]{3, 4, 5}, buffer.get(2, 4));
        assertEquals(0, new EcgDataBuffer(8).get().length);
    }

    @Test(expected = IndexOutOfBoundsException.class)
    public void aRangePastTheEndIsRefused() {
        EcgDataBuffer buffer = new EcgDataBuffer(8);
        buffer.put(new byte[]{1, 2});
        buffer.get(0, 2);
    }
}
