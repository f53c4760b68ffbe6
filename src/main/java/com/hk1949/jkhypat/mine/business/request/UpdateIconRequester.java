/*
 * Sends a person's new picture path to the person-info update endpoint and reports the result
 * through OnUpdatePersonIconListener. The two values go into a map, the inherited dataParser
 * serializes it, and the request is posted with the token carried in the URL. The reply arrives in
 * an anonymous callback that calls exactly one listener method.
 */
package com.hk1949.jkhypat.mine.business.request;

import com.hk1949.jkhypat.account.data.net.PersonUrl;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.mine.business.response.OnUpdatePersonIconListener;

import java.util.HashMap;
import java.util.Map;

public class UpdateIconRequester extends BusinessRequester {
    public String updatePersonIcon(String personIdNo, String picth, String tokenStr, final OnUpdatePersonIconListener onUpdatePersonIconListener) {
        // The server body receives the keys "personIdNo" and "picPath", and the picth argument is
        // sent under "picPath".
        Map<String, String> maps = new HashMap<>();
        maps.put("personIdNo", personIdNo);
        maps.put("picPath", picth);
        String strParams = dataParser.toDataStr(maps);

        return asyncBusinessRequester.postViaHttp(PersonUrl.updatePersonInfo(tokenStr), strParams,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String data) {
                        BusinessResponse result = dataParser.parseObject(data, BusinessResponse.class);
                        // A reply that reached the server but reports failure becomes an exception
                        // built from its "error" field, so the listener handles both kinds of
                        // failure through the same method.
                        if (result.success()) {
                            onUpdatePersonIconListener.onUpdatePersonIconSuccess();
                        } else {
                            onUpdatePersonIconListener.onUpdatePersonIconFail(getErrorException(dataParser.getValue(data, "error", String.class))
                            );
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onUpdatePersonIconListener.onUpdatePersonIconFail(error);
                    }
                }
        );
    }

}
