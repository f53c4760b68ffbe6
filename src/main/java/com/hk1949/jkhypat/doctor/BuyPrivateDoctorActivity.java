/*
 * Shows the details of one private-doctor service (doctor profile, department, fee, description)
 * from the "bean" and "service" intent extras, and lets the user buy it, favorite the doctor or
 * open the shopping cart. Department names come from the shared DepartmentMap, which is filled by
 * a week-cached request when empty. The popup flow reads a month count, posts a new order covering
 * today's midnight onward, and on success opens PayPrivateDoctor with request code 1, whose
 * RESULT_OK finishes this screen. Favorite state lives in collectedStat and dataId, is re-queried
 * on every resume outside guide mode, and drives the checkbox's listener.
 */
package com.hk1949.jkhypat.doctor;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.Department;
import com.hk1949.jkhypat.bean.DepartmentMap;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.bean.DoctorServicePrivates;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.mine.collection.activity.CollectionHelper;
import com.hk1949.jkhypat.mine.collection.activity.CollectionHelper.CollectEnum;
import com.hk1949.jkhypat.pay.PayPrivateDoctor;
import com.hk1949.jkhypat.product.ProductCount;
import com.hk1949.jkhypat.product.ShoppingCartActivity;
import com.hk1949.jkhypat.pub.Drawable;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.mall.ShoppingCart;
import com.hk1949.request.JsonRequestProxy;
import com.hk1949.request.JsonRequestProxy.JsonResponseListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务的详情activity界面
 */
public class BuyPrivateDoctorActivity extends BaseActivity implements View.OnClickListener {

	/** 私人医生信息  **/
	private DoctorBean doctorBean;
	/**
	 * Service being shown; read from the intent before the views are set up, because initViews and
	 * initDatas dereference it straight away.
	 */
	private DoctorServicePrivates service;

	/** 私人医生的医生姓名  **/
	private TextView tvDocName;
	/** 私人医生的医院名字  **/
	private TextView tvHosName;
	/** 私人医生的职称信息  **/
	private TextView tvTechnical;
	/** 私人医生的自我介绍  **/
	private TextView tvIntroduce;
	/** 医生的头像  **/
	private ImageView ivIcon;
	/** 服务名字   **/
	private TextView tvServiceName;
	/** 购买  **/
	private Button btn_buy;
	/** 购物车  **/
	ShoppingCart shoppingCart;
	/** 服务费用  **/
	private TextView tv_fee;
	/** 科室  **/
	private TextView tv_dep;
	private TextView tv_service_intro;

	/**
	 * Fetches the cart item count; its listener pushes each count into shoppingCart.
	 */
	ProductCount productCount;

	/** 买时间长度 **/
	private int temp_length = 1;
	/**
	 * Initial value is "0", so the BigDecimal built from it in the popup buy handler parses
	 * without error.
	 */
	private String singleFee = "0";

	CheckBox cb_collection;

	/**
	 * Order-creation request; rqAddOrder fills startTime and endTime before posting, and its
	 * success listener reads them back.
	 */
	JsonRequestProxy request;

