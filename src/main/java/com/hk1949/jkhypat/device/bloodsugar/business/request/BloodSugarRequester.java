/*
 * Sends blood-sugar records to the server and returns results through listener callbacks. Each
 * public method serializes its parameters with the inherited dataParser and posts them through
 * asyncBusinessRequester. On a business-level success, the response body is parsed asynchronously
 * into a GenericBusinessResponse, and the parsed result decides between the listener's success and
 * fail methods. queryBloodSugarMeasure reads records as one Pager page, while saveBatched uploads
 * a list and receives a plain list back. Errors reach the listener either as the transport's
 * exception or as one built from the server message by getErrorException.
 */
package com.hk1949.jkhypat.device.bloodsugar.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.jkhypat.device.bloodsugar.business.response.OnBloodSugarSaveBatchedListener;
import com.hk1949.jkhypat.device.bloodsugar.business.response.OnGetBloodSugarMeasureListener;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.jkhypat.device.bloodsugar.data.net.BloodSugarUrl;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.global.data.model.Pager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("rawtypes")
public class BloodSugarRequester extends BusinessRequester {

    /**
     * Results arrive only through the listener's success or fail method; the returned string comes
     * straight from postViaHttp.
     */
    public String queryBloodSugarMeasure(String token, String personIdNo, long startModifyTime, final OnGetBloodSugarMeasureListener onGetBloodSugarMeasureListener) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("personIdNo", personIdNo);
        maps.put("startModifyTime", startModifyTime);
        // Page 1 with Integer.MAX_VALUE as the page size asks for every matching record in a
        // single page, so no further page requests are made here.
        maps.put("pageNo", 1);
        maps.put("pageCount", Integer.MAX_VALUE);
        String paramsStr = dataParser.toDataStr(maps);
        return asyncBusinessRequester.postViaHttp(BloodSugarUrl.query(token), paramsStr,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        // The anonymous GenericTypeWrapper subclass keeps the full nested generic
                        // type at runtime, which erasure would drop from a plain class literal.
                        dataParser.asyncParseObject(response,
                                new GenericTypeWrapper<GenericBusinessResponse<Pager<BloodSugar>>>() {
                                }.getType(),
                                new OnAsyncDeserializeListener() {
                                    @Override
                                    public void onAsyncDeserializeSuccess(Object o) {
                                        //noinspection unchecked
                                        GenericBusinessResponse<Pager<BloodSugar>> res = (GenericBusinessResponse<Pager<BloodSugar>>) o;
                                        // A response that parsed but reports failure becomes an
                                        // exception carrying the server's message.
                                        if (res.success()) {
                                            List<BloodSugar> bloodSugarList = res.getData().getObjectList();
                                            // A successful page with no list is reported as an
                                            // empty list, so the listener's @NonNull argument
                                            // holds.
                                            if (bloodSugarList == null) {
                                                bloodSugarList = new ArrayList<>();
                                            }
                                            onGetBloodSugarMeasureListener.onGetBloodSugarMeasureSuccess(bloodSugarList);
                                        } else {
                                            onGetBloodSugarMeasureListener.onGetBloodSugarMeasureFail(getErrorException(res.getMessage()));
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        // Failures that happen before parsing are forwarded to the listener
                        // unchanged.
                        onGetBloodSugarMeasureListener.onGetBloodSugarMeasureFail(error);
                    }
                });
    }

    /**
     * Uploads notSyncDatas as one serialized list; the reply's data is a plain list of BloodSugar,
     * not wrapped in a Pager.
     */
    public String saveBatched(String token, List<BloodSugar> notSyncDatas, final OnBloodSugarSaveBatchedListener onBloodSugarSaveBatchedListener) {
        String paramsStr = dataParser.toDataStr(notSyncDatas);
        return asyncBusinessRequester.postViaHttp(BloodSugarUrl.saveBatched(token), paramsStr,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        dataParser.asyncParseObject(response,
                                new GenericTypeWrapper<GenericBusinessResponse<List<BloodSugar>>>() {
                                }.getType(),
                                new OnAsyncDeserializeListener() {
                                    @Override
                                    public void onAsyncDeserializeSuccess(Object o) {
                                        //noinspection unchecked
                                        GenericBusinessResponse<List<BloodSugar>> res = (GenericBusinessResponse<List<BloodSugar>>) o;
                                        if (res.success()) {
                                            List<BloodSugar> bloodSugarList = res.getData();
                                            // Same guard as in the query: a null list becomes an
                                            // empty one before the success callback.
                                            if (bloodSugarList == null) {
                                                bloodSugarList = new ArrayList<>();
                                            }
                                            onBloodSugarSaveBatchedListener.onBloodSugarSaveBatchedSuccess(bloodSugarList);
                                        } else {
                                            onBloodSugarSaveBatchedListener.onBloodSugarSaveBatchedFail(getErrorException(res.getMessage()));
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onBloodSugarSaveBatchedListener.onBloodSugarSaveBatchedFail(error);
                    }
                });
    }
}
