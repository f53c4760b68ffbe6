/*
 * Plain bean for one exam-item sub-category of the kind a category's childList holds. It keeps a
 * code, a name and a picture path with getters and setters and nothing else.
 */
package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

/**
 * A sub-class of exam items (its code starts with its category's two-character code).
 */
public class ExamProjectChild extends DataModel {
    private String classCode;
    private String className;
    /**
     * Kept exactly as set; nothing here checks it, adds a prefix or resolves it.
     */
    private String picPath;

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

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }
}
