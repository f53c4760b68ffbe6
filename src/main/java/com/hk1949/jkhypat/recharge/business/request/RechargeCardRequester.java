/*
 * Sends recharge-card requests over HTTP POST and turns each reply into a listener callback. Each
 * public method serializes its input with dataParser and posts it to a RechargeCardUrl endpoint
 * through asyncBusinessRequester, along with an anonymous OnRequestBusinessListener. A reply
 * counts as success only when its "result" field equals "success". Otherwise its "message" field
 * is wrapped by getErrorException and sent to the fail callback. Transport-level failures arrive
 * in onBusinessFail and are forwarded unchanged.
 */
package com.hk1949.jkhypat.recharge.business.request;

import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.recharge.business.response.OnBindCardListener;
import com.hk1949.jkhypat.recharge.business.response.OnQueryRechargeCardListener;
import com.hk1949.jkhypat.recharge.data.model.RechargeCard;
import com.hk1949.jkhypat.recharge.data.net.RechargeCardUrl;

import java.util.HashMap;
import java.util.Map;

public class RechargeCardRequester extends BusinessRequester {

    /**
     * Posts the card as the query body and returns whatever postViaHttp returns for this request.
     * On success the reply's "data" field is parsed into a new RechargeCard, separate from the
     * argument.
     */
    public String queryCard(RechargeCard rechargeCard, final OnQueryRechargeCardListener onQueryRechargeCardListener) {
        String params = dataParser.toDataStr(rechargeCard);
        return asyncBusinessRequester.postViaHttp(RechargeCardUrl.queryCard(), params, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String jsonData) {
                // The literal is on the left, so a missing or null "result" takes the fail branch
                // instead of throwing.
                if ("success".equals(dataParser.getValue(jsonData, "result", String.class))) {
                    RechargeCard rechargeCard = dataParser.parseObject(dataParser.getValue(jsonData, "data", String.class), RechargeCard.class);
                    onQueryRechargeCardListener.onQuerySuccess(rechargeCard);
                } else {
                    onQueryRechargeCardListener.onQueryFail(getErrorException(dataParser.getValue(jsonData, "message", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception exception) {
                onQueryRechargeCardListener.onQueryFail(exception);
            }
        });
    }

    /**
     * Binds a card described by its fields; the token goes into the URL query, not the body.
     */
    public String bindCard(String token, RechargeCard rechargeCard, final OnBindCardListener onBindCardListener) {
        String params = dataParser.toDataStr(rechargeCard);
        return asyncBusinessRequester.postViaHttp(RechargeCardUrl.bindCard(token), params, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String jsonData) {
                if ("success".equals(dataParser.getValue(jsonData, "result", String.class))) {
                    onBindCardListener.onBindSuccess();
                } else {
                    onBindCardListener.onBindFail(getErrorException(dataParser.getValue(jsonData, "message", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception exception) {
                onBindCardListener.onBindFail(exception);
            }
        });
    }

    /**
     * Binds a card from a short URL alone, for example one from
     * RechargeCardValueGetter.getShortUrl. The body is a one-entry map {"shortURL": value}, and
     * the reply is handled the same way as in the other overload.
     */
    public String bindCard(String token, String shortURL, final OnBindCardListener onBindCardListener) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put("shortURL", shortURL);
        String params = dataParser.toDataStr(requestParams);
        return asyncBusinessRequester.postViaHttp(RechargeCardUrl.bindCard(token), params, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String jsonData) {
                if ("success".equals(dataParser.getValue(jsonData, "result", String.class))) {
                    onBindCardListener.onBindSuccess();
                } else {
                    onBindCardListener.onBindFail(getErrorException(dataParser.getValue(jsonData, "message", String.class)));
                }
            }

            @Override
            public void onBusinessFail(Exception exception) {
                onBindCardListener.onBindFail(exception);
            }
        });
    }
}