	/**
	 * Both extras must be present: every init step reads doctorBean and service without null
	 * checks, so missing extras end in a NullPointerException.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doctorBean = (DoctorBean) getIntent().getSerializableExtra("bean");
		service = (DoctorServicePrivates) getIntent().getSerializableExtra("service");
		setContentView(R.layout.activity_buy_private_doctor);
		initViews();
		initRQs();
		initDatas();

	}

	private void initDatas() {
		tvDocName.setText(doctorBean.getPersonName());
		tvHosName.setText(doctorBean.getHospital().hospitalName);
		tvTechnical.setText(doctorBean.technicalTitle);
		tvIntroduce.setText(doctorBean.selfIntroduction);

		ImageLoader.displayImage(doctorBean.picPath, ivIcon, ImageLoader.getCommon(R.drawable.default_touxiang, R.drawable.default_touxiang, R.drawable.default_touxiang));
		if (!DepartmentMap.departmentMap.isEmpty()) {
			setDep();
		} else {
			rqDeps();
		}

		tv_fee.setText("¥" + service.getServiceFee() + "/" + service.getServiceUnits());
		tv_service_intro.setText(service.getServiceDescribe());

	}

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	long startTime;
	long endTime;

	/**
	 * Service period runs from today's local midnight to one millisecond before midnight after the
	 * last day. For example, with temp_length 3 and today the 10th, the end is 23:59:59.999 on the
	 * 11th three months later.
	 */
	private void rqAddOrder() throws JSONException {
		showProgressDialog();
		// Drops any order request still in flight, so only the latest tap produces a response.
		request.cancel();

		Calendar now = Calendar.getInstance();
		now.set(Calendar.HOUR_OF_DAY, 0);
		now.set(Calendar.MINUTE, 0);
		now.set(Calendar.SECOND, 0);
		now.set(Calendar.MILLISECOND, 0);
		Date nowDate = now.getTime();
		startTime = nowDate.getTime();
		Logger.e("开始时间 " + dateFormat2.format(nowDate));

		// Month arithmetic runs on the already-zeroed Calendar, so the end keeps the midnight base
		// before the extra day and the minus one millisecond are applied.
		now.add(Calendar.MONTH, temp_length);
		now.add(Calendar.DAY_OF_YEAR, 1);
		now.add(Calendar.MILLISECOND, -1);
		Date endDate = now.getTime();
		endTime = endDate.getTime();
		Logger.e("结束时间 " + dateFormat2.format(endDate));

		JSONObject params = new JSONObject();
		params.put("doctorIdNo", doctorBean.doctorIdNo);
		params.put("hospitalIdNo", doctorBean.getHospital().hospitalIdNo);
		params.put("personIdNo", mUserManager.getPersonId());

		params.put("doctorName", doctorBean.getPersonName());
		params.put("hospitalName", doctorBean.getHospital().hospitalName);
		params.put("deptCode", doctorBean.deptCode);
		params.put("serviceStartDate", startTime);
		params.put("serviceEndDate", endTime);
		
		request.post(params);
	}

	/**
	 * Runs on every return to the screen so favorite state and cart count stay current after other
	 * screens change them; both are skipped in guide mode.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!AppConfig.isGuideMode()) {
			rqIsCollected();
			productCount.sendDefaultRQ();
		}
	}

	private void initRQs() {
		productCount = new ProductCount(getActivity());
		productCount.setProductCountListener(new ProductCount.IProductCount() {
			@Override
			public void getCount(int count) {
				shoppingCart.setCartCount(count);
			}
		});

		// The token is read once here, so later order posts reuse the URL built at creation.
		request = new JsonRequestProxy(URL.addNewPrivateDoctorOrder(mUserManager.getToken()));
		request.setJsonResponseListener(new JsonResponseListener() {

			@Override
			public void onResult(String response) {

			}

			// A successful reply's "data" string is passed to payment as "serviceIdNo", together
			// with the period computed in rqAddOrder.
			@Override
			public void onResponseSuccess(String response) {
				hideProgressDialog();
				JSONObject res = JsonUtil.getSuccess(getActivity(), response);
				if (null != res) {
					try {
						String data = res.getString("data");
						Intent intent = new Intent(getActivity(), PayPrivateDoctor.class);
						intent.putExtra("serviceIdNo", data);
						intent.putExtra("doctorBean", doctorBean);

						intent.putExtra("startTime", startTime);
						intent.putExtra("endTime", endTime);
						
						startActivityForResult(intent, 1);
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析失败");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseLocal(String response) {

			}

			@Override
			public void onResponseError(String erroMessage) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
			}
		});

		// Cache lifetime is 7*24*60*60*1000 = 604,800,000 ms, one week, which still fits in an
		// int.
		rq_deps = new JsonRequestProxy(getActivity(),URL.queryDeps());
		rq_deps.setCache(true);
		rq_deps.setCacheTime(7*24*60*60*1000);
		rq_deps.setCacheName("cache_departments");
		rq_deps.setJsonResponseListener(new JsonResponseListener() {

			@Override
			public void onResult(String response) {

			}

			@Override
			public void onResponseSuccess(String response) {
				onResponse(response);
			}

			// Shared by the network and the cached (local) reply, so a cached department list
			// fills the map exactly like a fresh one.
			private void onResponse(String response) {
				hideProgressDialog();
				JSONObject responseJSON = JsonUtil.getSuccess(getActivity(), response);
				if (null != responseJSON) {
					JSONArray data;
					try {
						data = responseJSON.getJSONArray("data");
						// The map is cleared before refilling so codes missing from the new list
						// do not linger; only code-to-name pairs are stored, and the other
						// Department fields are dropped.
						DepartmentMap.departmentMap.clear();
						JSONObject depJson;
						for (int i = 0; i < data.length(); i++) {
							depJson = data.getJSONObject(i);
							String deptCode = depJson.getString("deptCode");
							String deptName = depJson.getString("deptName");
							String parentCode = depJson.getString("parentCode");
							int codeLevel = depJson.getInt("codeLevel");
							Department bean = new Department();
							bean.deptCode = deptCode;
							bean.deptName = deptName;
							bean.parentCode = parentCode;
							bean.codeLevel = codeLevel;
							DepartmentMap.departmentMap.put(bean.deptCode, bean.deptName);
						}
						setDep();
					} catch (JSONException e) {
						e.printStackTrace();
						ToastFactory.showToast(getActivity(), "解析失败");
					}
				}
			}

			@Override
			public void onResponseLocal(String response) {
				onResponse(response);
			}

			@Override
			public void onResponseError(String erroMessage) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), erroMessage);
			}
		});
		
		initCollectRQs();

	}

	/**
	 * The cancel request starts with an empty URL; rqCancelCollect sets the real URL before each
	 * post.
	 */
	private void initCollectRQs() {
		rq_collect = new JsonRequestProxy(URL.collect(CollectionHelper.getEnumValue(CollectEnum.Doctor), mUserManager.getToken()));
		rq_collect.setJsonResponseListener(commonCollectResponse);

		rq_cancel_collect = new JsonRequestProxy("");
		rq_cancel_collect.setJsonResponseListener(commonCancelCollectResponse);

		// This status URL embeds the person and doctor ids and the token taken at creation time.
		rq_is_collected = new JsonRequestProxy(URL.isDoctorCollected(mUserManager.getPersonId() + "", doctorBean.getDoctorIdNo() + "", mUserManager.getToken()));
		rq_is_collected.setJsonResponseListener(commonIsCollectedResponse);
	}

