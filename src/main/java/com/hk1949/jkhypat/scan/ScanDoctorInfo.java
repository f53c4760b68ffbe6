/*
 * Fetches a doctor's details by id and opens DoctorDetailInfoActivity with them. The request is
 * built in initDefaultRQ from the stored doctorId and the user's token. Its listener either
 * converts the reply's "data" object into a DoctorBean and starts the detail screen, or shows a
 * toast when the reply or its data is missing.
 */
package com.hk1949.jkhypat.scan;

import android.content.Intent;

import com.google.gson.Gson;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.SingleNetworkBusiness;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.doctor.DoctorDetailInfoActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.request.CommonJsonResponseListener2;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONObject;

public class ScanDoctorInfo extends SingleNetworkBusiness {
    private String doctorId;

    public ScanDoctorInfo(BaseActivity activity, String doctorId) {
        super(activity);
        // doctorId is assigned before initRQS() so that any request built during that call already
        // sees the id.
        this.doctorId = doctorId;
        initRQS();
    }

    @Override
    public String getRequestParams() {
        // The id and token are passed to the URL builder, so the body is an empty JSON object.
        return "{}";
    }

    @Override
    public JsonRequestProxy initDefaultRQ() {
        JsonRequestProxy rqCheck = new JsonRequestProxy(URL.getDoctorDetailInfo(getDoctorId(), mUserManager.getToken()));
        rqCheck.setJsonResponseListener(new CommonJsonResponseListener2(getActivity()) {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    JSONObject data = response.optJSONObject("data");
                    if (data != null) {
                        Gson gson = new Gson();
                        DoctorBean doctorBean = gson.fromJson(data.toString(), DoctorBean.class);
                        Intent intent = new Intent(getActivity(), DoctorDetailInfoActivity.class);
                        // The bean travels as the "bean" extra, so DoctorBean must be a type an
                        // Intent can carry.
                        intent.putExtra("bean", doctorBean);
                        getActivity().startActivity(intent);
                    } else {
                        ToastFactory.showToast(getActivity(), "不存在该医生信息");

                    }
                } else {
                    ToastFactory.showToast(getActivity(), "解析错误");
                }
            }
        });

        return rqCheck;
    }

    private String getDoctorId() {
        return doctorId;
    }
}
