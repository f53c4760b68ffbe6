/*
 * Fetches one doctor record by id and reports it through an OnGetDoctorListener. The request posts
 * with no body to the URL from DoctorUrl, using the asyncBusinessRequester and dataParser fields
 * that come from BusinessRequester. On a business-level success the raw data string is parsed
 * asynchronously into a GenericBusinessResponse of DoctorBean. Its own success flag then picks the
 * listener callback, and a transport or business failure goes straight to onGetDoctorFail.
 */
package com.hk1949.jkhypat.doctor.business.request;

import com.hk1949.baselib.dataparse.json.GenericTypeWrapper;
import com.hk1949.baselib.dataparse.json.OnAsyncDeserializeListener;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.doctor.business.response.OnGetDoctorListener;
import com.hk1949.jkhypat.doctor.data.net.DoctorUrl;
import com.hk1949.jkhypat.global.business.request.impl.BusinessRequester;
import com.hk1949.jkhypat.global.business.request.impl.OnRequestBusinessListener;
import com.hk1949.jkhypat.global.data.model.GenericBusinessResponse;

public class DoctorRequester extends BusinessRequester {
    public String getDoctorById(String token,String doctorId,final OnGetDoctorListener onGetDoctorListener) {
        String url = DoctorUrl.getDoctorById(token,doctorId);
        // Returns whatever postViaHttp returns; the doctor itself arrives only later through the
        // listener.
        return asyncBusinessRequester.postViaHttp(url, null, new OnRequestBusinessListener() {
            @Override
            public void onBusinessSuccess(String data) {
                // The empty anonymous subclass `{}` lets getType report the full parameterised
                // type, so the parser can build a DoctorBean inside the response wrapper.
                dataParser.asyncParseObject(data, new GenericTypeWrapper<GenericBusinessResponse<DoctorBean>>() {
                }.getType(), new OnAsyncDeserializeListener() {
                    @Override
                    public void onAsyncDeserializeSuccess(final Object object) {
                            // Unchecked cast that relies on the parser producing the type
                            // requested above.
                            GenericBusinessResponse<DoctorBean> res = (GenericBusinessResponse<DoctorBean>) object;
                            if (res.success()) {
                                // getData may be null, which the listener interface marks as
                                // @Nullable.
                                onGetDoctorListener.onGetDoctorSuccess(res.getData());
                            } else {
                                // A response that parsed but reports failure has its message
                                // wrapped into an Exception, so callers handle both failure paths
                                // through one callback.
                                onGetDoctorListener.onGetDoctorFail(getErrorException(res.getMessage()));
                            }
                    }
                });
            }

            @Override
            public void onBusinessFail(Exception error) {
                onGetDoctorListener.onGetDoctorFail(error);
            }
        });
    }
}
