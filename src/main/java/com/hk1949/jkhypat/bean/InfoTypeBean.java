package com.hk1949.jkhypat.bean;

/**
 * 资讯栏目: an information column, its code and its name.
 */
public class InfoTypeBean {
    public String columnCode;
    public String columnName;
}
