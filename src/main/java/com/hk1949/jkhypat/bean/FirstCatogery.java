/*
 * Two public fields, read and written directly, with no accessors.
 */
package com.hk1949.jkhypat.bean;

/**
 * 药品一级分类（codeLevel 1）。
 */
public class FirstCatogery {
    public String classCode;
    public String className;
}
