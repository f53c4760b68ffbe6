package com.hk1949.anycare.device.electrocardio.data;

import java.io.Serializable;
import java.util.List;

/**
 * Result of one native analysis (EcgJniNew.nativeAnalyse) of a 10000-sample piece: res holds the
 * 101 summary values the callers read (res[10] heart rate, res[11] PR, res[12] QRS width, res[13]
 * QT, res[8] ST height, res[15] count of R-R intervals and res[16..] the intervals in ms, res[100]
 * the condition bits), nodes one Node per detected beat.
 */
public class ECGJNIData implements Serializable {

    private int[] res;
    private List nodes;

    public int[] getRes() {
        return res;
    }

    public void setRes(int[] res) {
        this.res = res;
    }

    public List getNodes() {
        return nodes;
    }

    public void setNodes(List nodes) {
        this.nodes = nodes;
    }
}
