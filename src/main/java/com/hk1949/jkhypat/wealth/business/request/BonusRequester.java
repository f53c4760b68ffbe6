/*
 * Fetches the bonuses a user may apply, either to a physical exam package or to a shop order's
 * products, by posting to ProductBonusUrl endpoints through asyncBusinessRequester. Each reply is
 * parsed as a BusinessResponse, and its data is parsed into a list. A success flag yields a list
 * that is empty rather than null; otherwise the server message is turned into an exception by
 * getErrorException. Transport failures reach the listener's fail callback unchanged. Both methods
 * return whatever postViaHttp returns.
 */
package com.hk1949.jkhypat.wealth.business.request;

import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.product.business.response.OnGetBonusBeanListener;
import com.hk1949.jkhypat.product.data.mode.BounsShopBean;
import com.hk1949.jkhypat.wealth.business.response.OnGetBonusListener;
import com.hk1949.jkhypat.wealth.data.model.Bonus;
import com.hk1949.jkhypat.wealth.data.net.ProductBonusUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queries the bonuses a user may use: on a physical exam package, or on the products of a shop
 * order. Each listener always gets a non-null list on success.
 */
public class BonusRequester extends BusinessRequester {

    /**
     * 体检套餐可用的红包
     */
    public String queryAvailableBonusOfPhysicalPackage(String token, int personIdNo, String physicalPackageCode, final OnGetBonusListener onGetBonusListener) {
        // The body is the person id and package code, serialised by dataParser; the token travels
        // in the URL, not the body.
        Map<String, Object> params = new HashMap<>();
        params.put("personIdNo", personIdNo);
        params.put("physicalPackageCode", physicalPackageCode);
        return asyncBusinessRequester.postViaHttp(ProductBonusUrl.queryBonus(token), dataParser.toDataStr(params), new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                // A false success flag is reported as onGetBonusFail, with the server message
                // wrapped by getErrorException.
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                if (result.success()) {
                    List<Bonus> bonusList = new ArrayList<>();
                    // parseList may give null for missing data, so its items are copied into a new
                    // list and the listener gets an empty list instead of null.
                    List<Bonus> bonuses = dataParser.parseList(result.getData(), Bonus.class);
                    if (bonuses != null) {
                        bonusList.addAll(bonuses);
                    }
                    onGetBonusListener.onGetBonusSuccess(bonusList);
                } else {
                    onGetBonusListener.onGetBonusFail(getErrorException(result.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                // Errors from the request layer are passed on as they are.
                onGetBonusListener.onGetBonusFail(error);
            }
        });
    }

    /**
     * 商城订单可用的红包; proList is the JSON array of the order's products.
     */
    public String queryAvailableBonusOfShop(String token, String proList, final OnGetBonusBeanListener onGetBonusBeanListener) {
        // proList is posted as the raw request body, so the caller must already have built it as a
        // JSON array.
        return asyncBusinessRequester.postViaHttp(ProductBonusUrl.queryShopBonus(token), proList, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                if (result.success()) {
                    List<BounsShopBean> bonusList = new ArrayList<>();
                    // This follows the same parse, copy and fail flow as the package query, but
                    // with BounsShopBean items.
                    List<BounsShopBean> bonuses = dataParser.parseList(result.getData(), BounsShopBean.class);
                    if (bonuses != null) {
                        bonusList.addAll(bonuses);
                    }
                    onGetBonusBeanListener.onGetBonusSuccess(bonusList);
                } else {
                    onGetBonusBeanListener.onGetBonusFail(getErrorException(result.getMessage()));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                // Request-layer errors reach the shop listener unchanged.
                onGetBonusBeanListener.onGetBonusFail(error);
            }
        });
    }
}
