/*
 * Sends a password change to the server and reports the outcome through OnUpdatePasswordListener.
 * updataPassword serializes the UpdatePassword with dataParser and posts it asynchronously to the
 * token-specific URL, and the callback parses the reply as a BusinessResponse.
 */
package com.hk1949.jkhypat.mine.setting.business.request;

import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.mine.setting.business.response.OnUpdatePasswordListener;
import com.hk1949.jkhypat.mine.setting.data.model.UpdatePassword;
import com.hk1949.jkhypat.url.URL;

public class PasswordRequester extends BusinessRequester {
    public String updataPassword(String token, UpdatePassword updatePassword,
                                 final OnUpdatePasswordListener onUpdatePasswordListener) {
        String paramsStr = dataParser.toDataStr(updatePassword);
        return asyncBusinessRequester.postViaHttp(URL.updateUserPassword(token), paramsStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String responseStr) {
                BusinessResponse model = dataParser.parseObject(
                        responseStr, BusinessResponse.class);
                // Both kinds of failure end in onUpdatePasswordFail: a reply the server marks
                // unsuccessful is turned into an exception from its message, while a transport
                // failure passes its exception through unchanged.
                if (model.success()) {
                    onUpdatePasswordListener.onUpdatePasswordSuccess();
                } else {
                    onUpdatePasswordListener.onUpdatePasswordFail(
                            getErrorException(model.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onUpdatePasswordListener.onUpdatePasswordFail(e);
            }
        });
    }
}
