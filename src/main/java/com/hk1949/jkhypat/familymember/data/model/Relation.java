package com.hk1949.jkhypat.familymember.data.model;

import java.io.Serializable;

/**
 * One entry of the "family_relation" dictionary: the text shown and the value sent.
 */
public class Relation implements Serializable {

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
