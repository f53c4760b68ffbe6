/*
 * Wraps four message-notice endpoints as asynchronous GET calls, each built by MessageNoticeUrl
 * and sent through the inherited asyncBusinessRequester. In each callback the raw body is parsed
 * into a BusinessResponse with the inherited dataParser. When success() is true, the data field
 * becomes the typed result the matching listener expects. Otherwise the body's "error" field is
 * wrapped by getErrorException, and transport failures reach the listener's fail method unchanged.
 * Every callback path ends in a single success or fail call on the listener passed to that method.
 */
package com.hk1949.jkhypat.home.message.business.request;

import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.home.message.business.response.OnDeleteMessageNoticeListener;
import com.hk1949.jkhypat.home.message.business.response.OnGetMessageNoticeListListener;
import com.hk1949.jkhypat.home.message.business.response.OnGetMessageUnReadListener;
import com.hk1949.jkhypat.home.message.business.response.OnSetMessageNoticeReadListener;
import com.hk1949.jkhypat.home.message.data.model.MessageNotice;
import com.hk1949.jkhypat.home.message.data.net.MessageNoticeUrl;

import java.util.ArrayList;
import java.util.List;

public class MessageNoticeRequester extends BusinessRequester {

    /**
     * Holds no state of its own; asyncBusinessRequester, dataParser and getErrorException all come
     * from BusinessRequester.
     */
    public MessageNoticeRequester() {

    }

    /**
     * Requests every notice for the token and returns getViaHttp's result as is;
     * UserMessageNotifyActivity ignores that value.
     */
    public String queryDoctorMessageNoticeList(final String token,
                                                  final OnGetMessageNoticeListListener onGetMessageNoticeListListener) {
        return asyncBusinessRequester.getViaHttp(MessageNoticeUrl.queryAllMessageNotice(token), null,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                        if (result.success()) {
                            List<MessageNotice> messageNotices = dataParser.parseList(result.getData(), MessageNotice.class);
                            // A missing or unparsable data list is replaced by an empty one, so
                            // the listener can always iterate or addAll it.
                            if (messageNotices == null) {
                                messageNotices = new ArrayList<>();
                            }
                            onGetMessageNoticeListListener.onGetMessageNoticeListSuccess(messageNotices);
                        } else {
                            // The error text is read from the raw response string by key rather
                            // than from the parsed BusinessResponse.
                            onGetMessageNoticeListListener.onGetMessageNoticeListFail(getErrorException(dataParser.getValue(response, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onGetMessageNoticeListListener.onGetMessageNoticeListFail(error);
                    }
                });
    }


    /**
     * Deletes one notice by id; a successful reply carries no payload the listener needs, so only
     * the outcome is reported.
     */
    public String deleteMessageById(final int messageId, String token, final OnDeleteMessageNoticeListener onDeleteMessageNoticeListener) {
        return asyncBusinessRequester.getViaHttp(MessageNoticeUrl.deleteMessageNotice(messageId, token), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                if (result.success()) {
                    onDeleteMessageNoticeListener.onDeleteMessageNoticeSuccess();
                } else {
                    onDeleteMessageNoticeListener.onDeleteMessageNoticeFail(getErrorException(dataParser.getValue(response, "error", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onDeleteMessageNoticeListener.onDeleteMessageNoticeFail(error);
            }
        });
    }


    /**
     * Calls the queryMessageContent endpoint for the id and parses its data as one MessageNotice,
     * which is handed to the listener on success.
     */
    public String setMessageRead(final int messageId, String token, final OnSetMessageNoticeReadListener onSetMessageNoticeReadListener) {
        return asyncBusinessRequester.getViaHttp(MessageNoticeUrl.queryMessageContent(messageId, token), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                if (result.success()) {
                    MessageNotice messageNotice = dataParser.parseObject(result.getData(), MessageNotice.class);
                    onSetMessageNoticeReadListener.onSetMessageNoticeReadSuccess(messageNotice);
                } else {
                    onSetMessageNoticeReadListener.onSetMessageNoticeReadFail(getErrorException(dataParser.getValue(response, "error", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onSetMessageNoticeReadListener.onSetMessageNoticeReadFail(error);
            }
        });
    }

    /**
     * Asks whether the token's owner has new messages and reduces the answer to a boolean.
     */
    public String getDoctorUnReadMessage(final String token,
                                                  final OnGetMessageUnReadListener onGetMessageUnReadListener) {
        return asyncBusinessRequester.getViaHttp(MessageNoticeUrl.queryDoctorUnReadMessage(token), null,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                        if (result.success()) {

                            // Only data equal to the string "true" yields true; "false", null or
                            // any other value yields false.
                            onGetMessageUnReadListener.onGetMessageUnReadSuccess("true".equals(result.getData()));
                        } else {
                            onGetMessageUnReadListener.onGetMessageUnReadFail(getErrorException(dataParser.getValue(response, "error", String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onGetMessageUnReadListener.onGetMessageUnReadFail(error);
                    }
                });
    }
}
