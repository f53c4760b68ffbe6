/*
 * Builds the URL that fetches the physical items of one group under
 * /HealthManagerAPI/dicPhysicalItem/.
 */
package com.hk1949.jkhypat.physicalexam.data.net;

import com.hk1949.jkhypat.global.data.net.ServiceHost;

public class DictPhysicalItemUrl {

    private static final String API_NAME = "dicPhysicalItem";

    private static String getApiBaseUrl() {
        return ServiceHost.getApiHostAddress() +
                "/HealthManagerAPI/" + API_NAME + "/";
    }

    /**
     * The group id becomes a path segment before the token query, so group 7 gives
     * .../dicPhysicalItem/getByGroupId/7?token=...
     */
    public static String queryDicPhysicalItem(int groupIdNo, String token) {
        return getApiBaseUrl() + "getByGroupId/"+groupIdNo+"?token=" + token;
    }
}
