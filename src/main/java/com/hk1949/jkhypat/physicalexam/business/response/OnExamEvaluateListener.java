/*
 * Result of submitting an exam evaluation: plain success, or failure with the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

public interface OnExamEvaluateListener {
    void onExamEvaluateSuccess();

    void onExamEvaluateFail(Exception e);
}
