/*
 * Fetches the value of one cloud and reports it through IGetCloudPrice. It calls getPrice with the
 * numeric virtualCurrencyValue from the reply's data object, or calls failed when that value
 * cannot be read. It builds the same cloud-info query as DoctorCloudFragment's rq_query, but
 * handles the reply through a CommonJsonResponseListener2 that is passed false.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.SingleNetworkBusiness;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import java.math.BigDecimal;

import org.json.JSONObject;

public class GetCloudPriceBusiness extends SingleNetworkBusiness {

    private IGetCloudPrice getCloudPrice;

    public GetCloudPriceBusiness(BaseActivity mActivity) {
        super(mActivity);
    }

    @Override
    public String getRequestParams() {
        // Returns null as the request parameters, unlike the "{}" returned by GetCloudBusiness.
        return null;
    }

    @Override
    public JsonRequestProxy initDefaultRQ() {
        JsonRequestProxy rq_query = new JsonRequestProxy(URL.queryCloudInfo(1,
                mUserManager.getToken()));
        rq_query.setJsonResponseListener(new CommonJsonResponseListener2(
                getActivity(), false) {

            @Override
            public void onResponse(JSONObject jo) {
                // A null reply calls neither callback.
                if (jo != null) {
                    try {
                        JSONObject json = jo.getJSONObject("data");
                        if (json != null) {
                            // optDouble returns NaN rather than throwing when the key is missing
                            // or the value is not numeric.
                            double cloudPrice = json.optDouble("virtualCurrencyValue");
                            // Throws for NaN or infinite prices, which ends in failed()
                            BigDecimal bigDecimal = new BigDecimal(cloudPrice);
                            if (getCloudPrice != null) {
                                getCloudPrice.getPrice(cloudPrice);
                            }
                        } else {
                            if (getCloudPrice != null) {
                                getCloudPrice.failed();
                            }
                        }

                    } catch (Exception e) {
                        if (getCloudPrice != null) {
                            getCloudPrice.failed();
                        }
                        e.printStackTrace();
                    }
                }
            }

        });

        return rq_query;
    }

    /**
     * While no listener is set, both callbacks are skipped.
     */
    public void setGetCloudPriceListener(IGetCloudPrice listener) {
        getCloudPrice = listener;
    }

    public interface IGetCloudPrice {
        void getPrice(double cloudPrice);

        void failed();
    }

}
