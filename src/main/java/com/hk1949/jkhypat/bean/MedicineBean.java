/*
 * One node of a drug classification tree, linked to its parent through parentCode; it has public
 * fields and no accessors.
 */
package com.hk1949.jkhypat.bean;

public class MedicineBean {
    /**
     * 类id
     */
    public String classCode;
    /**
     * 类名
     */
    public String className;
    /**
     * 上级类id
     */
    public String parentCode;
    /**
     * 是否有子菜单
     */
    public boolean endSign;
    /**
     * 分类层级编码
     */
    public int codeLevel;
}
