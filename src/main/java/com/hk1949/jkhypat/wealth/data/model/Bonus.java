package com.hk1949.jkhypat.wealth.data.model;

import com.hk1949.jkhypat.bean.CouponBean;

/**
 * A red packet / coupon of the user (productBonus/queryList): the coupon record of CouponBean
 * with the title shown on its card and the detail text, whose first line is the summary and
 * whose second line is the condition of use.
 */
public class Bonus extends CouponBean {
    private String bonusTitle;
    private String bonusDetail;

    public String getBonusTitle() {
        return bonusTitle;
    }

    public String getBonusDetail() {
        return bonusDetail;
    }
}
