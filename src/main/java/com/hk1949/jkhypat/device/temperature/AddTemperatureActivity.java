/*
 * Lets the user pick a body temperature, shows it on a thermometer widget with a range label, and
 * uploads it when the title-bar save action is tapped. The record button opens
 * ChooseTemperatureDialog, and its callback stores the parsed reading in the value field and
 * redraws the widget and label. The save handler reads that field: in guide mode it only offers
 * login, otherwise a nonzero value is sent through rq_add, which initRQs builds during onCreate
 * before any click can reach it. A successful reply closes the screen and posts RefreshTp on
 * EventBus.
 */
package com.hk1949.jkhypat.device.temperature;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.account.ui.activity.VerifyCodeLoginActivity;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.event.RefreshTp;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.widget.ChooseTemperatureDialog;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.jkhypat.widget.Themometer;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

//添加体温数据 界面
public class AddTemperatureActivity extends BaseActivity {
	Themometer mThemometer;
	ImageView iv_des_bg; // 测量结果的背景
	TextView tv_des;
	Button btn_record;
	/**
	 * Stays 0 until the picker reports a reading, and the save handler treats 0 as nothing
	 * entered.
	 */
	float value = 0;
	
	
	JsonRequestProxy rq_add;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_temperature);
		
		setLeftImageButtonListener(finishActivity);
		setTitle("添加体温数据");
		setRightText("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In guide mode nothing is uploaded: the dialog hides its first button, and the
				// remaining one closes it and opens the login screen for a result under
				// REQ_CODE_LOGIN.
				if (AppConfig.isGuideMode()) {
					final NormalDialog dialog = DialogFactory.showNormalDialog(getActivity(), "登录后可使用完整功能！");
					dialog.getBtn_choice1().setVisibility(View.GONE);
					dialog.setChoiceTwoListener("我知道了",new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
							Intent intent = new Intent();
							intent.setClass(getActivity(), VerifyCodeLoginActivity.class);
							startActivityForResult(intent, REQ_CODE_LOGIN);
						}
					});
					return;
				}
				// If the picker was never used, value is still 0, so a toast is shown instead of a
				// request.
				if(value!=0){
					try {
						rqAdd();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					ToastFactory.showToast(getActivity(), "请录入体温");
				}
			}
		});
		
		initViews();
		initRQs();
	}
	private void initRQs() {
		// The token is read once when the request is built, so the URL carries the token held at
		// onCreate time.
		rq_add  = new JsonRequestProxy(URL.addTemperature(mUserManager.getToken()));
		rq_add.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
			@Override
			public void onResponseSuccess(String response) {
				// Only a non-null result from getSussessJSON counts as saved; otherwise the screen
				// stays open with no toast.
				JSONObject res= getSussessJSON(response);
				if(res!=null){
					ToastFactory.showToast(getActivity(),"体温数据已添加");
					
					finish();
					// Posted after finish so that any RefreshTp subscriber can reload temperature
					// data.
					EventBus.getDefault().post(new RefreshTp());
				}
			}
			@Override
			public void onResponseLocal(String response) {}
		});
	}
	private void rqAdd() throws JSONException {
		JSONObject params = new JSONObject();
		params.put("personIdNo",mUserManager.getPersonId());
		params.put("temperature",value);
		params.put("dataSource",0);
		// The timestamp is the moment of sending, in epoch milliseconds, not the moment the value
		// was picked.
		params.put("measureDatetime",System.currentTimeMillis());
		params.put("personIdNo",mUserManager.getPersonId());
		sendRQ(rq_add, params);
	}
	private void initViews() {
		mThemometer = (Themometer) findViewById(R.id.themometer);
		iv_des_bg = (ImageView) findViewById(R.id.iv_des_bg);
		tv_des = (TextView) findViewById(R.id.tv_des);
		btn_record = (Button) findViewById(R.id.btn_record);
		btn_record.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable( 
				Color.parseColor("#3AD168"), DensityUtil.fromDpToPx(5f)));
		btn_record.setTextColor(Color.WHITE);

		// Starts the widget at 0 to match the initial value field.
		mThemometer.setTemperature(0f);

		btn_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ChooseTemperatureDialog dialog = new ChooseTemperatureDialog(
						getActivity(), R.style.dialog_warn);
				dialog.setOnDataChangedListener(new ChooseTemperatureDialog.OnDataChangedListener() {
					@Override
					public void onDataChanged(String wv1, String wv2) {
						 // The two picker strings are joined before parsing, e.g. "36" and ".5"
						 // give "36.5", which becomes 36.5f; text that is not a number makes
						 // parseFloat throw NumberFormatException.
						 String value = wv1+wv2;
						 AddTemperatureActivity.this.value = Float.parseFloat(value);
						 mThemometer.setTemperature(Float.parseFloat(value));
						 updateDes(Float.parseFloat(value));
					}
					// Bands run: below 35.9 low, 35.9 to 37.2 inclusive normal, above 37.2 and
					// below 38.0 low fever, 38.0 and up high fever; for example 37.5 falls in the
					// third band and shows bg_tiwen_tishi2, while low and normal share one
					// background.
					private void updateDes(float parseFloat) {
						tv_des.setText(parseFloat+"℃");
						if(parseFloat<35.9f){
							tv_des.append("\n体温低");
							iv_des_bg.setImageResource(R.drawable.bg_tiwen_tishi3);
						}else if(parseFloat>=35.9f &&parseFloat<=37.2f){
							tv_des.append("\n体温正常");
							iv_des_bg.setImageResource(R.drawable.bg_tiwen_tishi3);
						}else if(parseFloat>37.2 && parseFloat<38.0f){
							tv_des.append("\n低热");
							iv_des_bg.setImageResource(R.drawable.bg_tiwen_tishi2);
						}else if(parseFloat>=38.0f){
							tv_des.append("\n发高烧了");
							iv_des_bg.setImageResource(R.drawable.bg_tiwen_tishi1);
						}
					}
				});
				dialog.show();
			}
		});
	}
}
