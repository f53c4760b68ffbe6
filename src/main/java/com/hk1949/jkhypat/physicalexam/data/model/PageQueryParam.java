/*
 * Plain bean of three ints naming a person and a page of results, with getters and setters and no
 * limits on any value.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

/**
 * Paging parameters of a list query of one person's records.
 */
public class PageQueryParam extends DataModel {
    private int personIdNo;
    /**
     * pageNo and pageCount default to 0 and are not checked, so set both before sending a query.
     */
    private int pageNo;
    private int pageCount;

    public int getPersonIdNo() {
        return personIdNo;
    }

    public void setPersonIdNo(int personIdNo) {
        this.personIdNo = personIdNo;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
