/*
 * Callback receiving a list of bonus records with their orders, or an exception.
 */
package com.hk1949.jkhypat.product.business.response;

import com.hk1949.jkhypat.product.data.mode.BounsShopBean;

import java.util.List;

public interface OnGetBonusBeanListener {

    void onGetBonusSuccess(List<BounsShopBean> bonusBeanList);
    void onGetBonusFail(Exception e);
}
