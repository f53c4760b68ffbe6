/*
 * Two-level category node: a name and code plus a list of child entries carrying the same two
 * fields.
 */
package com.hk1949.jkhypat.bean;

import java.util.ArrayList;

public class CategoryBean {
    public String healthTypeName;
    public String healthTypeCode;
    public ArrayList<ChildBean> childLists;

    public CategoryBean() {
        childLists = new ArrayList<ChildBean>();
    }

    public static class ChildBean{
        public String healthTypeName;
        public String healthTypeCode;

    }
}
