/*
 * Base response listener that hides the activity's progress dialog when a request finishes; on an
 * error it also shows the message as a toast. Subclasses still supply onResponseSuccess and
 * onResponseLocal.
 */
package com.hk1949.request;

import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;

public abstract class CommonJsonResponseListener implements JsonRequestProxy.JsonResponseListener {
    private BaseActivity mActivity;

    public CommonJsonResponseListener(BaseActivity context) {
        mActivity = context;
    }

    @Override
    public void onResponseError(String erroMessage) {
        mActivity.hideProgressDialog();
        ToastFactory.showToast(mActivity, erroMessage, "网络异常");
    }

    @Override
    public void onResult(String response) {
        mActivity.hideProgressDialog();
    }
}
