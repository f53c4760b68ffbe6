package com.hk1949.jkhypat.bean;

import java.io.Serializable;

/**
 * One entry of a system dictionary (sysDict/query): the text shown and the value sent.
 */
public class DictionaryBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String label;
    private String value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
