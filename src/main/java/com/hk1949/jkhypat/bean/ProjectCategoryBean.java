package com.hk1949.jkhypat.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A top-level exam item category (two-character code) with its sub-categories.
 */
public class ProjectCategoryBean {

    public String physicalClassCode;
    public String physicalClassName;
    public List<ProjectInfoBean> infoLists = new ArrayList<ProjectInfoBean>();

    /** A sub-category: its code starts with the parent's code. */
    public static class ProjectInfoBean {
        public String physicalClassCode;
        public String physicalClassName;
    }
}
