package com.hk1949.jkhypat.global.data.model;

import java.io.Serializable;

/**
 * One entry of a system dictionary: the text shown and the value sent.
 */
public class SysDict implements Serializable {

    private static final long serialVersionUID = 1L;

    private String label;
    private String value;
}
