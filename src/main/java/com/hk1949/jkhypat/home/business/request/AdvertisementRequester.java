/*
 * Fetches the advertisements shown at a given position in the app. Each public query picks a
 * location code and calls queryAdvertisement, which serializes the parameters with the inherited
 * dataParser, posts them through asyncBusinessRequester and returns whatever string that call
 * returns. The reply is read back through dataParser and reported to the listener either as a list
 * or as an exception.
 */
package com.hk1949.jkhypat.home.business.request;

import com.hk1949.jkhypat.bean.AdvertisementBean;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.home.business.response.OnGetAdvertisementListener;
import com.hk1949.jkhypat.url.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告请求器
 */
public class AdvertisementRequester extends BusinessRequester {

    public String queryHomeAdvertisement(final OnGetAdvertisementListener onGetAdvertisementListener) {
        return queryAdvertisement(1, onGetAdvertisementListener);
    }

    /**
     * 预选界面广告，注意：使用同一广告接口，但广告位置不同
     */
    public String queryPreSelectAdvertisement(final OnGetAdvertisementListener onGetAdvertisementListener) {
        return queryAdvertisement(3, onGetAdvertisementListener);
    }

    private String queryAdvertisement(int location, final OnGetAdvertisementListener onGetAdvertisementListener) {
        Map<String, Object> params = new HashMap<String, Object>();
        // Location is the only parameter that varies: 1 for the home screen and 3 for the
        // pre-select screen; currentStatus and adApp are the same for every query.
        params.put("adLocation", location);
        params.put("currentStatus", 1);
        params.put("adApp", 7);

        String paramsStr = dataParser.toDataStr(params);

        return asyncBusinessRequester.postViaHttpPermanent(URL.queryAdvertisement(),
                paramsStr,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String json) {
                        String result = dataParser.getValue(json, "result", String.class);
                        // Comparing from the literal means a missing "result" counts as a failure
                        // rather than throwing.
                        if ("success".equals(result)) {
                            String data = dataParser.getValue(json, "data", String.class);
                            List<AdvertisementBean> advertisementBeans = dataParser.parseList(data, AdvertisementBean.class);
                            // When parseList yields null, an empty list is passed instead, so the
                            // success callback never receives null.
                            if (advertisementBeans == null) {
                                advertisementBeans = new ArrayList<>();
                            }
                            onGetAdvertisementListener.onGetAdvertisementSuccess(advertisementBeans);
                        } else {
                            String message = dataParser.getValue(json, "message", String.class);
                            onGetAdvertisementListener.onGetAdvertisementFail(getErrorException(message));

                        }
                    }

                    @Override
                    public void onBusinessFail(Exception exception) {
                        // Failures reported by the requester itself reach the listener unchanged;
                        // only errors in the server's reply are wrapped by getErrorException.
                        onGetAdvertisementListener.onGetAdvertisementFail(exception);
                    }
                });
    }


}
