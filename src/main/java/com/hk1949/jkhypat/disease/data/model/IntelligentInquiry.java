/*
 * Read-only symptom id and name; Serializable, so it can be passed whole as an Intent extra.
 */
package com.hk1949.jkhypat.disease.data.model;

import java.io.Serializable;

/**
 * 可问诊的症状
 */
public class IntelligentInquiry implements Serializable {

    private int symptomId;
    private String symptomName;

    public int getSymptomId() {
        return symptomId;
    }

    public String getSymptomName() {
        return symptomName;
    }
}
