/*
 * Wraps three cloud-currency calls (reading the user's count, reading the unit price and buying)
 * as asynchronous POSTs through the inherited asyncBusinessRequester, each translating its
 * callback into a typed listener. Every method follows the same path: build a body (empty for the
 * two queries, a serialized CloudDetailBean for the purchase), post to a URL built with the token,
 * parse the reply into BusinessResponse, then call the listener's success method with the
 * extracted value or its fail method with an exception from getErrorException. Transport failures
 * skip parsing and go straight to the fail callback.
 */
package com.hk1949.jkhypat.physicalexam.business.request;

import com.hk1949.jkhypat.bean.CloudDetailBean;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.physicalexam.business.response.OnBuyCloudListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetCloudNumListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetCloudPriceListener;
import com.hk1949.jkhypat.url.URL;

/**
 * 彩云请求
 */
public class ColorfulCloudRequester extends BusinessRequester {

    /**
     * 获取彩云数目
     */
    public String queryCloudCount(final String token, String personId, final OnGetCloudNumListener onGetCloudNumListener) {

        // Both query endpoints carry their inputs in the URL, so the posted body is empty.
        String requestParams = "";

        // Returns whatever postViaHttp returns for this call; the actual result arrives later
        // through the listener.
        return asyncBusinessRequester.postViaHttp(URL.getCloudNumb(personId, token),
                requestParams,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String responseStr) {
                        BusinessResponse businessResponse = dataParser.parseObject(responseStr,
                                BusinessResponse.class);
                        if (businessResponse.success()) {
                            // On success the data field is read as the count itself and parsed
                            // with parseDouble, so a data value of "12" is delivered as 12.0.
                            onGetCloudNumListener.onGetCloudSuccess(Double.parseDouble(businessResponse.getData()));
                        } else {
                            // The error text is read from the top-level "message" key of the raw
                            // response rather than from the parsed BusinessResponse.
                            onGetCloudNumListener.onGetCloudFail(
                                    getErrorException(
                                            dataParser.getValue(responseStr,
                                                    "message",
                                                    String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetCloudNumListener.onGetCloudFail(e);
                    }
                });
    }


    /**
     * 查寻彩云价格
     */
    public String pricePerCloud(final String token, final OnGetCloudPriceListener onGetCloudPriceListener) {

        String requestParams = "";
        // Asking for exactly one unit makes the returned value the price of a single cloud.
        int virtualCurrence = 1; // 查寻彩云单价时传入的彩云数目

        return asyncBusinessRequester.postViaHttp(URL.queryCloudInfo(virtualCurrence, token),
                requestParams,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String responseStr) {
                        BusinessResponse businessResponse = dataParser.parseObject(responseStr,
                                BusinessResponse.class);
                        if (businessResponse.success()) {
                            // Here data is itself a serialized object, so the price is pulled out
                            // of it by key; a reply whose data holds virtualCurrencyValue 0.5
                            // reports 0.5 per cloud.
                            Double cloudPrice = dataParser.getValue(businessResponse.getData(),
                                    "virtualCurrencyValue", Double.class);
                            onGetCloudPriceListener.onGetCloudSuccess(cloudPrice);
                        } else {
                            onGetCloudPriceListener.onGetCloudFail(
                                    getErrorException(
                                            dataParser.getValue(responseStr,
                                                    "message",
                                                    String.class)));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetCloudPriceListener.onGetCloudFail(e);
                    }
                });
    }


    /**
     * 购买彩云
     */
    public String buyCloud(final String token, CloudDetailBean cloudDetailBean,
                           final OnBuyCloudListener onBuyCloudListener) {

        // The purchase details travel in the body while the token goes into the URL.
        String paramsStr = dataParser.toDataStr(cloudDetailBean);

        return asyncBusinessRequester.postViaHttp(URL.purchaseCloud(token),
                paramsStr,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String responseStr) {
                        BusinessResponse businessResponse = dataParser.parseObject(responseStr,
                                BusinessResponse.class);
                        if (businessResponse.success()) {
                            // The bean handed to the listener is a new one parsed from the reply's
                            // "data" string, not the one that was sent, so it carries what the
                            // server returned.
                            CloudDetailBean bean = dataParser.parseObject(
                                    dataParser.getValue(responseStr, "data", String.class)
                                    , CloudDetailBean.class);
                            onBuyCloudListener.onGetCloudSuccess(bean);
                        } else {
                            // Unlike the two queries, the failure message here comes from the
                            // parsed BusinessResponse.
                            onBuyCloudListener.onGetCloudFail(
                                    getErrorException(businessResponse.getMessage()));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onBuyCloudListener.onGetCloudFail(e);
                    }
                });
    }


}
