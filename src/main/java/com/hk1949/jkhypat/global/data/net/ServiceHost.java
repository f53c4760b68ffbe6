package com.hk1949.jkhypat.global.data.net;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseApplication;

/**
 * Address of the HealthManagerAPI host that every *Url class and url.URL build on. It comes from
 * a setting, never from a fixed address: the system property "api_host" when it is set, else the
 * string resource api_host_debug or api_host (res/values/server.xml), chosen by
 * BaseApplication.DEBUG. No trailing slash, so paths start with "/HealthManagerAPI/".
 */
public class ServiceHost {

    public static final String PROPERTY_API_HOST = "api_host";

    public static String getApiHostAddress() {
        String host = System.getProperty(PROPERTY_API_HOST);
        if (host != null && host.length() > 0) {
            return host;
        }
        return BaseApplication.getInstance().getString(BaseApplication.DEBUG ? R.string.api_host_debug : R.string.api_host);
    }
}
