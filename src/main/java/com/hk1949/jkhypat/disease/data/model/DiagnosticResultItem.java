/*
 * Mutable row model that DiagnosisResultsActivity builds from a SiResult and hands to the result
 * adapter. resultItemName holds the row kind as a literal string ("贴士", "警示" or "诊断"), and the
 * activity compares it to choose between showing a dialog and opening a further inquiry page.
 */
package com.hk1949.jkhypat.disease.data.model;

import java.io.Serializable;

/**
 * 问诊中的一个选项: 贴士, 警示或可疑症状(诊断), 带标题和内容; 症状的编号用于进入下一级问诊
 */
public class DiagnosticResultItem implements Serializable {

    /**
     * Set only for 诊断 rows, to the related symptom's id; tip and warning rows keep the default 0.
     */
    private int resultItemId;
    private String resultItemName;
    private String resultTitle;
    private String resultItemContent;

    public int getResultItemId() {
        return resultItemId;
    }

    public void setResultItemId(int resultItemId) {
        this.resultItemId = resultItemId;
    }

    public String getResultItemName() {
        return resultItemName;
    }

    public void setResultItemName(String resultItemName) {
        this.resultItemName = resultItemName;
    }

    public String getResultTitle() {
        return resultTitle;
    }

    public void setResultTitle(String resultTitle) {
        this.resultTitle = resultTitle;
    }

    public String getResultItemContent() {
        return resultItemContent;
    }

    public void setResultItemContent(String resultItemContent) {
        this.resultItemContent = resultItemContent;
    }
}
