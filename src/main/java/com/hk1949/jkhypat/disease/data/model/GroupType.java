/*
 * Inquiry audience with plain getters and setters and no logic; it is Serializable because
 * DiagnosisResultsActivity reads it from an Intent extra and passes the same object on to
 * InqueryDetailInfoActivity.
 */
package com.hk1949.jkhypat.disease.data.model;

import java.io.Serializable;

/**
 * 问诊人群: 类型(1 成人男性, 2 成人女性, 4 儿童), 名称, 详情界面的标题
 */
public class GroupType implements Serializable {

    private int typeId;
    private String typeName;
    private String detailName;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getDetailName() {
        return detailName;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }
}
