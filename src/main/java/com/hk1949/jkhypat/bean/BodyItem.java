package com.hk1949.jkhypat.bean;

/**
 * 智能诊断左侧的身体部位: 名称, 图标, 部位编码
 */
public class BodyItem {

    public String name;
    public int drawableResId;
    public String code;
}
