/*
 * Response listener that runs both network and cached bodies through JsonUtil.getSuccess. A
 * subclass's onResponse gets only the non-null JSONObject that comes back. The hideDialog flag,
 * true by default, controls whether results and errors hide the progress dialog, and whether
 * errors are shown as toasts.
 */
package com.hk1949.request;

import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.utils.JsonUtil;

import org.json.JSONObject;

public abstract class CommonJsonResponseListener2 implements JsonRequestProxy.JsonResponseListener {
    private BaseActivity mActivity;
    boolean hideDialog = true;

    public CommonJsonResponseListener2(BaseActivity context) {
        mActivity = context;
    }


    /**
     * Passing false leaves the progress dialog up and suppresses error toasts, for callers that
     * manage the dialog themselves.
     */
    public CommonJsonResponseListener2(BaseActivity context, boolean b) {
        mActivity = context;
        hideDialog = b;
    }

    @Override
    public void onResponseError(String erroMessage) {
        // With hideDialog false an error produces no visible feedback from this class.
        if (hideDialog) {
            mActivity.hideProgressDialog();
            ToastFactory.showToast(mActivity, erroMessage, "网络异常");
        }

    }

    @Override
    public void onResult(String response) {
        // JsonRequestProxy calls onResult after onResponseSuccess or onResponseLocal, so the
        // dialog is hidden only after onResponse has run.
        if (hideDialog)
            mActivity.hideProgressDialog();
    }

    @Override
    public void onResponseSuccess(String response) {
        // A null from getSuccess means the body was not accepted, and onResponse is not called.
        JSONObject res = JsonUtil.getSuccess(mActivity, response);
        if (res != null)
            onResponse(res);
    }

    @Override
    public void onResponseLocal(String response) {
        // Cached bodies go through the same check as network ones, so subclasses cannot tell the
        // two apart.
        JSONObject res = JsonUtil.getSuccess(mActivity, response);
        if (res != null)
            onResponse(res);
    }

    public abstract void onResponse(JSONObject res);
}
