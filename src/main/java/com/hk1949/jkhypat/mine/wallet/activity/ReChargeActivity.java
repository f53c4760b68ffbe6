/*
 * Sells a quantity of virtual currency. On creation the screen posts a price query and shows the
 * unit price once the response parses; a parse failure closes the screen. A stepper keeps the
 * quantity between 1 and 1000. Pay posts a purchase with that quantity, and a successful reply
 * opens CommonPayActivity with the order number and total and closes this screen. initRQs must run
 * before rqQuery and rqPurchase, because both use the request proxies it builds.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.pay.CommonPayActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReChargeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The quantity to buy, mirrored in tvCount; the stepper keeps it within 1 to 1000.
	 */
	private int count = 1;
	private TextView tvAdd;
	private TextView tvReduce;
	private TextView tvCount;
	private TextView tvPerPrice;
	private Button btnPay;
	
	private JsonRequestProxy rq_charge;
	private JsonRequestProxy rq_query;
	private UserManager mUserManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_re_charge);
		mUserManager = UserManager.getInstance();
		initView();
		initRQs();
		rqQuery();
	}
	
	private void initView() {
		setLeftImageButtonListener(finishActivity);
		setTitle("购买彩云");
		tvAdd = (TextView) findViewById(R.id.tv_add);
		tvReduce = (TextView) findViewById(R.id.tv_reduce);
		tvCount = (TextView) findViewById(R.id.tv_count);
		tvPerPrice = (TextView) findViewById(R.id.tv_per);
		btnPay = (Button) findViewById(R.id.btn_pay);
		
		tvCount.setText("1");
		tvAdd.setOnClickListener(this);
		tvReduce.setOnClickListener(this);
		btnPay.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.tv_reduce:
			// At 1 the reduce tap does nothing, so the quantity never drops below 1.
			if(count == 1){
				
			}else if(count > 1){
				// Reads the current value back from the label rather than the field, so label and
				// field stay in step; 5 becomes 4.
				count = Integer.parseInt(tvCount.getText().toString()) - 1;
				tvCount.setText(count+"");
			}
			break;

		case R.id.tv_add: {
			int newCount = Integer.parseInt(tvCount.getText().toString()) + 1;
			// Caps the quantity at 1000: from 1000 the computed 1001 is rejected and both count
			// and label stay unchanged.
			if (newCount <= 1000) {
				count = newCount;
				tvCount.setText(count + "");
			}
			break;
		}

		case R.id.btn_pay:
			rqPurchase();
			break;

		default:
			break;
		}
		
	}
	
	private void initRQs(){
		// The token goes into the query URL here, so rqQuery can post an empty parameter map.
		rq_query = new JsonRequestProxy(URL.queryCloudInfo(1,mUserManager.getToken()));
		rq_query.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			
			@Override
			public void onResult(String response) {
				// Closes the progress dialog that rqQuery opened, before the reply is checked.
				hideProgressDialog();
				queryResponse(response);
			}
			
			private void queryResponse(String response) {
				JSONObject jo = JsonUtil.getSuccess(getActivity(),
						response);
				// When JsonUtil.getSuccess returns null, this listener does nothing more and the
				// price label stays empty.
				if(jo!=null){
					try {
						JSONObject json = jo.getJSONObject("data");
						if(json!=null){
							String virtualCurrencyValue = json.optString("virtualCurrencyValue");
							// A price of "2" shows as "¥2元/朵"; optString gives an empty string
							// when the key is absent.
							tvPerPrice.setText("¥" + virtualCurrencyValue + "元/朵");
						}else{
							ToastFactory.showToast(getActivity(), "解析失败");	
							finish();
						}
						
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析失败");
						finish();
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onResponseSuccess(String response) {
				
			}
			
			@Override
			public void onResponseLocal(String response) {
				
			}
			
			@Override
			public void onResponseError(String erroMessage) {
				
			}
		});
		
		rq_charge = new JsonRequestProxy(URL.purchaseCloud(mUserManager.getToken()));
		rq_charge.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			
			@Override
			public void onResult(String response) {
				JSONObject jo = JsonUtil.getSuccess(getActivity(),
						response);
				if(jo!=null){
					try {
						JSONObject json = jo.getJSONObject("data");
						// orderIdNo and charge must both be present, otherwise the JSONException
						// is only logged and the user stays on this screen.
						String orderIdNo = json.getString("orderIdNo");
						double finalTotalPrice = json.getDouble("charge");
						Intent intent = new Intent(getActivity(), CommonPayActivity.class);
						// The payment screen receives type 4, the order number, the server's total
						// from "charge" and the hint flag.
						intent.putExtra("type", 4);
						intent.putExtra("orderIdNo", orderIdNo);
						intent.putExtra("finalTotalPrice", finalTotalPrice);
						intent.putExtra("hint", true);
						startActivity(intent);
						// Finishing here removes the purchase screen from the back stack, so
						// leaving payment doesn't return to it.
						getActivity().finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					ToastFactory.showToast(getActivity(), "解析失败");
				}
			}
			
			@Override
			public void onResponseSuccess(String response) {
				
			}
			
			@Override
			public void onResponseLocal(String response) {
				
			}
			
			@Override
			public void onResponseError(String erroMessage) {
				ToastFactory.showToast(getActivity(), erroMessage);
			}
		});
	}

	private void rqPurchase(){
		// Cancels a purchase still in flight before posting, so repeated taps leave at most one
		// pending request.
		rq_charge.cancel();
		HashMap<String, String> maps = new HashMap<>();
		maps.put("personIdNo", mUserManager.getPersonId() + "");
		maps.put("virtualCurrencyNum", count + "");
		maps.put("virtualCurrencyCode", "1");
		// The order time is sent in milliseconds since the epoch; the currency code is fixed at
		// "1".
		maps.put("orderDateTime", System.currentTimeMillis() + "");
		rq_charge.post(maps);
	}
	
	private void rqQuery(){
		// The dialog stays up until onResult in the query listener hides it.
		showProgressDialog();
		rq_query.cancel();
		HashMap<String, String> maps = new HashMap<>();
		rq_query.post(maps);
	}
}
