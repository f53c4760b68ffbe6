/*
 * Third step of adding a bank card: shows the masked phone number, lets the user request an SMS
 * code, and forwards the typed code with the phone number to ReChargeActivity. Pressing the code
 * button starts a one-second Timer whose ticks go through the static handler to run a countdown on
 * the button, and sends the code request on a worker thread through the rq_code proxy set up in
 * initRQs. onDestroy cancels the timer so no ticks outlive the screen.
 */
package com.hk1949.jkhypat.mine.wallet.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AddCardThreeActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private EditText etCode;
	private Button btnNext, btnCode;
	private UserManager mUserManager;
	private TextView tvPhone;
	private String strPhone;

	private Timer time;
	private static Handler mhandler;
	/**
	 * Seconds left on the resend countdown; the handler decrements it on each tick and puts it
	 * back to 60 when the countdown ends.
	 */
	private int TIMECOUNT = 60;
	private TimerCount timerCount;

	private JsonRequestProxy rq_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card_three);
		mUserManager = UserManager.getInstance();
		timerCount = new TimerCount(60000, 1000);
		initView();
		initRQs();
		setListeners();
		// The handler is created on the UI thread in onCreate, so messages sent from the Timer's
		// background thread are handled there and may change the button.
		mhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 291:
					btnCode.setText(TIMECOUNT-- + "秒后重发");
					// Trace: the first tick shows 60 and leaves 59, and the button stays disabled;
					// on the sixtieth tick the count reaches 0, so the timer is cancelled, the
					// count is reset and the button is re-enabled with its original label.
					if (TIMECOUNT > 0) {
						btnCode.setEnabled(false);
					} else {
						time.cancel();
						TIMECOUNT = 60;
						btnCode.setEnabled(true);
						btnCode.setText("获取验证码");
					}
					break;
				}
			}
		};
	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		setTitle("添加银行卡");

		etCode = (EditText) findViewById(R.id.et_code);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnCode = (Button) findViewById(R.id.btn_code);
		tvPhone = (TextView) findViewById(R.id.tv_phone);

		btnNext.setBackgroundDrawable(DrawableFactory.makeReserveBackground(
				Color.WHITE, getResources().getColor(R.color.blue_1)));
		btnNext.setTextColor(DrawableFactory.makeColorStateList(getResources()
				.getColor(R.color.blue_1), Color.WHITE));

		mUserManager.getMobilePhone();
		// The phone number comes from the PHONE extra, which CardInfoActivity fills with its
		// displayed, already masked number; an empty extra leaves tvPhone unchanged.
		strPhone = getIntent().getStringExtra("PHONE");
		if (!StringUtil.isEmpty(strPhone)) {
			tvPhone.setText("请输入手机" + StringUtil.getHidenPhoneNumber(strPhone)
					+ "收到的短信校验码");
		}
	}

	private void initRQs() {
		rq_code = new JsonRequestProxy(URL.getCode());
		rq_code.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			@Override
			public void onResult(String result) {
				hideProgressDialog();
				// The sent toast appears only when JsonUtil.getSuccess returns an object; in every
				// case the progress dialog is hidden first.
				JSONObject jo = JsonUtil.getSuccess(getActivity(), result);
				if (jo != null) {
					ToastFactory.showToast(getActivity(), "验证码已发送");
				}
			}

			@Override
			public void onResponseSuccess(String result) {
			}

			@Override
			public void onResponseLocal(String result) {
			}

			@Override
			public void onResponseError(String erroMessage) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), erroMessage);
			}
		});
	}

	private void getyanzhengma() {
		rq_code.cancel();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("mobilephone", strPhone);
		params.put("getType", "5");
		rq_code.post(params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			String sVertifyNo = etCode.getText().toString().trim();

			if (StringUtil.isEmpty(sVertifyNo)) {
				ToastFactory.showToast(getActivity(), "验证码不能为空!");
			} else {
				Intent intent = new Intent(getActivity(), ReChargeActivity.class);
				intent.putExtra("phonenum", strPhone);
				intent.putExtra("yzm", sVertifyNo);
				startActivity(intent);
				// finish removes this step from the back stack, so returning from ReChargeActivity
				// does not land on the code screen.
				finish();
			}

			break;
		case R.id.btn_code:
			// A new Timer is created on each press; it has no initial delay and a 1000 ms period,
			// so the countdown starts at once.
			time = new Timer();
			time.schedule(new TimerTask() {
				@Override
				public void run() {
					mhandler.sendEmptyMessage(291);
				}
			}, 0, 1000);
			// The request is started off the UI thread; sendVerifyRq cancels any earlier rq_code
			// request first.
			new Thread(new Runnable() {
				@Override
				public void run() {
					sendVerifyRq();
				}
			}).start();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
	}

	private void setListeners() {
		btnCode.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	private void sendVerifyRq() {
		rq_code.cancel();
		Map<String, String> resultMap = new HashMap<String, String>();
		// This request uses the phone number held by UserManager, not the PHONE extra shown on
		// screen.
		resultMap.put("mobilephone", mUserManager.getMobilePhone());
		resultMap.put("getType", "5");
		rq_code.post(resultMap);
	}

	class TimerCount extends CountDownTimer {
		public TimerCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			btnCode.setClickable(false);
			// Shows the whole seconds left, e.g. 59500 ms remaining gives 59; the button stays
			// unclickable until onFinish.
			btnCode.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}

		@Override
		public void onFinish() {
			btnCode.setText("重新获取验证码");
			btnCode.setClickable(true);
		}
	}
}