	/**
	 * Leaves the department label unchanged when the map has no name, or an empty name, for the
	 * doctor's deptCode.
	 */
	private void setDep() {
		if (!TextUtils.isEmpty(DepartmentMap.departmentMap.get(doctorBean.deptCode)))
			tv_dep.setText(DepartmentMap.departmentMap.get(doctorBean.deptCode));
	}

	private JsonRequestProxy rq_deps;

	/**
	 * Posts an empty JSON body; the response listener fills DepartmentMap and then calls setDep.
	 */
	private void rqDeps() {
		JSONObject obj = new JSONObject();
		rq_deps.post(obj);
	}

	private void initViews() {
		/** 标题栏设置   **/
		setTitle(service.getServiceTypeLable());
		setLeftImageButtonListener(finishActivity);

		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_dep = (TextView) findViewById(R.id.tv_dep);
		tvDocName = (TextView) findViewById(R.id.tv_doctorname);
		tvHosName = (TextView) findViewById(R.id.tv_hospital_name);
		tvTechnical = (TextView) findViewById(R.id.tv_technical);
		tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
		tv_service_intro = (TextView) findViewById(R.id.tv_service_intro);
		ivIcon = (ImageView) findViewById(R.id.img_doctor);
		tvServiceName = (TextView) findViewById(R.id.tv_service_name);

		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);
		cb_collection = (CheckBox) findViewById(R.id.cb_collection);

		shoppingCart = (ShoppingCart) findViewById(R.id.shoppingCart);
		shoppingCart.setOnClickListener(this);

