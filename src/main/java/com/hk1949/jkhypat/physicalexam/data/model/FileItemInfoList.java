package com.hk1949.jkhypat.physicalexam.data.model;

import java.io.Serializable;

/**
 * One exam item result of a report file: a quantitative value with unit and reference range
 * (reusltType true) or a qualitative text.
 */
public class FileItemInfoList implements Serializable {

    private static final long serialVersionUID = 1L;
    public String itemName;
    public String itemUnit;
    public boolean reusltType;
    public double quantityResult;
    public String qualitativeResult;
    public String referenceLower;
    public String referenceScope;
    public String resultPrompt;
}
