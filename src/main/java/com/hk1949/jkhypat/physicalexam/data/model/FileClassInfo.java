package com.hk1949.jkhypat.physicalexam.data.model;

import java.io.Serializable;

/**
 * The class (kind) of a report file, shown as the group header of the report's item list.
 */
public class FileClassInfo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String fileClassName;
}
