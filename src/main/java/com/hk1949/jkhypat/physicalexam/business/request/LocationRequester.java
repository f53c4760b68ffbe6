/*
 * Fetches the cities where physical-exam service is open. A map holding only the service flag is
 * serialized as the POST body; the successful reply is deserialized asynchronously into a generic
 * response holding a City list, and the listener receives either that list, never null, or an
 * exception.
 */
package com.hk1949.jkhypat.physicalexam.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetCitiesListener;
import com.hk1949.jkhypat.physicalexam.data.net.LocationUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询地址
 */
public class LocationRequester extends BusinessRequester {
    /**
     * 查询开放体检服务的城市
     *
     * @param onGetCitiesListener 查询城市监听接口
     */
    public String searchPhysicalCity(final OnGetCitiesListener onGetCitiesListener) {

        // The body carries only this flag; no token is sent for this query.
        Map<String, Object> maps = new HashMap<>();
        // 开放体检服务标志
        maps.put("physicalServiceSign", true);

        String paramsStr = dataParser.toDataStr(maps);

        return asyncBusinessRequester.postViaHttp(LocationUrl.searchCity(),
                paramsStr,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String responseStr) {

                        // Parsing is handed to asyncParseObject, so the listener is called from
                        // its callback rather than from onBusinessSuccess itself. The anonymous
                        // GenericTypeWrapper subclass records the nested type
                        // GenericBusinessResponse<List<City>> in its superclass signature, which
                        // erasure would otherwise lose.
                        dataParser.asyncParseObject(
                                responseStr,
                                new GenericTypeWrapper<GenericBusinessResponse<List<City>>>() {}.getType(),
                                new OnAsyncDeserializeListener() {
                                    @Override
                                    public void onAsyncDeserializeSuccess(Object obj) {
                                        // The unchecked cast matches the type that was passed to
                                        // asyncParseObject.
                                        GenericBusinessResponse<List<City>> res = (GenericBusinessResponse<List<City>>) obj;
                                        if (res.success()) {
                                            // A successful reply with no data is reported as an
                                            // empty list, so callers need not null-check.
                                            List<City> list = res.getData() == null ? new ArrayList<City>() : res.getData();
                                            onGetCitiesListener.onGetCitiesSuccess(list);
                                        } else {
                                            onGetCitiesListener.onGetCitiesFail(
                                                    getErrorException(res.getMessage()));
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetCitiesListener.onGetCitiesFail(e);
                    }
                });
    }

}
