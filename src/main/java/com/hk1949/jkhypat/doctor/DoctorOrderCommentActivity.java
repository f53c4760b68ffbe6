/*
 * Lets a patient rate and comment on a private-doctor order. The order arrives as a
 * PrivateDoctorOrderBean under the "bean" extra and is shown by PubPrivateDoctorInfo. PubComment
 * hands back the text and star rating, which rqComment turns into one request carrying the order,
 * doctor and patient ids. A successful reply shows a toast, sets RESULT_OK and closes the screen.
 */
package com.hk1949.jkhypat.doctor;

import android.app.Activity;
import android.os.Bundle;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.PrivateDoctorOrderBean;
import com.hk1949.jkhypat.comment.PubComment;
import com.hk1949.jkhypat.doctor.pub.PubPrivateDoctorInfo;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorOrderCommentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_doctor_comment);
        // initRQs runs first because the comment proxy's URL is built from the current user token.
        initRQs();
        setTitle("评价订单");
        setLeftImageButtonListener(finishActivity);

        bean = (PrivateDoctorOrderBean) getIntent().getSerializableExtra("bean");
        PubPrivateDoctorInfo ppdi = new PubPrivateDoctorInfo(getActivity());
        ppdi.initView(bean);

        PubComment comment = new PubComment(getActivity());
        comment.setComment(new PubComment.Comment() {
            @Override
            public void comment(String content, float rate) {
                Logger.e("comment " + content + " rating " + rate);
                try{
                    // The float rating is truncated, so 4.5 becomes 4.
                    rqComment(content,(int)rate);
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Set in onCreate before any comment can be submitted; rqComment reads its service id and
     * doctor info.
     */
    PrivateDoctorOrderBean bean;

    JsonRequestProxy rq_comment;

    private void initRQs() {
        rq_comment = new JsonRequestProxy(URL.commentPrivateDoctorOrder(mUserManager.getToken()));
        rq_comment.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {

            @Override
            public void onResponseSuccess(String response) {
                // A null result from getSussessJSON leaves the screen open with the comment form
                // still in place.
                JSONObject res = getSussessJSON(response);
                if (res != null) {
                    ToastFactory.showToast(getActivity(),"评论成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onResponseLocal(String response) {

            }
        });
    }

    private void rqComment(String comm, int rating) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("serviceIdNo", bean.getServiceIdNo());
        // The appraisal time is the device clock in epoch milliseconds.
        params.put("apprasieDateTime", System.currentTimeMillis());
        params.put("personIdNo", mUserManager.getPersonId());
        params.put("hospitalIdNo", bean.getDoctorInfo().getHospitalIdNo());
        params.put("deptCode", bean.getDoctorInfo().getDeptCode());
        params.put("doctorIdNo", bean.getDoctorInfo().getDoctorIdNo());
        // The same rating fills both satisfaction and service quality, while the recommendation
        // degree is scaled by 20; for example, 4 gives 80 and 5 gives 100.
        params.put("satisfactionDegree", rating);
        params.put("serviceQuality", rating);
        params.put("recommendDegree", rating * 20);
        params.put("appraiseContent", comm);
        sendRQ(rq_comment, params);
    }

}
