/*
 * Callbacks for a card query: success delivers the parsed RechargeCard, failure an exception.
 */
package com.hk1949.jkhypat.recharge.business.response;

import com.hk1949.jkhypat.recharge.data.model.RechargeCard;

public interface OnQueryRechargeCardListener {

    void onQuerySuccess(RechargeCard rechargeCard);

    void onQueryFail(Exception exception);

}
