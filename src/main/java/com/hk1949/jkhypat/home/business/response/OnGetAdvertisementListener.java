package com.hk1949.jkhypat.home.business.response;

import com.hk1949.jkhypat.bean.AdvertisementBean;

import java.util.List;

/**
 * 广告监听器
 */
public interface OnGetAdvertisementListener {

    /**
     * 获取广告 失败
     *
     * @param exception 异常
     */
    void onGetAdvertisementFail(Exception exception);

    /**
     * 获取广告成功
     */
    void onGetAdvertisementSuccess(List<AdvertisementBean> advertisementBeans);
}