		tvServiceName.setText(service.getServiceTypeLable());

	}

	private View.OnClickListener showDetailPop = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showDetailPopupWindow();
		}
	};

	/**
	 * 从底部弹出购买详情窗口
	 */
	protected void showDetailPopupWindow() {
		View view = null;

		view = getActivity().getLayoutInflater().inflate(R.layout.popwindow_buy_private_doctor, null);

		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Focusable popup sized to full width and wrapped height, shown at the bottom of lay_root.
		final PopupWindow mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		mPopupWindow.setContentView(view);
		initPopupWindow(mPopupWindow, view);

		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		// A non-null background together with outside-touchable lets a tap outside the popup
		// dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.update();

		mPopupWindow.showAtLocation(findViewById(R.id.lay_root), Gravity.BOTTOM, 0, 0);

	}

	/**
	 * Binds the popup's own views, which are separate from the activity's fields of the same
	 * names, and wires close, step and buy buttons.
	 */
	private void initPopupWindow(final PopupWindow mPopupWindow, View view) {
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		/** 底部弹出窗体中的几个控件  **/
		TextView tv_doctor_name = (TextView) view.findViewById(R.id.tv_doctor_name);
		TextView tv_hospital = (TextView) view.findViewById(R.id.tv_hospital);
		TextView tv_service_intro = (TextView) view.findViewById(R.id.tv_service_intro);
		TextView tv_fee = (TextView) view.findViewById(R.id.tv_fee);

		Button btn_close = (Button) view.findViewById(R.id.btn_close);
		Button btn_add = (Button) view.findViewById(R.id.btn_add);
		Button btn_substract = (Button) view.findViewById(R.id.btn_substract);
		Button btn_buy = (Button) view.findViewById(R.id.btn_buy);

		final EditText et_value = (EditText) view.findViewById(R.id.et_value);
		// Starts from the last chosen month count, so reopening the popup keeps the previous
		// value.
		et_value.setText(temp_length + "");
		et_value.setSelection(et_value.getText().length());

		tv_doctor_name.setText(doctorBean.getPersonName());
		tv_hospital.setText(doctorBean.getHospital().hospitalName);
		tv_service_intro.setText(service.getServiceDescribe());

		// A zero fee shows just "¥0" with no unit; otherwise the fee is shown as price per unit.
		if (service.getServiceFee() == 0) {
			tv_fee.setText("¥" + 0);
		} else {
			tv_fee.setText("¥" + service.getServiceFee() + "/" + service.getServiceUnits());
		}

		btn_buy.setBackgroundDrawable(Drawable.getButtonBlue(getActivity()));
		btn_buy.setTextColor(Drawable.getButtonBlueText(getActivity()));

		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});

		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Integer.parseInt throws NumberFormatException if the field is empty or not a
				// number.
				int value = Integer.parseInt(et_value.getText().toString());
				value++;
				// Caps the count at 9999: a step from 9999 computes 10000 and leaves the text
				// unchanged.
				if (value < 10000) {
					et_value.setText(value + "");
				}
				et_value.setSelection(et_value.getText().length());
			}
		});
		btn_substract.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int value = Integer.parseInt(et_value.getText().toString());
				value--;
				// Floors the count at 1: a step down from 1 computes 0 and is ignored.
				if (value >= 1) {
					et_value.setText(value + "");
				}
				et_value.setSelection(et_value.getText().length());
			}
		});
		btn_buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
				// The parsed value is stored before the order is built, because rqAddOrder reads
				// temp_length for the end date.
				temp_length = Integer.parseInt(et_value.getText().toString());
				BigDecimal amount;
				amount = new BigDecimal(singleFee);
				// The order request starts 300 ms after dismissal through the base class's
				// mHandler.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							rqAddOrder();
						} catch (JSONException e) {
							ToastFactory.showToast(getActivity(), "请求失败");
							e.printStackTrace();
						}
					}
				}, 300);
			}
		});
	}

	/**
	 * Request code 1 belongs to the payment screen started after a successful order; a RESULT_OK
	 * from it closes this screen too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == 1) && (RESULT_OK == resultCode)) {
			finish();
		}
	}

	/**
	 * The layout's buy button opens the order detail screen, while the popup's buy button posts an
	 * order directly; when refuseGuide() returns true, either action is stopped.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buy:
			if (refuseGuide()) {
				return;
			}
			enterOrderDetail();
			break;
		case R.id.shoppingCart:
			if (refuseGuide()) {
				return;
			}
			Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	private void enterOrderDetail() {
		Intent intent = new Intent(getActivity(), PrivateDoctorOrderDetailActivity.class);
		intent.putExtra("bean", doctorBean);
		intent.putExtra("service", service);
		startActivity(intent);
	}

	/** 收藏状态：1 已收藏，2 未收藏，0 未知 **/
	int collectedStat = 0;
	/**
	 * Favorite record id from the server; -1 means no known record.
	 */
	int dataId = -1;

	JsonRequestProxy rq_is_collected;
	JsonRequestProxy rq_collect;
	JsonRequestProxy rq_cancel_collect;

	/**
	 * Work happens in onResult, not onResponseSuccess, so the state is updated whatever path the
	 * proxy reports through onResult.
	 */
	private JsonResponseListener commonIsCollectedResponse = new JsonResponseListener() {

		@Override
		public void onResult(String response) {
			hideProgressDialog();
			JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), response);
			if (null != jsonObj) {
				try {
					// An integer "data" means the doctor is favorited and gives its record id.
					dataId = jsonObj.getInt("data");
					collectedStat = 1;
					updateCollected(collectedStat);
				} catch (JSONException e) {
					// A success reply whose "data" is missing or not an integer is treated as not
					// favorited.
					collectedStat = 2;
					updateCollected(collectedStat);
				}
			} else {
				// getSuccess returned null, so the state is unknown and the checkbox gets hidden.
				collectedStat = 0;
				updateCollected(collectedStat);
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
			hideProgressDialog();
			collectedStat = 0;
			updateCollected(collectedStat);
			ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
		}
	};

	private void rqIsCollected() {
		showProgressDialog();
		rq_is_collected.cancel();
		JSONObject params = new JSONObject();
		rq_is_collected.post(params);
	}

	/**
	 * Redraws the checkbox for the given state and installs the one listener that matches it:
	 * checked means a tap cancels, unchecked means a tap favorites, and any other value hides the
	 * box with a toast.
	 */
	private void updateCollected(int collectedStat) {
		// The listener is detached before setChecked so that changing the box here does not fire a
		// collect or cancel request.
		cb_collection.setOnCheckedChangeListener(null);
		if (collectedStat == 1) {
			cb_collection.setVisibility(View.VISIBLE);
			cb_collection.setChecked(true);
			cb_collection.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each listener removes itself on first change, so repeated taps send no
					// further requests until a response calls updateCollected again.
					cb_collection.setOnCheckedChangeListener(null);
					rqCancelCollect();
				}
			});
		} else if (collectedStat == 2) {
			cb_collection.setVisibility(View.VISIBLE);
			cb_collection.setChecked(false);
			cb_collection.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					cb_collection.setOnCheckedChangeListener(null);
					rqCollect();
				}
			});
		} else {
			cb_collection.setVisibility(View.GONE);
			ToastFactory.showToast(getActivity(), "未知错误");
		}
	}

	/**
	 * Sends the doctor id, person id and the current time in milliseconds as the modification
	 * time.
	 */
	private void rqCollect() {
		showProgressDialog();
		rq_collect.cancel();
		JSONObject params = new JSONObject();
		try {
			params.put("doctorIdNo", doctorBean.getDoctorIdNo());
			params.put("modifyDateTime", System.currentTimeMillis());
			params.put("personIdNo", mUserManager.getPersonId());
			rq_collect.post(params);
		} catch (JSONException e) {
			ToastFactory.showToast(getActivity(), "参数错误");
			e.printStackTrace();
		}
	}

	private void rqCancelCollect() {
		showProgressDialog();
		// The URL is rebuilt on each call from the current person id, doctor id and token, then
		// any earlier cancel request is dropped.
		rq_cancel_collect.setURL(URL.cancelCollectDoctor(mUserManager.getPersonId() + "", doctorBean.getDoctorIdNo() + "", mUserManager.getToken()));
		rq_cancel_collect.cancel();
		JSONObject params = new JSONObject();
		rq_cancel_collect.post(params);
	}

	JsonResponseListener commonCollectResponse = new JsonResponseListener() {

		@Override
		public void onResult(String response) {
			hideProgressDialog();
			JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), response);
			if (null != jsonObj) {
				try {
					// On success the new record id is read from data.favroriteIdNo; any parse
					// failure, null result or error falls back to re-querying the status so the
					// checkbox matches the server.
					JSONObject data = jsonObj.getJSONObject("data");
					dataId = data.getInt("favroriteIdNo");
					collectedStat = 1;
					ToastFactory.showToast(getActivity(), "收藏成功");
					updateCollected(collectedStat);
				} catch (JSONException e) {
					e.printStackTrace();
					rqIsCollected();
				}
			} else {
				rqIsCollected();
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
			hideProgressDialog();
			rqIsCollected();
			ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
		}
	};

	private JsonResponseListener commonCancelCollectResponse = new JsonResponseListener() {

		@Override
		public void onResult(String response) {
			hideProgressDialog();
			JSONObject jsonObj = JsonUtil.getSuccess(getActivity(), response);
			if (null != jsonObj) {
				// A successful cancel clears the record id and marks the doctor not favorited;
				// otherwise the status is re-queried.
				dataId = -1;
				collectedStat = 2;
				updateCollected(collectedStat);
				ToastFactory.showToast(getActivity(), "已取消收藏");
			} else {
				rqIsCollected();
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
			hideProgressDialog();
			rqIsCollected();
			ToastFactory.showToast(getActivity(), erroMessage, "网络异常");
		}
	};

}
