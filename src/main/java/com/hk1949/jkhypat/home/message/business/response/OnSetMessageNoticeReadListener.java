/*
 * Receives the notice returned by the content request, or the failure cause.
 */
package com.hk1949.jkhypat.home.message.business.response;

import com.hk1949.jkhypat.home.message.data.model.MessageNotice;

public interface OnSetMessageNoticeReadListener {
	void onSetMessageNoticeReadSuccess(MessageNotice messageNotice);

	void onSetMessageNoticeReadFail(Exception e);
}
