/*
 * Builds requests for person endpoints and turns their replies into listener callbacks. Each
 * method puts its arguments into a map, serialises it with the inherited dataParser, posts it
 * through asyncBusinessRequester and returns the string postViaHttp gives back. Transport failures
 * go straight to the listener's fail method. A reply whose BusinessResponse is not success becomes
 * an exception built from its message by getErrorException. Login replies are parsed in the
 * callback itself, while the doctor list is deserialised asynchronously into a paged generic
 * response and reaches the listener from a second callback.
 */
package com.hk1949.jkhypat.account.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.jkhypat.account.business.response.OnLoginListener;
import com.hk1949.jkhypat.account.data.net.PersonUrl;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.bean.Person;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.business.response.OnGetDoctorsListener;
import com.hk1949.jkhypat.global.data.model.BusinessResponse;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;
import com.hk1949.jkhypat.global.data.model.Pager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonRequester extends BusinessRequester {

    public String login(final String username, String password, final OnLoginListener onLoginListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilephone", username);
        params.put("password", password);
        String paramsStr = dataParser.toDataStr(params);
        return asyncBusinessRequester.postViaHttp(PersonUrl.login(),
                paramsStr, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        BusinessResponse res = dataParser.parseObject(response, BusinessResponse.class);
                        if (res.success()) {
                            // Password login passes null where loginByVerifyCode passes the
                            // reply's errorcode, so listeners must accept a null second argument.
                            onLoginListener.onLoginSuccess(dataParser.parseObject(res.getData(), Person.class), null, res.getToken());
                        } else {
                            onLoginListener.onLoginFail(getErrorException(res.getMessage()));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onLoginListener.onLoginFail(error);
                    }
                });
    }

    /**
     * Same response handling as login, but authenticates with a verification code in place of a
     * password, and passes the server's error code on (EDOC0024: a password is to be set first).
     */
    public String loginByVerifyCode(final String username, String verifyCode, final OnLoginListener onLoginListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilephone", username);
        params.put("code", verifyCode);
        params.put("sourceData", 7);
        String paramsStr = dataParser.toDataStr(params);
        return asyncBusinessRequester.postViaHttp(PersonUrl.loginByVerifyCode(),
                paramsStr, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        BusinessResponse res = dataParser.parseObject(response, BusinessResponse.class);
                        if (res.success()) {
                            onLoginListener.onLoginSuccess(dataParser.parseObject(res.getData(), Person.class),
                                    dataParser.getValue(response, "errorcode", String.class), res.getToken());
                        } else {
                            onLoginListener.onLoginFail(getErrorException(res.getMessage()));
                        }
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onLoginListener.onLoginFail(error);
                    }
                });
    }

    /**
     * Callers choose which doctor statuses to fetch; the token goes into the URL via
     * PersonUrl.getDoctors, while the ID number and statuses go in the body.
     */
    private String getDoctors(String token, String personIdNo, List<Integer> statusList, final OnGetDoctorsListener onGetDoctorsListener) {
        Map<String, Object> params = new HashMap<>();
        params.put("pageNo", 1);
        // Page 1 with Integer.MAX_VALUE as the page size asks for the whole list in one reply, so
        // no paging follows.
        params.put("pageCount", Integer.MAX_VALUE);
        params.put("personIdNo", personIdNo);
        params.put("statusList", statusList);
        String paramsStr = dataParser.toDataStr(params);
        return asyncBusinessRequester.postViaHttp(PersonUrl.getDoctors(token),
                paramsStr, new OnRequestBusinessListener() {
                    @Override
                    public void onBusinessSuccess(String response) {
                        // The anonymous GenericTypeWrapper subclass carries the nested generic
                        // type GenericBusinessResponse<Pager<DoctorBean>> to the parser.
                        dataParser.asyncParseObject(response, new GenericTypeWrapper<GenericBusinessResponse<Pager<DoctorBean>>>() {
                        }.getType(), new OnAsyncDeserializeListener() {
                            @Override
                            public void onAsyncDeserializeSuccess(Object o) {
                                GenericBusinessResponse<Pager<DoctorBean>> res = (GenericBusinessResponse<Pager<DoctorBean>>) o;
                                if (res.success()) {
                                    List<DoctorBean> doctorBeanList = res.getData().getObjectList();
                                    // A missing object list becomes an empty list, so a successful
                                    // call always hands the listener a non-null list.
                                    if (doctorBeanList == null) {
                                        doctorBeanList = new ArrayList<>();
                                    }
                                    onGetDoctorsListener.onGetDoctorsSuccess(doctorBeanList);
                                } else {
                                    onGetDoctorsListener.onGetDoctorsFail(getErrorException(res.getMessage()));
                                }
                            }
                        });
                    }

                    @Override
                    public void onBusinessFail(Exception error) {
                        onGetDoctorsListener.onGetDoctorsFail(error);
                    }
                });
    }

    /**
     * 获取健康顾问列表
     *
     * @param token
     * @param personIdNo
     * @param onGetDoctorsListener
     * @return
     */
    public String getOutServiceDoctors(String token, String personIdNo, OnGetDoctorsListener onGetDoctorsListener) {
        List<Integer> status = new ArrayList<>();
        status.add(5);
        status.add(6);
        // The two status codes are fixed here; only the token and person ID vary per call.
        return getDoctors(token, personIdNo, status, onGetDoctorsListener);
    }
}
