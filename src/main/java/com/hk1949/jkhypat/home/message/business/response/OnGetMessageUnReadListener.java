/*
 * Receives whether new messages exist, or the failure cause.
 */
package com.hk1949.jkhypat.home.message.business.response;

public interface OnGetMessageUnReadListener {
	void onGetMessageUnReadSuccess(boolean hasNewMessage);
	void onGetMessageUnReadFail(Exception e);
}
