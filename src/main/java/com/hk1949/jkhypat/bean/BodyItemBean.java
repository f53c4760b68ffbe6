/*
 * Holds one part dictionary entry read-only: the fields have getters but no setters, so no method
 * here fills them.
 */
package com.hk1949.jkhypat.bean;

/**
 * 部位字典中的一项: 编码, 名称, 图片和选中时的图片
 */
public class BodyItemBean {

    private String partCode;
    private String partName;
    private String partPic;
    private String partPicShadow;

    public String getPartCode() {
        return partCode;
    }

    public String getPartName() {
        return partName;
    }

    public String getPartPic() {
        return partPic;
    }

    public String getPartPicShadow() {
        return partPicShadow;
    }
}
