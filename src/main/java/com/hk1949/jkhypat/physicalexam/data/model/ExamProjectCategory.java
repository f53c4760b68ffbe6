/*
 * Holds one exam-item category as a plain bean: a code, a display name and the ExamProjectChild
 * entries under it. Each field has a getter and a setter, and nothing here checks any of them.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;
import java.util.ArrayList;
import java.util.List;

/**
 * A top-level class of exam items (two-character code) with its sub-classes.
 */
public class ExamProjectCategory extends DataModel {
    private String classCode;
    private String className;
    /**
     * Starts as an empty list, so getChildList returns a usable list until setChildList is given
     * null. The getter returns this same list, so adding to it changes the category.
     */
    private List<ExamProjectChild> childList = new ArrayList<>();

    public String getClassCode() {
        return classCode;
    }

    public void setClassCode(String classCode) {
        this.classCode = classCode;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<ExamProjectChild> getChildList() {
        return childList;
    }

    public void setChildList(List<ExamProjectChild> childList) {
        this.childList = childList;
    }
}
