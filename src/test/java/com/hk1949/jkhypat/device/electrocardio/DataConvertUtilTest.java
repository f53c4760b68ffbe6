package com.hk1949.jkhypat.device.electrocardio;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;

/**
 * The recorder's sample bytes become values two bytes at a time, low byte first, signed.
 */
public class DataConvertUtilTest {

    @Test
    public void pairsOfBytesBecomeSignedLittleEndianValues() {
        short[] values = new short[3];
        DataConvertUtil.bytesToShorts(new byte[]{0x74, 0x01, (byte) 0x8C, (byte) 0xFE, (byte) 0xFF, 0x7F, 0x55}, values);
        assertArrayEquals(new short[]{372, -372, Short.MAX_VALUE}, values);
    }
}
