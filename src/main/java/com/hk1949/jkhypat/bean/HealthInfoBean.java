/*
 * Holds one article's fields with uneven accessor coverage. contentIdNo and columnCode have only
 * setters, titlePic and title have both, and the rest have only getters.
 */
package com.hk1949.jkhypat.bean;

import java.io.Serializable;

/**
 * 健康资讯: one article of an information column, as the info lists read it from the server.
 */
public class HealthInfoBean implements Serializable {

    /**
     * The id is fixed, so a serialized article reads back after compatible changes.
     */
    private static final long serialVersionUID = 1L;

    public int contentIdNo;
    public String titlePic;
    private String columnCode;
    private String title;
    private String summary;
    /**
     * Boxed Long, so it can be null when no date came, unlike viewCount, which reads 0.
     */
    private Long publishDate;
    private String infoSource;
    /**
     * Kept as text; parse it before doing arithmetic.
     */
    private String attentionNumber;
    private int viewCount;

    public void setContentIdNo(int contentIdNo) {
        this.contentIdNo = contentIdNo;
    }

    public String getTitlePic() {
        return titlePic;
    }

    public void setTitlePic(String titlePic) {
        this.titlePic = titlePic;
    }

    public void setColumnCode(String columnCode) {
        this.columnCode = columnCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public Long getPublishDate() {
        return publishDate;
    }

    public String getInfoSource() {
        return infoSource;
    }

    public String getAttentionNumber() {
        return attentionNumber;
    }

    public int getViewCount() {
        return viewCount;
    }
}
