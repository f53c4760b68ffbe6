/*
 * Receives the parsed notice list, never null on success, or the failure cause.
 */
package com.hk1949.jkhypat.home.message.business.response;

import com.hk1949.jkhypat.home.message.data.model.MessageNotice;

import java.util.List;

public interface OnGetMessageNoticeListListener {
	void onGetMessageNoticeListSuccess(List<MessageNotice> messageNotices);
	void onGetMessageNoticeListFail(Exception e);
}
