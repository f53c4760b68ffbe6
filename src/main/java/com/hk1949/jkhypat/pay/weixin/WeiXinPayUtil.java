/*
 * Wraps the WeChat SDK: the constructor creates and registers an IWXAPI for WEIXIN_ID, and
 * sendPayRequest forwards a prepared PayReq unchanged.
 */
package com.hk1949.jkhypat.pay.weixin;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeiXinPayUtil {
    /**
     * Static and mutable, so a change affects only instances created afterwards.
     */
    public static String WEIXIN_ID = "YOUR_WEIXIN_APP_ID";

    Activity mActivity;

    private IWXAPI api;

    public WeiXinPayUtil(Activity context) {
        mActivity = context;
        api = WXAPIFactory.createWXAPI(getActivity(), WEIXIN_ID);
        api.registerApp(WEIXIN_ID);
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void sendPayRequest(PayReq req) {
        api.sendReq(req);
    }

}
