/*
 * Result of a request returning one CloudDetailBean, or the exception that stopped it.
 */
package com.hk1949.jkhypat.physicalexam.business.response;

import com.hk1949.jkhypat.bean.CloudDetailBean;

public interface OnBuyCloudListener {
    void onGetCloudSuccess(CloudDetailBean cloudDetail);

    void onGetCloudFail(Exception e);
}
