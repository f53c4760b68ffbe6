package com.hk1949.jkhypat.base;

import android.app.Application;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.hk1949.jkhypat.account.business.process.LogoutLoginProcessor;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.global.business.request.GlobalConfigRequester;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.OnIMListenerImpl;

/**
 * The application: holds the single Volley queue of the request proxies, the debug switch that the
 * login screens flip, and the forced logout used on an expired token, a missing main user and an
 * IM kick-off.
 */
public class BaseApplication extends Application {

    /**
     * Mirrors the persisted debug flag (GlobalConfigRequester.isDebugMode); read at launch.
     */
    public static boolean DEBUG = false;

    private static BaseApplication instance;

    private RequestQueue mRequestQueue;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DEBUG = new GlobalConfigRequester().isDebugMode(this);
        // IM events (kick-off, messages) reach the app through this listener; the IM itself is
        // started on login.
        IMFactoryProxy.getInstance().getIMProxy(this).setOnIMListener(new OnIMListenerImpl(this));
    }

    public synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    /**
     * Clears the token and the users, stops IM, cancels pending requests and opens the login screen.
     */
    public void logoutFromApp() {
        LogoutLoginProcessor.logout(this);
        Intent intent = new Intent(this, VerifyCodeLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
