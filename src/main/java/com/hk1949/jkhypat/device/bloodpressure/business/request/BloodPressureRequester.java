/*
 * Sends blood pressure records to the server and fetches them from it over HTTP, then passes typed
 * results to callbacks. Each public method builds a JSON body with the inherited dataParser, posts
 * it through asyncBusinessRequester and returns the request code from that call. The answer is
 * handled in two steps: a transport callback, then an asynchronous parse into
 * GenericBusinessResponse. A transport error and a server-side failure both end in the listener's
 * fail method, and the success path never passes null to the listener.
 */
package com.hk1949.jkhypat.device.bloodpressure.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.jkhypat.device.bloodpressure.business.response.OnBloodPressureSaveBatchedListener;
import com.hk1949.jkhypat.device.bloodpressure.business.response.OnGetBloodPressureMeasureListener;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.jkhypat.device.bloodpressure.data.net.BloodPressureUrl;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.global.data.model.Pager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodPressureRequester extends BusinessRequester {

    /**
     * Fetches one person's records modified since startModifyTime. The listener gets the object
     * list inside the server's Pager, not the Pager itself.
     */
    public String queryBloodPressureMeasure(final String token, final String personIdNo, final long startModifyTime,
                                            final OnGetBloodPressureMeasureListener onGetBloodPressureMeasureListener) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("personIdNo", personIdNo);
        maps.put("startModifyTime", startModifyTime);
        maps.put("pageNo", 1);
        // Page 1 with a page size of Integer.MAX_VALUE asks the server for every matching record
        // in one page.
        maps.put("pageCount", Integer.MAX_VALUE);
        String paramsStr = dataParser.toDataStr(maps);
        String requestCode = asyncBusinessRequester.postViaHttp(BloodPressureUrl.query(token), paramsStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                // The anonymous GenericTypeWrapper subclass keeps the full generic type, so the
                // parser knows to build Pager<BloodPressure> data.
                dataParser.asyncParseObject(response, new GenericTypeWrapper<GenericBusinessResponse<Pager<BloodPressure>>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object o) {
                        // This cast holds only while the Type passed above matches this
                        // declaration, so change both together.
                        GenericBusinessResponse<Pager<BloodPressure>> res = (GenericBusinessResponse<Pager<BloodPressure>>) o;
                        if (res.success()) {
                            // A missing Pager or a missing list becomes an empty list, which keeps
                            // the listener's @NonNull contract.
                            List<BloodPressure> BloodPressureList = res.getData() == null ? null : res.getData().getObjectList();
                            if(BloodPressureList == null) BloodPressureList = new ArrayList<>();
                            onGetBloodPressureMeasureListener.onGetBloodPressureMeasureSuccess(BloodPressureList);
                        } else {
                            // getErrorException wraps the server's message, so callers see server
                            // rejections and transport errors through the same fail callback.
                            onGetBloodPressureMeasureListener.onGetBloodPressureMeasureFail(getErrorException(res.getMessage()));
                        }
                    }
                });


            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetBloodPressureMeasureListener.onGetBloodPressureMeasureFail(error);
            }
        });
        return requestCode;
    }

    /**
     * Uploads the given records as one JSON array and reports the list of records the server sends
     * back.
     */
    public String saveBatched(final String token, List<BloodPressure> notSyncDatas, final OnBloodPressureSaveBatchedListener onBloodPressureSaveBatchedListener) {
        String paramsStr = dataParser.toDataStr(notSyncDatas);
        String requestCode = asyncBusinessRequester.postViaHttp(BloodPressureUrl.saveBatched(token), paramsStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                // Here the response data is a plain list rather than a Pager, so this Type differs
                // from the query's.
                dataParser.asyncParseObject(response, new GenericTypeWrapper<GenericBusinessResponse<List<BloodPressure>>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(Object o) {
                        GenericBusinessResponse<List<BloodPressure>> res = (GenericBusinessResponse<List<BloodPressure>>) o;
                        if (res.success()) {
                            List<BloodPressure> BloodPressureList = res.getData();
                            // Null data becomes an empty list, as in the query path.
                            if(BloodPressureList == null) BloodPressureList = new ArrayList<>();
                            onBloodPressureSaveBatchedListener.onBloodPressureSaveBatchedSuccess(BloodPressureList);
                        } else {
                            onBloodPressureSaveBatchedListener.onBloodPressureSaveBatchedFail(getErrorException(res.getMessage()));
                        }
                    }
                });


            }

            @Override
            public void onBusinessFail(Exception error) {
                onBloodPressureSaveBatchedListener.onBloodPressureSaveBatchedFail(error);
            }
        });
        return requestCode;
    }
}
