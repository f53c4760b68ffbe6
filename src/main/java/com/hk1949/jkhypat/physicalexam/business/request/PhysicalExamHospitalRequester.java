/*
 * Queries hospitals that offer physical-exam service, optionally narrowed to one city. The request
 * map always carries the service flag and, when a City is given, its province and city codes; the
 * reply is deserialized asynchronously into a generic response holding a Hospital list, delivered
 * to the listener as a non-null list or as an exception.
 */
package com.hk1949.jkhypat.physicalexam.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.global.data.net.HospitalUrl;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetHospitalListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询体检机构
 */
public class PhysicalExamHospitalRequester extends BusinessRequester {


    /**
     * 获取可提供体检服务的医院
     */
    public String queryOpenedServiceHospital(final String token, City city, final OnGetHospitalListener onGetHospitalListener) {

        Map<String, Object> maps = new HashMap<>();

        // With a null city the location keys are left out entirely, so the request is filtered
        // only by the service flag rather than by an empty location.
        if (city != null) {
            maps.put("provinceCode", city.getProvince());
            maps.put("cityCode", city.getCityCode());
        }
        // 开放体检服务标志
        maps.put("physicalServiceSign", true);

        // The token is not put into this request; the URL and body carry only the filters.
        String requestParams = dataParser.toDataStr(maps);

        return asyncBusinessRequester.postViaHttp(HospitalUrl.getAllHospital(), requestParams,
                new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String responseStr) {

                        // Deserialization runs through asyncParseObject; the anonymous
                        // GenericTypeWrapper subclass keeps the full
                        // GenericBusinessResponse<List<Hospital>> type available to it despite
                        // erasure.
                        dataParser.asyncParseObject(
                                responseStr,
                                new GenericTypeWrapper<GenericBusinessResponse<List<Hospital>>>() {}.getType(),
                                new OnAsyncDeserializeListener() {
                                    @Override
                                    public void onAsyncDeserializeSuccess(Object obj) {
                                        GenericBusinessResponse<List<Hospital>> res = (GenericBusinessResponse<List<Hospital>>) obj;

                                        if (res.success()) {
                                            List<Hospital> hospitals = res.getData();
                                            // A successful reply without data becomes an empty
                                            // list, so an empty result and a missing one look the
                                            // same to the listener.
                                            if (hospitals == null) {
                                                hospitals = new ArrayList<>();
                                            }
                                            onGetHospitalListener.onGetHospitalSuccess(hospitals);
                                        } else {
                                            onGetHospitalListener.onGetHospitalFail(
                                                    getErrorException(res.getMessage()));
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onBusinessFail(Exception e) {
                        onGetHospitalListener.onGetHospitalFail(e);
                    }
                });
    }

}
