/*
 * Switches app-wide session state between logged out and logged in. logout clears the stored token
 * and user info, turns guide mode on and stops the IM service; it then cancels every request in
 * JsonRequestProxyHolder and empties the holder. loginFromNetwork stores the new token and main
 * person, resets the current user to null, starts the IM service and turns guide mode off.
 */
package com.hk1949.jkhypat.account.business.process;

import android.content.Context;
import android.util.Log;

import com.android.volley.toolbox.JsonRequest;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.business.request.GlobalConfigRequester;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.request.JsonRequestProxyHolder;

//注销登录
public class LogoutLoginProcessor {
    public static void logout(Context context) {
        GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();
        globalConfigRequester.setToken(context, null);
        AppConfig.setGuideMode(true);

        UserManager.getInstance().clearInfo();
        //停止通信服务
        IMFactoryProxy.getInstance().getIMProxy(context).stop();
        Log.e("O_O", "logout, cancel request number : " + JsonRequestProxyHolder.getInstance().getAll().size());

        //取消网络请求
        for (int i = 0; i < JsonRequestProxyHolder.getInstance().getAll().size(); i++) {
            if (JsonRequestProxyHolder.getInstance().getAll().get(i) != null) {
                ((JsonRequest) JsonRequestProxyHolder.getInstance().getAll().get(i)).cancel();
            }
        }
        JsonRequestProxyHolder.getInstance().getAll().clear();
    }

    public static void loginFromNetwork(Context context, String token, Person loginUser) {
        GlobalConfigRequester globalConfigRequester = new GlobalConfigRequester();
        globalConfigRequester.setToken(context, token);
        globalConfigRequester.setMainPerson(loginUser);

        UserManager.getInstance().setCurrentUser(null);

        //开启通信服务
        IMFactoryProxy.getInstance().getIMProxy(context).start();
        AppConfig.setGuideMode(false);
    }
}
