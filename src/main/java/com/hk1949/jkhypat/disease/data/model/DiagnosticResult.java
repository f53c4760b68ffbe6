/*
 * Read-only name and explanation of one possible disease; it is Serializable so it can travel
 * inside SiResult through an Intent.
 */
package com.hk1949.jkhypat.disease.data.model;

import java.io.Serializable;

/**
 * 问诊结论: 可能的疾病和说明
 */
public class DiagnosticResult implements Serializable {

    private String resultName;
    private String resultContent;

    public String getResultName() {
        return resultName;
    }

    public String getResultContent() {
        return resultContent;
    }
}
