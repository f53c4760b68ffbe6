/*
 * Shows the picture, name and price of an exam order passed under the extra "bean", and uses
 * PubComment to collect text and a star rating. It then posts these as JSON to the comment URL. On
 * success it sets RESULT_OK and finishes so the caller can refresh.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.comment.PubComment;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.data.model.NewPhysicalExamOrder;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalExamCommentActivity extends BaseActivity {
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
	NewPhysicalExamOrder bean;
	JsonRequestProxy rq_comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initViews, which dereferences bean to fill the picture, name and price.
		bean = (NewPhysicalExamOrder) getIntent().getSerializableExtra("bean");
		setContentView(R.layout.physical_exam_comment);
		initViews();
		initRQs();
		setTitle("评价订单");
		setLeftImageButtonListener(finishActivity);
		PubComment comment = new PubComment(getActivity());
		comment.setComment(new PubComment.Comment() {

			@Override
			public void comment(String comment, float rating) {
				Logger.e("comment " + comment + " rating " + rating);
				try {
					// The cast drops any fraction, so a rating of 3.5 is sent as 3.
					rqComment(comment, (int) rating);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void initViews() {
		ImageView iv_pic = (ImageView) findViewById(R.id.iv_pic);
		TextView tv_name = (TextView) findViewById(R.id.tv_package_name);
		TextView tv_money = (TextView) findViewById(R.id.tv_money);
		ImageLoader.displayImage(bean.getPhysicalInfo().getPackagePic(), iv_pic,
				ImageLoader.getCommon(R.drawable.pic_thumb_bg));
		tv_name.setText(bean.getPackageName());
		tv_money.setText("¥" + bean.getCharge());
	}

	private void initRQs() {
		// The user token is fixed into the URL when this proxy is built in onCreate.
		rq_comment = new JsonRequestProxy(URL.commentExamOrder(mUserManager.getToken()));
		rq_comment.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
			@Override
			public void onResponseSuccess(String response) {
				JSONObject res = getSussessJSON(response);
				// When getSussessJSON yields null, no toast is shown and the screen stays open.
				if (res != null) {
					ToastFactory.showToast(getActivity(), "评论成功");
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void onResponseLocal(String response) {
			}
		});
	}

	private void rqComment(String content, int rate) throws JSONException {
		JSONObject params = new JSONObject();
		params.put("serviceIdNo", bean.getServiceIdNo());
		params.put("apprasieDateTime", System.currentTimeMillis());
		params.put("personIdNo", mUserManager.getPersonId());
		params.put("hospitalIdNo", bean.getHospitalIdNo());
		// One rating fills both satisfaction and service quality, and recommendDegree scales it by
		// 20, so a rating of 4 sends 80.
		params.put("satisfactionDegree", rate);
		params.put("serviceQuality", rate);
		params.put("recommendDegree", rate * 20);
		params.put("appraiseContent", content);
		sendRQ(rq_comment, params);
	}
}
