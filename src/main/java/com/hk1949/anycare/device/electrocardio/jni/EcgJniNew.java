/*
 * Drives a native analysis library. start allocates the shared buffers and opens a native session,
 * analyse takes one channel from a fixed block of four-byte samples and hands it to nativeAnalyse,
 * and stop ends the session. analyse writes into buffers that only start creates, so start must
 * come first.
 */
package com.hk1949.anycare.device.electrocardio.jni;

import com.hk1949.anycare.device.electrocardio.data.ECGJNIData;
import com.hk1949.jkhypat.device.electrocardio.DataConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class EcgJniNew {

    private byte[] channelOrigin;
    private short[] shorts;
    private final static int onePeice = 4;
    private final static int pecieCount = 10000;

    static {
        System.loadLibrary("EcgJniNew");
    }

    public boolean start() {
        channelOrigin = new byte[pecieCount * 2]; //20000
        shorts = new short[channelOrigin.length / 2];//10000
        return nativeStart(2);
    }

    public ECGJNIData analyse(byte[] data) {

        // Only blocks of exactly 4 * 10000 = 40000 bytes are accepted.
        if (data.length != onePeice * pecieCount) {
            throw new IllegalArgumentException("analyse data length must be " + onePeice * pecieCount);
        }

        // keep the second 2-byte channel of every 4-byte sample
        for (int i = 0; i < pecieCount; i++) {
            // For example, sample 3 copies data[14..15] into channelOrigin[6..7].
            System.arraycopy(data, i * onePeice + 2, channelOrigin, i * onePeice / 2, 2);
        }

        DataConvertUtil.bytesToShorts(channelOrigin, shorts);
        ECGJNIData ecgjniData = new ECGJNIData();
        int[] res = new int[101];
        ecgjniData.setRes(res);
        List ecgNodes = new ArrayList();
        ecgjniData.setNodes(ecgNodes);
        ECGJNIData nativeJni = nativeAnalyse(shorts, 1);
        // A null native result falls back to the default built above, with a 101-slot res array
        // and an empty node list.
        ecgjniData = nativeJni == null ? ecgjniData : nativeJni;
        return ecgjniData;

    }

    public boolean stop() {
        return nativeStop();
    }

    private native boolean nativeStart(int channels);

    private native ECGJNIData nativeAnalyse(short[] data, int analyseAlgorithm);

    private native boolean nativeStop();
}
