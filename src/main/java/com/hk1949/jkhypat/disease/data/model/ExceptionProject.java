/*
 * Read-only exception item whose exceptionClass is a category code, the same kind of value that
 * queryExceptionList puts into its path.
 */
package com.hk1949.jkhypat.disease.data.model;

/**
 * 体检异常项: 编号(解读页面), 名称, 所属分类编码
 */
public class ExceptionProject {

    private int exceptionIdNo;
    private String exceptionName;
    private String exceptionClass;

    public int getExceptionIdNo() {
        return exceptionIdNo;
    }

    public String getExceptionName() {
        return exceptionName;
    }

    public String getExceptionClass() {
        return exceptionClass;
    }
}
