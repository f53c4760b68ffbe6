/*
 * Asks the server how many items are in the user's shopping cart, using SingleNetworkBusiness's
 * single default request. The URL carries the person id and the token, and the body is an empty
 * JSON object. Each response's integer count is posted on EventBus as UpdateHomeShoppingCart, and
 * then passed to the optional IProductCount listener.
 */
package com.hk1949.jkhypat.product;

import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.SingleNetworkBusiness;
import com.hk1949.jkhypat.event.UpdateHomeShoppingCart;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCount extends SingleNetworkBusiness {
    public ProductCount(BaseActivity activity) {
        super(activity);
    }

    @Override
    public JsonRequestProxy initDefaultRQ() {
        // The person id is turned into a string by appending ""; the id and the token are read
        // when this request is built.
        JsonRequestProxy request = new JsonRequestProxy(URL.getProductCartCount(mUserManager.getPersonId() + "", mUserManager.getToken()));
        request.setJsonResponseListener(new CommonJsonResponseListener2(mActivity, false) {

            @Override
            public void onResponse(JSONObject res) {
                try {
                    // If "data" is missing or is not an int, the exception is only logged, so no
                    // event is posted and the listener is not called.
                    int data = res.getInt("data");
                    UpdateHomeShoppingCart obj = new UpdateHomeShoppingCart();
                    obj.setCount(data);
                    // The event is posted before the listener runs, and also when no listener is
                    // set.
                    EventBus.getDefault().post(obj);
                    if (productCountListener != null) {
                        productCountListener.getCount(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return request;
    }

    IProductCount productCountListener;

    public void setProductCountListener(IProductCount listener) {
        this.productCountListener = listener;
    }

    public interface IProductCount {
        public void getCount(int count);
    }

    @Override
    public String getRequestParams() {
        // The request sends no parameters, only an empty JSON object.
        return "{}";
    }
}
