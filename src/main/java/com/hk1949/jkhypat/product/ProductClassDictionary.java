/*
 * Loads the list of product classes from the server through one JsonRequestProxy that is set up in
 * the constructor. A caller sets the OnGetClass listener and then calls rqAll. Parsing happens in
 * onResult, not in onResponseSuccess: each array element of "data" becomes a ProductClassBean
 * through Gson, and the whole list goes to the listener at once.
 */
package com.hk1949.jkhypat.product;

import com.google.gson.Gson;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.ProductClassBean;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductClassDictionary {
    BaseActivity mContext;
    UserManager mUserManager;
    JsonRequestProxy rq_all;

    public ProductClassDictionary(BaseActivity context) {
        this.mContext = context;
        this.mUserManager = UserManager.getInstance(mContext);
        initRQs();
    }

    public void rqAll() {
        // Cancelling before posting drops a request that is still running, so repeated calls do
        // not queue up more results.
        rq_all.cancel();
        rq_all.post();
    }

    /**
     * While this is null, the response is still checked for success but nothing is parsed or
     * delivered.
     */
    OnGetClass callBack;

    public void setOnGetClassListener(OnGetClass o) {
        callBack = o;
    }

    public interface OnGetClass {
        public void get(ArrayList<ProductClassBean> productClasses);
    }

    private void initRQs() {
        rq_all = new JsonRequestProxy(mContext, URL.getProductClass());
        rq_all.setCache(false);
        // The cache name and the seven-day lifetime (1000*60*60*24*7 = 604,800,000 ms, within int
        // range) apply only when caching is on, and setCache(false) turns it off here.
        rq_all.setCacheName("cache_product_class");
        rq_all.setCacheTime(1000 * 60 * 60 * 24 * 7);
        rq_all.setJsonResponseListener(new CommonJsonResponseListener(mContext) {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                super.onResponseError(erroMessage);
                // Only the error path hides the host activity's progress dialog.
                mContext.hideProgressDialog();
            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResult(String response) {
                super.onResult(response);
                JSONObject res = JsonUtil.getSuccess(mContext, response);
                if (res != null) {
                    try {
                        // A JSONException on any element throws away the whole list, so the
                        // listener is not called at all.
                        JSONArray data = res.getJSONArray("data");
                        if (callBack != null) {
                            ArrayList<ProductClassBean> datas = new ArrayList<ProductClassBean>();
                            datas.clear();
                            Gson gson = new Gson();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject productClassBean = data.getJSONObject(i);
                                datas.add(gson.fromJson(productClassBean.toString(), ProductClassBean.class));
                            }
                            callBack.get(datas);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
