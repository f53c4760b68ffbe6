package com.hk1949.jkhypat.global.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a paged query: the records of the page and the count of all records.
 */
public class Pager<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int totalRecord;
    private List<T> objectList;

    public int getTotalRecord() {
        return totalRecord;
    }

    public List<T> getObjectList() {
        return objectList;
    }
}
