/*
 * Builds BMI query and batch-save requests, posts them asynchronously and turns each reply into a
 * listener call. Both methods follow the same path: serialize the parameters with dataParser, post
 * to a BMIUrl endpoint built from the token, then on transport success deserialize into a
 * GenericBusinessResponse and branch on success(). A server-side refusal becomes an exception
 * built by getErrorException from the server message, while transport errors are passed to the
 * listener as they are. Each method returns whatever postViaHttp returns.
 */
package com.hk1949.jkhypat.device.bmi.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.jkhypat.device.bmi.business.response.OnBMISaveBatchedListener;
import com.hk1949.jkhypat.device.bmi.business.response.OnGetBMIListener;
import com.hk1949.jkhypat.device.bmi.data.model.BMI;
import com.hk1949.jkhypat.device.bmi.data.net.BMIUrl;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.global.data.model.Pager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BMIRequester extends BusinessRequester {
    /**
     * Asks for page 1 with a page size of Integer.MAX_VALUE so all matching records come back in
     * one page, filtered by person and startModifyTime.
     */
    public String queryBMI(String token, String personIdNo, long startModifyTime, final OnGetBMIListener onGetBMIListener) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("personIdNo", personIdNo);
        maps.put("startModifyTime", startModifyTime);
        maps.put("pageNo", 1);
        maps.put("pageCount", Integer.MAX_VALUE);
        String paramsStr = dataParser.toDataStr(maps);
        return asyncBusinessRequester.postViaHttp(BMIUrl.query(token), paramsStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                dataParser.asyncParseObject(response, new GenericTypeWrapper<GenericBusinessResponse<Pager<BMI>>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object o) {
                        GenericBusinessResponse<Pager<BMI>> res = (GenericBusinessResponse<Pager<BMI>>) o;
                        if (res.success()) {
                            // A null object list is replaced with an empty one, so onGetBMISuccess
                            // always receives a non-null list.
                            List<BMI> bmiList = res.getData().getObjectList();
                            if (bmiList == null) {
                                bmiList = new ArrayList<>();
                            }
                            onGetBMIListener.onGetBMISuccess(bmiList);
                        } else {
                            onGetBMIListener.onGetBMIFail(getErrorException(res.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetBMIListener.onGetBMIFail(error);
            }
        });
    }

    public String saveBatched(String token, List<BMI> notSyncDatas, final OnBMISaveBatchedListener onBMISaveBatchedListener) {
        // The whole list is serialized as the request body, even when it is empty.
        String paramsStr = dataParser.toDataStr(notSyncDatas);
        return asyncBusinessRequester.postViaHttp(BMIUrl.saveBatched(token), paramsStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                dataParser.asyncParseObject(response, new GenericTypeWrapper<GenericBusinessResponse<List<BMI>>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object o) {
                        GenericBusinessResponse<List<BMI>> res = (GenericBusinessResponse<List<BMI>>) o;
                        if (res.success()) {
                            // Defaulted to an empty list as in queryBMI, so
                            // onBMISaveBatchedSuccess never receives null.
                            List<BMI> bmiList = res.getData();
                            if (bmiList == null) {
                                bmiList = new ArrayList<>();
                            }
                            onBMISaveBatchedListener.onBMISaveBatchedSuccess(bmiList);
                        } else {
                            onBMISaveBatchedListener.onBMISaveBatchedFail(getErrorException(res.getMessage()));
                        }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception error) {
                onBMISaveBatchedListener.onBMISaveBatchedFail(error);
            }
        });
    }
}
