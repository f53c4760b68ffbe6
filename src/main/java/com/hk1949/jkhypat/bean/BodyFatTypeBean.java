/*
 * Serializable holder pairing the name ivName with two int ids, drawableResId and
 * selectDrawableResId. The fields are public and also exposed through accessors, and an unset id
 * reads as 0.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

public class BodyFatTypeBean implements Serializable{

    public static final long serialVersionUID = 1L;
    public String ivName;
    public int drawableResId;
    public int selectDrawableResId;

    public int getDrawableResId() {
        return drawableResId;
    }

    public void setDrawableResId(int drawableResId) {
        this.drawableResId = drawableResId;
    }



    public String getIvName() {
        return ivName;
    }

    public void setIvName(String ivName) {
        this.ivName = ivName;
    }

    public int getSelectDrawableResId() {
        return selectDrawableResId;
    }

    public void setSelectDrawableResId(int selectDrawableResId) {
        this.selectDrawableResId = selectDrawableResId;
    }
}
