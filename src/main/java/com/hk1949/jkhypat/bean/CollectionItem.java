package com.hk1949.jkhypat.bean;

/**
 * One row of "my collections": the collected object's id, the collection record's id, the texts
 * and picture shown, and for doctors and products the full bean the detail screens take.
 */
public class CollectionItem {

    public int idNo;
    public int favoriteIdNo;
    public String title;
    public String content;
    public String imgURL;
    private Object tag;

    public int getIdNo() {
        return idNo;
    }

    public int getFavoriteIdNo() {
        return favoriteIdNo;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgURL() {
        return imgURL;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
