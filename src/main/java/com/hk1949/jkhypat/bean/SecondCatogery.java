/*
 * Links a second-level class to its third-level ones through childs, which starts empty rather
 * than null and is filled by direct access.
 */
package com.hk1949.jkhypat.bean;

import java.util.ArrayList;

/**
 * 药品二级分类（codeLevel 2）及其下的三级分类。
 */
public class SecondCatogery {
    public String classCode;
    public String className;
    public ArrayList<ThirdCatogery> childs = new ArrayList<ThirdCatogery>();

    /**
     * 药品三级分类（codeLevel 3）。
     */
    public static class ThirdCatogery {
        public String classCode;
        public String className;
    }
}
