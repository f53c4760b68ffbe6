/*
 * Receives the outcome of deleting one message notice.
 */
package com.hk1949.jkhypat.home.message.business.response;

public interface OnDeleteMessageNoticeListener {
	void onDeleteMessageNoticeSuccess();
	void onDeleteMessageNoticeFail(Exception e);
}
