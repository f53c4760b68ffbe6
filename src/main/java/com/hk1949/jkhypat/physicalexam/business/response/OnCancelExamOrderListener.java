/*
 * Result of canceling an exam order: success without data, failure with the exception.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

public interface OnCancelExamOrderListener {
    void onCancelExamOrderSuccess();

    void onCancelExamOrderFail(Exception e);
}
