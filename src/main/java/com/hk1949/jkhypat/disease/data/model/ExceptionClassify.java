/*
 * Read-only node of the exception-item category tree; childList holds the same type, so first- and
 * second-level categories share one class and one classCode field.
 */
package com.hk1949.jkhypat.disease.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * 异常项分类: 一级分类带二级分类 childList
 */
public class ExceptionClassify implements Serializable {

    private String classCode;
    private String className;
    private List<ExceptionClassify> childList;

    public String getClassCode() {
        return classCode;
    }

    public String getClassName() {
        return className;
    }

    public List<ExceptionClassify> getChildList() {
        return childList;
    }
}
