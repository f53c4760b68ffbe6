/*
 * Fetches the current user's cloud balance through SingleNetworkBusiness and passes the numeric
 * "data" field of the reply to a registered IGetCloudCount listener. initDefaultRQ builds the
 * request with the user's person id and token in the URL. Callers such as DoctorCloudFragment
 * register the listener before they trigger the request.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.SingleNetworkBusiness;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCloudBusiness extends SingleNetworkBusiness {
    public GetCloudBusiness(BaseActivity mActivity) {
        super(mActivity);
    }

    @Override
    public String getRequestParams() {
        // The request parameters are an empty JSON object.
        return "{}";
    }

    @Override
    public JsonRequestProxy initDefaultRQ() {
        JsonRequestProxy rqCloudNum = new JsonRequestProxy(URL.getCloudNumb(""
                + mUserManager.getPersonId(), mUserManager.getToken()));
        rqCloudNum
                .setJsonResponseListener(new CommonJsonResponseListener2(mActivity) {
                    @Override
                    public void onResponse(JSONObject res) {
                        // A null reply, a missing listener or a non-numeric "data" field each skip
                        // the callback, so on failure the listener is never called.
                        if (res != null) {
                            if (getCountListner != null) {
                                try {
                                    getCountListner.getCloudCount(res
                                            .getDouble("data"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                });
        return rqCloudNum;
    }

    public void setListener(IGetCloudCount listener) {
        this.getCountListner = listener;
    }

    /**
     * Package-private, so it can be set directly or through setListener; while it is null, replies
     * are dropped.
     */
    IGetCloudCount getCountListner;

    public interface IGetCloudCount {
        void getCloudCount(double count);
    }
}
