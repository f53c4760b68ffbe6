package com.hk1949.jkhypat.wealth.business.response;

import com.hk1949.jkhypat.wealth.data.model.Bonus;

import java.util.List;

/**
 * Delivers the list of bonuses, or the failure exception.
 */
public interface OnGetBonusListener {

    void onGetBonusSuccess(List<Bonus> bonusList);

    void onGetBonusFail(Exception e);
}
