/*
 * Fetches physical-exam packages, either one by id or as paged search results, over the inherited
 * asyncBusinessRequester. getPackageById parses the reply on the callback's own path and reads
 * errors from the raw "message" field. The three list queries share one endpoint and differ only
 * in the request body they send. They hand the reply to dataParser.asyncParseObject, which
 * delivers a GenericBusinessResponse<Pager<PhysicalExamService>>. From that they report the total
 * record count plus the page's packages. Transport failures pass straight to the listener in every
 * method.
 */
package com.hk1949.jkhypat.physicalexam.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.jkhypat.bean.City;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.global.data.model.Pager;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetAllPackageListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetPackageListener;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalPackageQueryParam;
import com.hk1949.jkhypat.physicalexam.data.net.PhysicalPackageUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhysicalPackageRequester extends BusinessRequester {

    /**
     * token and serviceIdNo are both placed into the URL by PhysicalPackageUrl; the request body
     * is empty.
     */
    public String getPackageById(String token, String serviceIdNo, final OnGetPackageListener onGetPackageListener) {
        String params = "";
        return asyncBusinessRequester.postViaHttp(PhysicalPackageUrl.queryPhysicalPackageById(token, serviceIdNo), params, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {

                BusinessResponse result = dataParser.parseObject(response, BusinessResponse.class);
                if (result.success()) {
                    // A null parse result goes to the fail path with a fixed message rather than
                    // reaching the success callback.
                    PhysicalExamService phyExamService = dataParser.parseObject(result.getData(), PhysicalExamService.class);
                    if (phyExamService != null) {
                        // A missing group list is replaced with an empty ArrayList on the returned
                        // object itself, so listeners can iterate it without a null check.
                        if(phyExamService.getPhysicalPackageGroupList()==null){
                            phyExamService.setPhysicalPackageGroupList(new ArrayList<>());
                        }

                        onGetPackageListener.onGetPackageSuccess(phyExamService);
                    } else {
                        onGetPackageListener.onGetPackageFail(getErrorException("解析失败"));
                    }
                } else {
                    // Unlike PhysicalItemRequester, the error text here comes from the raw
                    // response's "message" field.
                    onGetPackageListener.onGetPackageFail(getErrorException(dataParser.getValue(response,
                            "message", String.class
                    )));
                }
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetPackageListener.onGetPackageFail(error);
            }
        });
    }

    /**
     * The body is built from the search name and paging fields of service; token is not put into
     * the URL or the body here.
     */
    public String queryAllPackage(String token, PhysicalExamService service, final OnGetAllPackageListener onGetAllPackageListener) {
        Map<String,String> maps = new HashMap<>();
        maps.put("search",service.getSearchName());
        // Paging numbers are stringified, e.g. page 1 with 10 per page is sent as "pageNo":"1",
        // "pageCount":"10".
        maps.put("pageNo",service.getPageNo()+"");
        maps.put("pageCount",service.getPageCount()+"");
        String paramsStr=dataParser.toDataStr(maps);
        return asyncBusinessRequester.postViaHttp(PhysicalPackageUrl.queryPhysicalPackage(), paramsStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {

                // The anonymous GenericTypeWrapper subclass keeps the full nested generic type
                // available at runtime, so the parser can build Pager<PhysicalExamService> rather
                // than raw maps. The result arrives in onAsyncDeserializeSuccess as an Object and
                // is cast back to that type.
                dataParser.asyncParseObject(response,
                        new GenericTypeWrapper<GenericBusinessResponse<Pager<PhysicalExamService>>>(){}.getType(),
                        new OnAsyncDeserializeListener() {
                            @Override
                            public void onAsyncDeserializeSuccess(Object o) {
                                GenericBusinessResponse<Pager<PhysicalExamService>> res = (
                                        GenericBusinessResponse<Pager<PhysicalExamService>>) o;

                                if (res.success()) {
                                    // The package list is read from the pager's objectList; a null
                                    // list becomes empty, while the total record count is passed
                                    // through as reported.
                                    List<PhysicalExamService> packages = res.getData().getObjectList();
                                    if (packages == null) {
                                        packages = new ArrayList<PhysicalExamService>();
                                    }
                                    onGetAllPackageListener.onGetAllPackageSuccess(
                                            res.getData().getTotalRecord(), packages
                                    );
                                } else {
                                    // The error text comes from the deserialized envelope's
                                    // getMessage() rather than from a raw field lookup.
                                    onGetAllPackageListener.onGetAllPackageFail(
                                            getErrorException(res.getMessage())
                                    );
                                }
                            }
                        });
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetAllPackageListener.onGetAllPackageFail(error);
            }
        });
    }

    /**
     * 查询选择的类型下套餐
     */
    public String querySelectTypePackage(String token, PhysicalPackageQueryParam type, final OnGetAllPackageListener onGetAllPackageListener) {
        // The whole query object is serialized as the body, so whichever fields it carries become
        // the filter; the endpoint and reply handling match queryAllPackage.
        String paramsStr=dataParser.toDataStr(type);


        return asyncBusinessRequester.postViaHttp(PhysicalPackageUrl.queryPhysicalPackage(), paramsStr, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String response) {
                dataParser.asyncParseObject(response,
                        new GenericTypeWrapper<GenericBusinessResponse<Pager<PhysicalExamService>>>(){}.getType(),
                        new OnAsyncDeserializeListener() {
                            @Override
                            public void onAsyncDeserializeSuccess(Object o) {
                                GenericBusinessResponse<Pager<PhysicalExamService>> res = (
                                        GenericBusinessResponse<Pager<PhysicalExamService>>) o;

                                if (res.success()) {
                                    List<PhysicalExamService> packages = res.getData().getObjectList();
                                    if (packages == null) {
                                        packages = new ArrayList<PhysicalExamService>();
                                    }
                                    onGetAllPackageListener.onGetAllPackageSuccess(
                                            res.getData().getTotalRecord(), packages
                                    );
                                } else {
                                    onGetAllPackageListener.onGetAllPackageFail(
                                            getErrorException(res.getMessage())
                                    );
                                }
                            }
                        });
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetAllPackageListener.onGetAllPackageFail(error);
            }
        });
    }

    /**
     * 查询青少年套餐
     */
    public String queryYoungPackage(String cityCode, int schoolIdNo,final OnGetAllPackageListener onGetAllPackageListener) {
        // Fixes the query to the first page with physicalType "05" and sends the city and school
        // as filters; no pageCount is sent.
        final City city = new City();
        city.setCityCode(cityCode);
        // Object values keep pageNo and schoolIdNo as JSON numbers rather than strings, and let
        // location nest as an object.
        Map<String,Object> map = new HashMap<>();
        map.put("pageNo",1);
        map.put("physicalType","05");
        // Only cityCode is set on the City, so location serializes as an object carrying just that
        // code, plus whatever defaults City holds.
        map.put("location",city);
        map.put("schoolIdNo",schoolIdNo);
        String paramsStr=dataParser.toDataStr(map);
        return asyncBusinessRequester.postViaHttp(PhysicalPackageUrl.queryPhysicalPackage(), paramsStr, new OnRequestBusinessListener() {

            @Override
            public void onBusinessSuccess(String response) {
                // Reply handling is the same as in the other list queries: async deserialization
                // into the paged envelope, with an empty list on null.
                dataParser.asyncParseObject(response,
                        new GenericTypeWrapper<GenericBusinessResponse<Pager<PhysicalExamService>>>(){}.getType(),
                        new OnAsyncDeserializeListener() {
                            @Override
                            public void onAsyncDeserializeSuccess(Object o) {
                                GenericBusinessResponse<Pager<PhysicalExamService>> res = (
                                        GenericBusinessResponse<Pager<PhysicalExamService>>) o;

                                if (res.success()) {
                                    List<PhysicalExamService> packages = res.getData().getObjectList();
                                    if (packages == null) {
                                        packages = new ArrayList<PhysicalExamService>();
                                    }
                                    onGetAllPackageListener.onGetAllPackageSuccess(
                                            res.getData().getTotalRecord(), packages
                                    );
                                } else {
                                    onGetAllPackageListener.onGetAllPackageFail(
                                            getErrorException(res.getMessage())
                                    );
                                }
                            }
                        });
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetAllPackageListener.onGetAllPackageFail(error);
            }

        });


    }


}
