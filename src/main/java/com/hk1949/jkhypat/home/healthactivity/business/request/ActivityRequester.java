/*
 * Fetches the health activity list over HTTP and turns the reply into callbacks on an
 * OnGetActivityListener. The raw response is parsed twice: once as a BusinessResponse to read the
 * success flag, then by field, taking "data" as a HealthActivity list or "message" as the error
 * text. Transport failures skip parsing and go straight to the listener's fail method.
 */
package com.hk1949.jkhypat.home.healthactivity.business.request;

import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.home.healthactivity.business.response.OnGetActivityListener;
import com.hk1949.jkhypat.home.healthactivity.data.model.HealthActivity;
import com.hk1949.jkhypat.home.healthactivity.data.net.ActivityUrl;

import java.util.ArrayList;
import java.util.List;

public class ActivityRequester extends BusinessRequester {
    /**
     * Returns whatever getViaHttp returns for this request; the URL carries the token unless guide
     * mode is on (see ActivityUrl).
     */
    public String queryActivityList(String token, final OnGetActivityListener onGetActivityListener) {
        return asyncBusinessRequester.getViaHttp(ActivityUrl.getActivityList(token), null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                if (result.success()) {
                    List<HealthActivity> activities = dataParser.parseList(
                            dataParser.getValue(response, "data", String.class),
                            HealthActivity.class);
                    // A missing or unparseable data field becomes an empty list, so the success
                    // callback never receives null.
                    if (activities == null) {
                        activities = new ArrayList<HealthActivity>();
                    }
                    onGetActivityListener.onGetActivitySuccess(activities);
                } else {
                    // A reply that reports failure is turned into an exception built from its
                    // "message" field.
                    onGetActivityListener.onGetActivityFail(
                            getErrorException(
                                    dataParser.getValue(response,
                                            "message",
                                            String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception e) {
                onGetActivityListener.onGetActivityFail(e);
            }
        });
    }
}
