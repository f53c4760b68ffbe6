package com.hk1949.jkhypat.physicalexam.data.model;

import com.hk1949.jkhypat.global.data.model.DataModel;

/**
 * One line of the hospital detail page: an icon and its text (address, phone...).
 */
public class DetailHospialInfo extends DataModel {
    private int drawableId;
    private String hospitalContent;

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public String getHospitalContent() {
        return hospitalContent;
    }

    public void setHospitalContent(String hospitalContent) {
        this.hospitalContent = hospitalContent;
    }
}
