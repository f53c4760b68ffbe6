package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.bean.CatesExamBean;

/**
 * An exam item as the item lists show it (the fields of CatesExamBean), which also carries the
 * paging and search text of the item search.
 */
public class CatesExamCode extends CatesExamBean {
    private String searchName;
    private int pageNo;
    private int pageCount;

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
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
