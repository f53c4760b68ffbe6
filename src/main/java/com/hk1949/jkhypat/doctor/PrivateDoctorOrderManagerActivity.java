/*
 * Shows the user's private-doctor service orders in a pull-to-refresh list with four filter tabs,
 * and sends the actions each row offers: pay, cancel, refund, start service, chat, review and
 * delete. Each successful action response re-runs the order query. That response rebuilds the full
 * list mDatas, filters it into mDatas2 for the selected tab and redraws the adapter, which reads
 * mDatas2. Department names come from a shared static code-to-name map that is fetched and cached
 * only while it is empty, and rows show a department once that map is filled. The request proxies
 * are built once in initRQs and must exist before any query is sent.
 */
package com.hk1949.jkhypat.doctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.Department;
import com.hk1949.jkhypat.bean.DepartmentMap;
import com.hk1949.jkhypat.bean.PrivateDoctorOrderBean;
import com.hk1949.jkhypat.bean.RemovedDoctors;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.fragment.MessageFragment;
import com.hk1949.jkhypat.im.IM;
import com.hk1949.jkhypat.im.IMFactoryProxy;
import com.hk1949.jkhypat.im.IMUtil;
import com.hk1949.jkhypat.im.business.request.UpdateDoctorsListRequest;
import com.hk1949.jkhypat.pay.CommonPayActivity;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.CacheUtil;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.NumberUtil;
import com.hk1949.jkhypat.widget.NormalDialog;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医生预约订单
 */
public class PrivateDoctorOrderManagerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Four tab labels, in order all, pending payment, in progress and pending review, matching tab
	 * types 0 to 3 in onClick.
	 */
	private TextView tvAll, tvNonPay, tv_noservice, tv_nocomment;
	/**
	 * Underline that slides under the selected tab; initTabLine and onClick set its width and left
	 * margin from screenWidth.
	 */
	private ImageView ivTabline;
	private int screenWidth;

	private PullToRefreshListView pullListView;

	private MyAdapter adapter;
	/**
	 * Full order list from the last query, holding only statuses 1 to 8; each successful order
	 * response clears and refills it.
	 */
	ArrayList<PrivateDoctorOrderBean> mDatas = new ArrayList<PrivateDoctorOrderBean>();
	/**
	 * Filtered copy of mDatas for the current tab. The adapter holds this same list object, so the
	 * list must be changed in place with clear and add, never reassigned, or the rows would stop
	 * updating.
	 */
	ArrayList<PrivateDoctorOrderBean> mDatas2 = new ArrayList<PrivateDoctorOrderBean>();

	/**
	 * Tab count; the screen width is divided by it to size and place the underline.
	 */
	private static final int num = 4;

	/**
	 * Built in initRQs. The cancel, delete and start-service proxies are created with an empty
	 * order id and get their real URL through setURL just before each send.
	 */
	JsonRequestProxy rq_deps;
	JsonRequestProxy rq_all_order;
	JsonRequestProxy rq_refund;
	JsonRequestProxy rq_delete;
	JsonRequestProxy rqCancel;

	/**
	 * Selected tab: 0 all, 1 pending payment (status 1), 2 in progress (status 4), 3 pending
	 * review (status 5).
	 */
	int type = 0;
	private IM mIMProxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of calls matters. initView finds the views that initTabLine and initViewList
		// use. initViewList creates the adapter that the response handlers redraw. initRQs must
		// build rq_all_order before rqPrivateOder sends it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_order_manager);
		mIMProxy = IMFactoryProxy.getInstance().getIMProxy(this);
		initView();
		initTabLine();
		initViewList();
		initRQs();
		try {
			rqPrivateOder();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Departments are fetched only when the shared map is empty, so a map filled earlier in
		// the process is reused.
		if (DepartmentMap.departmentMap.isEmpty()) {
			rqDeps();
		}
	}

	private void rqDeps() {
		// Posts an empty JSON body; the handler built in initRQs fills DepartmentMap from the
		// response and redraws the list.
		JSONObject obj = new JSONObject();

		rq_deps.post(obj);

	}

	private void updateDataByType() {
		// Rebuilds mDatas2 from mDatas for the current type. Example: with orders of statuses 1,
		// 4, 4 and 7 and type 2, mDatas2 ends up with the two status-4 orders, while type 0 keeps
		// all four.
		mDatas2.clear();
		for (PrivateDoctorOrderBean bean : mDatas) {
			boolean add = false;
			switch (type) {
			case 0:
				add = true;
				break;
			// 待支付
			case 1:
				if (bean.getCurrentStatus() == 1) {
					add = true;
				}
				break;
			// 进行中
			case 2:
				if (bean.getCurrentStatus() == 4) {
					add = true;
				}
				break;
			// 待评价
			case 3:
				if (bean.getCurrentStatus() == 5) {
					add = true;
				}
				break;
			}
			if (add) {
				mDatas2.add(bean);
			}
		}
	}

	/**
	 * 删除订单：6，7，8
	 */
	private void rqDeleteOrder(String orderId) {
		// The order id and token go into the URL, so the body sent is empty.
		rq_delete.setURL(URL.deletePrivateDoctorOrder(orderId, getToken()));
		sendRQ(rq_delete, new JSONObject());
	}

	/**
	 * 申请退款
	 * 
	 * @param orderId
	 * @throws JSONException
	 */
	private void rqRefundOrder(String orderId) throws JSONException {
		// Unlike cancel and delete, refund keeps one fixed URL and carries the order id and person
		// id in the body.
		JSONObject params = new JSONObject();
		params.put("serviceIdNo", orderId);
		params.put("personIdNo", mUserManager.getPersonId());
		sendRQ(rq_refund, params);
	}

	/**
	 * 只有未支付的才可以取消
	 * 
	 * @param orderId
	 */
	private void rqCancelOrder(String orderId) {
		// Reuses the single cancel proxy by swapping in a URL that carries this order id; the
		// response then refreshes the list.
		rqCancel.setURL(URL.cancelPrivateDoctorOrder(orderId,
				mUserManager.getToken()));
		sendRQ(rqCancel, new JSONObject());
	}

	private void initRQs() {
		// Cancel, refund and delete share one pattern. On success, shown by getSussessJSON
		// returning non-null, they toast and re-query all orders so the row shows its new status.
		// Their onResponseLocal bodies are empty, so a local response changes nothing.
		rqCancel = new JsonRequestProxy(URL.cancelPrivateDoctorOrder("",
				mUserManager.getToken()));
		rqCancel.setJsonResponseListener(new CommonJsonResponseListener(
				getActivity()) {

			@Override
			public void onResponseSuccess(String response) {
				JSONObject res = getSussessJSON(response);
				if (res != null) {
					ToastFactory.showToast(getActivity(), "已取消订单");
					try {
						rqPrivateOder();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseLocal(String response) {

			}
		});

		rq_refund = new JsonRequestProxy(URL.refundPrivateDoctorOrder(getToken()));
		rq_refund.setJsonResponseListener(new CommonJsonResponseListener(
				getActivity()) {

			@Override
			public void onResponseSuccess(String response) {
				JSONObject res = getSussessJSON(response);
				if (res != null) {
					ToastFactory.showToast(getActivity(), "已申请退款");
					try {
						rqPrivateOder();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseLocal(String response) {

			}
		});

		rq_delete = new JsonRequestProxy(
				URL.deletePrivateDoctorOrder("", getToken()));
		rq_delete.setJsonResponseListener(new CommonJsonResponseListener(
				getActivity()) {

			@Override
			public void onResponseSuccess(String response) {
				JSONObject res = getSussessJSON(response);
				if (res != null) {
					ToastFactory.showToast(getActivity(), "已删除订单");
					try {
						rqPrivateOder();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseLocal(String response) {

			}
		});

		// The order query URL carries only the token; rqPrivateOder puts the person id and paging
		// values in the body.
		rq_all_order = new JsonRequestProxy(URL.queryPrivateOder(getToken()));
		rq_all_order.setJsonResponseListener(new CommonJsonResponseListener(
				getActivity()) {

			@Override
			public void onResponseSuccess(String response) {
				// Reads data.objectList and converts each entry with Gson. The old list is cleared
				// first, so a refresh replaces the orders rather than appending to them.
				JSONObject res = getSussessJSON(response);
				if (res != null) {
					try {

						JSONArray objectList = res.getJSONObject("data")
								.getJSONArray("objectList");
						Gson gson = new Gson();
						mDatas.clear();
						for (int i = 0; i < objectList.length(); i++) {
							JSONObject order = objectList.getJSONObject(i);
							PrivateDoctorOrderBean bean = gson.fromJson(
									order.toString(),
									PrivateDoctorOrderBean.class);
							Logger.e("order", "serivice id "
									+ bean.getServiceIdNo());
							// Orders with a status outside 1 to 8 are dropped here, so they never
							// reach the tabs or the adapter.
							if (bean.getCurrentStatus() >= 1
									&& bean.getCurrentStatus() <= 8) {
								mDatas.add(bean);
							}
						}

						updateDataByType();

						// The rows are redrawn at once. When the department map is still empty,
						// the department response calls notifyDataSetChanged again itself.
						adapter.notifyDataSetChanged();
						if (DepartmentMap.departmentMap.isEmpty()) {
							rqDeps();
						}

					} catch (JSONException e) {
						// On a parse error, the entries parsed before it stay in mDatas, and the
						// list is neither refiltered nor redrawn.
						e.printStackTrace();
						showJsonAnalysisError();
					}
				}
			}

			@Override
			public void onResponseLocal(String response) {

			}
		});

		// The department list is cached under the name cache_departments with a cache time of
		// 604800000, the number of milliseconds in seven days. A cached copy arrives through
		// onResponseLocal, which runs the same parsing as a network response.
		rq_deps = new JsonRequestProxy(getActivity(), URL.queryDeps());
		rq_deps.setCache(true);
		rq_deps.setCacheTime(604800000L);
		rq_deps.setCacheName("cache_departments");
		rq_deps.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			@Override
			public void onResponseSuccess(String response) {
				onResponse(response);
			}

			// Shared by network and local responses. It hides the progress dialog, replaces the
			// whole map with deptCode to deptName pairs, and redraws the list so rows pick up
			// department names.
			private void onResponse(String response) {
				hideProgressDialog();
				JSONObject responseJSON = JsonUtil.getSuccess(getActivity(),
						response);
				if (responseJSON != null) {
					try {
						JSONArray data = responseJSON
								.getJSONArray("data");

						DepartmentMap.departmentMap.clear();

						for (int i = 0; i < data.length(); ++i) {
							JSONObject depJson = data.getJSONObject(i);
							String deptCode = depJson
									.getString("deptCode");
							String deptName = depJson
									.getString("deptName");
							String parentCode = depJson
									.getString("parentCode");
							int codeLevel = depJson
									.getInt("codeLevel");

							// Only deptCode and deptName reach the map. parentCode and codeLevel
							// are still read, so an entry missing either key fails the whole
							// parse, but neither value is stored anywhere else.
							Department bean = new Department();
							bean.deptCode = deptCode;
							bean.deptName = deptName;
							bean.parentCode = parentCode;
							bean.codeLevel = codeLevel;

							DepartmentMap.departmentMap.put(bean.deptCode,
									bean.deptName);
						}

						adapter.notifyDataSetChanged();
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
				// Errors hide the dialog and toast the message. The map stays as it was, so an
				// empty map is requested again after the next order response.
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), erroMessage);
			}

			@Override
			public void onResult(String jsonResponse) {

			}
		});

		// Used to re-request the doctor contact list after a service starts, or after a removed
		// doctor is restored for chat.
		updateDoctorsListRequest = new UpdateDoctorsListRequest(getActivity());

		rqStartService = new JsonRequestProxy(URL.startPrivateDoctorService("",
				getToken()));
		rqStartService.setJsonResponseListener(new CommonJsonResponseListener(
				getActivity()) {

			@Override
			public void onResponseSuccess(String response) {
				// After a service starts, both the order list and the contact list are requested
				// again. The order refresh is sent first, so a failure building the contact
				// request does not stop it.
				JSONObject res = getSussessJSON(response);
				if (res != null) {
					ToastFactory.showToast(getActivity(), "已开始私人医生服务");
					try {
						rqPrivateOder();
						try {
							updateDoctorsListRequest.rqContacts();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseLocal(String response) {

			}
		});
	}

	private void startService(String serviceIdNo) {
		// Puts the order id into the start-service URL before sending an empty body.
		rqStartService.setURL(URL.startPrivateDoctorService(serviceIdNo,
				getToken()));
		sendRQ(rqStartService, new JSONObject());
	}

	private void rqPrivateOder() throws JSONException {
		// Asks for page 1 with a page size of 100000, so the whole order list comes back in one
		// page and replaces mDatas.
		JSONObject params = new JSONObject();
		params.put("personIdNo", mUserManager.getPersonId());
		params.put("pageNo", 1);
		params.put("pageCount", 100000);
		sendRQ(rq_all_order, params);
	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		setTitle("医生服务订单");
		
		// The title bar's right-hand text opens a customer-service chat.
		setRightText("客服", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jumpToMsgCustomer();
			}
		});

		tvAll = (TextView) findViewById(R.id.tv_all);
		tvNonPay = (TextView) findViewById(R.id.tv_nonpay);
		tv_noservice = (TextView) findViewById(R.id.tv_noservice);
		tv_nocomment = (TextView) findViewById(R.id.tv_nocomment);
		ivTabline = (ImageView) findViewById(R.id.iv_bottom_line);

		pullListView = (PullToRefreshListView) findViewById(R.id.ptrlv_order_list);
		
		// The empty layout is attached as the list's empty view, so it appears whenever the
		// current tab's filtered list has no rows.
		layEmpty = findViewById(R.id.layEmpty);
		TextView tvShowInfo1 = (TextView)layEmpty.findViewById(R.id.tvShowInfo);
		TextView tvShowInfo2 = (TextView)layEmpty.findViewById(R.id.tvShowInfo2);
		ImageView ivShowImg = (ImageView)layEmpty.findViewById(R.id.ivShowImg);
		
		ivShowImg.setImageResource(R.drawable.p_no_order);
		tvShowInfo1.setText("暂无订单");
		tvShowInfo2.setText("记得先去下单，再回来查看哦");
		
		pullListView.setEmptyView(layEmpty);
		setListeners();
	}

	/**
	 * 初始化tab切换下方的滑动条
	 */
	private void initTabLine() {
		// Example: a screen 1080 pixels wide gives an underline 270 pixels wide, one quarter per
		// tab.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
		lp.width = screenWidth / num;
		ivTabline.setLayoutParams(lp);
	}

	/**
	 * 初始化控件事件
	 */
	private void setListeners() {
		tvAll.setOnClickListener(this);
		tvNonPay.setOnClickListener(this);
		tv_noservice.setOnClickListener(this);
		tv_nocomment.setOnClickListener(this);
	}

	private void jumpToMsgCustomer() {
		// The first entry of the customer-service list supplies the profile shown in the chat, and
		// the ID convertor supplies the chat target id.
		PrivateDoctorOrderBean doctor = MessageFragment.getCustomerServices().get(0);
		IMFactoryProxy.getInstance().getIMProxy(getActivity())
				.startCustomerServiceTextSingleChat(
						IMFactoryProxy.getInstance().getIDConvertor()
								.getCustomerServiceId(),
						IMUtil.getChatPersonInfo(doctor.getDoctorInfo()));
	}

	/**
	 * Request codes for the pay and comment screens; onActivityResult refreshes the orders only
	 * for these two.
	 */
	protected int PAYING = 11;
	protected int COMMENT = 12;

	/**
	 * Shared formatter for the service period shown in each row.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
	UpdateDoctorsListRequest updateDoctorsListRequest;
	JsonRequestProxy rqStartService;
	private View layEmpty;

	@Override
	public void onClick(View v) {
		// Each tab moves the underline to its index times screenWidth / num. With a width of 1080
		// the margins are 0, 270, 540 and 810. The division happens first, so with a width of 1081
		// the fourth tab still sits at 270 * 3 = 810.
		switch (v.getId()) {
		case R.id.tv_all:
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
			lp.width = screenWidth / num;
			lp.leftMargin = 0;
			ivTabline.setLayoutParams(lp);
			setType(0);
			break;
		case R.id.tv_nonpay:
			lp = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
			lp.width = screenWidth / num;
			lp.leftMargin = screenWidth / num;
			ivTabline.setLayoutParams(lp);
			setType(1);
			break;
		case R.id.tv_noservice:
			lp = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
			lp.width = screenWidth / num;
			lp.leftMargin = screenWidth / num * 2;
			ivTabline.setLayoutParams(lp);
			setType(2);
			break;
		case R.id.tv_nocomment:
			lp = (LinearLayout.LayoutParams) ivTabline.getLayoutParams();
			lp.width = screenWidth / num;
			lp.leftMargin = screenWidth / num * 3;
			ivTabline.setLayoutParams(lp);
			setType(3);
			break;
		}
	}

	private void setType(int newType) {
		// Refilters and redraws only when the tab changes, so tapping the selected tab again does
		// nothing.
		if (type != newType) {
			type = newType;
			updateDataByType();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 初始化订单列表
	 */
	private void initViewList() {
		// The adapter is given mDatas2 itself, which is why updateDataByType changes that list in
		// place.
		adapter = new MyAdapter(getActivity(), mDatas2);
		pullListView.setAdapter(adapter);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Both pull directions re-query the whole first page. The refresh indicator closes
				// after a fixed 1000 ms, whether or not the response has arrived.
				try {
					rqPrivateOder();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						pullListView.onRefreshComplete();
					}
				}, 1000);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				try {
					rqPrivateOder();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						adapter.notifyDataSetChanged();
						pullListView.onRefreshComplete();
					}
				}, 1000);
			}

		});
	}

	/**
	 * 申请退款
	 * 
	 * @param bean
	 */
	public void showApplyDialog(final PrivateDoctorOrderBean bean) {
		// Only the confirm button acts: it closes the dialog and then posts the refund, and the
		// list refreshes from that response.
		final NormalDialog dialog = DialogFactory.showNormalDialog(
				getActivity(), "确认退款?");
		dialog.setChoiceTwoListener("确认", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 退款
				dialog.dismiss();
				try {
					rqRefundOrder(bean.getServiceIdNo());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 删除订单
	 * 
	 * @param bean
	 */
	public void showDeleteOrderDialog(final PrivateDoctorOrderBean bean) {
		// Confirming closes the dialog and sends the delete request for this order's service id.
		final NormalDialog dialog = DialogFactory.showNormalDialog(
				getActivity(), "确定删除该订单?");
		dialog.setChoiceTwoListener("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 删除预约订单
				dialog.dismiss();
				rqDeleteOrder(bean.getServiceIdNo());
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes only on RESULT_OK from the pay (11) or comment (12) screen, so a payment or
		// review that does not return RESULT_OK leaves the list unchanged.
		if (Activity.RESULT_OK == resultCode) {
			if (requestCode == PAYING || requestCode == COMMENT) {
				try {
					rqPrivateOder();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * List adapter over the list passed in. Each order status has its own row layout with a
	 * different set of action buttons.
	 */
	public class MyAdapter extends BaseAdapter {

		private ArrayList<PrivateDoctorOrderBean> datas;
		private LayoutInflater inflater;
		private Context context;

		public MyAdapter(Context context,
				ArrayList<PrivateDoctorOrderBean> mDatas) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.datas = mDatas;
		}
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public PrivateDoctorOrderBean getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, since an order row has no stable id of its own here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A fresh row is inflated from the status layout on every call and convertView is not
			// used, so rows of different statuses never share a view.
			ViewHolder holder = new ViewHolder();
			final PrivateDoctorOrderBean bean = getItem(position);

			int layoutId = getLayoutIdByStatus(bean.getCurrentStatus());
			View view = inflater.inflate(layoutId, null);
			holder.initView(view);

			ImageLoader.displayImage(bean.getDoctorInfo().getPicPath(),
					holder.iv_touxiang,
					ImageLoader.getCommon(R.drawable.p_default_mine_pic));
			holder.tv_name.setText(bean.getDoctorInfo().getPersonName());

			// The "serving" label appears only when the order serves someone other than the
			// logged-in person; otherwise it keeps the visibility set in the layout.
			if (bean.getServiceToPersonId() != mUserManager.getPersonId()) {
				holder.tv_serveSb.setVisibility(View.VISIBLE);
				holder.tv_serveSb.setText("（服务于：" + bean.getPersonName() + ")");
			} 

			// INVISIBLE rather than GONE keeps the label's space when the map has no name for the
			// code, for example before the department response arrives.
			if (TextUtils.isEmpty(DepartmentMap.departmentMap.get(bean
					.getDoctorInfo().getDeptCode()))) {
				holder.tv_deparment.setVisibility(View.INVISIBLE);
			} else {
				holder.tv_deparment.setVisibility(View.VISIBLE);
				holder.tv_deparment.setText(DepartmentMap.departmentMap
						.get(bean.getDoctorInfo().getDeptCode()));
			}
			
			// Reads as ¥, then the value from NumberUtil.formatValue, then 元.
			holder.tv_money.setText("¥"
					+ NumberUtil.formatValue(bean.getCharge()) + "元");

			holder.tv_post.setText(bean.getDoctorInfo().getTechnicalTitle());
			holder.tv_hospital.setText(bean.getDoctorInfo().getHospital()
					.getHospitalName());

			// The start and end values become Date objects, are formatted as year/month/day and
			// are joined with a tilde.
			String startTime = sdf.format(new Date(bean.getServiceStartDate()));
			String endTime = sdf.format(new Date(bean.getServiceEndDate()));

			holder.tv_timeVal.setText(startTime + "~" + endTime);

			// 待支付去支付
			if (bean.getCurrentStatus() == 1) {
				if (holder.tv_pay != null) {
					// Opens CommonPayActivity with the order id, the charge, hint true and type 3,
					// expecting a result under PAYING.
					holder.tv_pay.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent i = new Intent(getActivity(),
									CommonPayActivity.class);
							i.putExtra("orderIdNo", bean.getServiceIdNo());
							i.putExtra("finalTotalPrice", bean.getCharge());
							i.putExtra("hint", true);
							i.putExtra("type", 3);
							startActivityForResult(i, PAYING);
						}
					});
				}

				// 取消订单
				if (holder.tv_cancel != null) {
					// The cancel request goes out at once with no confirm dialog, and its response
					// refreshes the list.
					holder.tv_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							rqCancelOrder(bean.getServiceIdNo());
						}
					});
				}
			}
			// 待服务
			else if (bean.getCurrentStatus() == 2) {
				// For status 2 the refund request is sent at once, without the confirm dialog that
				// statuses 4 and 5 show.
				if (holder.tv_refund != null) {
					holder.tv_refund.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								rqRefundOrder(bean.getServiceIdNo());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}

				// On success, starting the service refreshes both the orders and the doctor
				// contacts.
				if (holder.tv_start_service != null) {
					holder.tv_start_service
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									startService(bean.getServiceIdNo());
								}
							});
				}
			}
			// 进行中的
			else if (bean.getCurrentStatus() == 4) {
				if (holder.tv_refund != null) {
					holder.tv_refund.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showApplyDialog(bean);
						}
					});
				}

				if (holder.tv_chat != null) {
					holder.tv_chat.setOnClickListener(new View.OnClickListener() {

						@SuppressWarnings("unchecked")
						@Override
						public void onClick(View v) {
							// If this doctor is in the cached removed list, it is taken out and
							// the contact list is requested again. The list is then saved back
							// before the chat opens, even when nothing changed.
							RemovedDoctors rDoctors = (RemovedDoctors) CacheUtil
									.getInstance(getActivity()).readObject(
											"removed_doctor_ids");
							if (rDoctors == null) {
								rDoctors = new RemovedDoctors();
							}
							if (rDoctors.doctorIds.contains(bean
									.getDoctorInfo().getDoctorIdNo())) {
								// 按对象移除，而不是按下标
								rDoctors.doctorIds.remove(Integer.valueOf(bean.getDoctorInfo()
										.getDoctorIdNo()));
								
								Logger.e("恢复医生 doctorId " + bean.getDoctorInfo().getDoctorIdNo() + " name " + bean.getDoctorInfo().getPersonName());

								try {
									updateDoctorsListRequest.rqContacts();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							CacheUtil.getInstance(getActivity()).saveObject(
									rDoctors, "removed_doctor_ids");

							// The doctor's numeric id goes through the ID convertor to become the
							// IM id before the text chat starts.
							mIMProxy.startTextSingleChat(IMFactoryProxy
									.getInstance()
									.getIDConvertor()
									.hkToIMofDoctor(
											String.valueOf(bean
													.getDoctorInfo()
													.getDoctorIdNo())),
									IMUtil.getChatPersonInfo(bean
											.getDoctorInfo()), true);
						}
					});
				}
			}
			// 待评价
			else if (bean.getCurrentStatus() == 5) {
				if (holder.tv_refund != null) {
					holder.tv_refund.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showApplyDialog(bean);
						}
					});
				}

				// 去评价
				if (holder.tv_evaluate != null) {
					holder.tv_evaluate.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The whole order bean goes to the comment screen, and RESULT_OK from
							// it triggers a refresh through onActivityResult.
							Intent intent = new Intent(getActivity(),
									DoctorOrderCommentActivity.class);
							intent.putExtra("bean", bean);
							startActivityForResult(intent, COMMENT);
						}
					});
				}
			}
			// 已拒绝的订单
			else if (bean.getCurrentStatus() == 6) {
				// Refused, cancelled and finished orders (statuses 6, 7 and 8) offer only
				// deletion, behind a confirm dialog.
				if (holder.tv_delete != null) {
					holder.tv_delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDeleteOrderDialog(bean);
						}
					});
				}
			}// 已取消支付、已结束服务
			else if (bean.getCurrentStatus() == 7 || bean.getCurrentStatus() == 8) {
				if (holder.tv_delete != null) {
					holder.tv_delete.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDeleteOrderDialog(bean);
						}
					});
				}
			}
			else if (bean.getCurrentStatus() == 9 || bean.getCurrentStatus() == 10
					|| bean.getCurrentStatus() == 11) {
				if (holder.tvLook != null) {
					holder.tvLook.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});
				}
			}
			// The long-press delete handler is added for every status, after the status-specific
			// buttons.
			initEvent(holder, bean);
			return view;
		}

		@SuppressLint("InflateParams")
		private int getLayoutIdByStatus(int currentStatus) {
			int layoutId = 0;
			switch (currentStatus) {
			// 待支付
			case 1:
				layoutId = R.layout.private_doctor_order_status_1;
				break;
			// 待服务
			case 2:
				layoutId = R.layout.private_doctor_order_status_2;
				break;
			// 微聊失败
			case 3:
				layoutId = R.layout.private_doctor_order_status_3;
				break;
			// 已开始服务
			case 4:
				layoutId = R.layout.private_doctor_order_status_4;
				break;
			// 待评价
			case 5:
				layoutId = R.layout.private_doctor_order_status_5;
				break;
			// 已拒绝
			case 6:
				layoutId = R.layout.private_doctor_order_status_6;
				break;
			// 已取消支付
			case 7:
				layoutId = R.layout.private_doctor_order_status_7;
				break;
			// 已结束服务
			case 8:
				layoutId = R.layout.private_doctor_order_status_8;
				break;
			case 9:
				layoutId = R.layout.private_doctor_order_status_9;
				break;
			// 退款中
			case 10:
				layoutId = R.layout.private_doctor_order_status_10;
				break;
			// 已起诉
			case 11:
				layoutId = R.layout.private_doctor_order_status_11;
				break;
			}
			return layoutId;
		}

		/**
		 * 按名称取出资源id
		 */
		public int getResId(String name, String defType) {
			// Looks up a resource id by name and type in the app's own package; getIdentifier
			// returns 0 when nothing matches.
			String packageName = getActivity().getApplicationInfo().packageName;
			return getActivity().getResources().getIdentifier(name, defType,
					packageName);
		}

		private void initEvent(ViewHolder viewHolder, final PrivateDoctorOrderBean order) {
			// Long-pressing the order area of any row offers deletion. Returning false leaves the
			// event unconsumed, and every row layout needs a view_order_info view for this call.
			viewHolder.viewOrderInfo
					.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							showDeleteOrderDialog(order);
							return false;
						}
					});
		}

		/**
		 * Per-row view lookup, created anew for each row. Any field whose id is missing from that
		 * row's layout stays null.
		 */
		private class ViewHolder {
			private ImageView iv_touxiang; // 头像
			private TextView tv_name; // 名字
			private TextView tv_post; // 技术职称
			private TextView tv_serveSb; // 服务于（被服务人）
			private TextView tv_money; // 服务费用
			private TextView tv_hospital; // 所属医院
			private TextView tv_deparment; // 所属科室
			private TextView tv_timeVal; // 服务时间
			private TextView tv_status; // 订单状态
			private TextView tv_pay; // 去支付
			private TextView tv_cancel; // 取消订单
			private TextView tv_chat; // 聊天
			private TextView tv_start_service; // 我知道了
			private TextView tv_refund; // 申请退款
			private TextView tv_delete; // 删除
			private TextView tv_evaluate; // 去评价
			private TextView tvLook; // 进度查询

			private View viewOrderInfo;

			@SuppressLint("InlinedApi")
			private void initView(View v) {
				iv_touxiang = (ImageView) v.findViewById(R.id.iv_touxiang);
				tv_name = (TextView) v.findViewById(R.id.tv_name);
				tv_post = (TextView) v.findViewById(R.id.tv_post);
				tv_serveSb = (TextView) v.findViewById(R.id.tv_serveSb);
				tv_money = (TextView) v.findViewById(R.id.tv_money);
				tv_hospital = (TextView) v.findViewById(R.id.tv_hospital);
				tv_deparment = (TextView) v.findViewById(R.id.tv_deparment);
				tv_timeVal = (TextView) v.findViewById(R.id.tv_timeVal);
				tv_status = (TextView) v.findViewById(R.id.tv_status);

				tv_pay = (TextView) v.findViewById(R.id.tv_pay);
				tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
				tv_chat = (TextView) v.findViewById(R.id.tv_chat);
				tv_start_service = (TextView) v
						.findViewById(R.id.tv_start_service);
				tv_refund = (TextView) v.findViewById(R.id.tv_refund);
				tv_delete = (TextView) v.findViewById(R.id.tv_delete);
				tv_evaluate = (TextView) v.findViewById(R.id.tv_evaluate);
				tvLook = (TextView)v.findViewById(R.id.tv_look);

				viewOrderInfo = v.findViewById(R.id.view_order_info);
			}

			/**
			 * 设置按钮子背景样式
			 * 
			 * @param button
			 */
			@SuppressWarnings("deprecation")
			private void setButtonStyle(TextView button) {
				// Skips null buttons, since a given status layout may not contain them.
				if (button != null) {
					button.setBackgroundDrawable(getButtonBG());
				}
			}

			/**
			 * 获取按钮背景
			 */
			private Drawable getButtonBG() {
				// Built by DrawableFactory from white and the blue_1 color resource.
				return DrawableFactory.makeStrokeGradientDrawable(
						Color.WHITE,
						getResources().getColor(R.color.blue_1));
			}

			private ColorStateList getButtonTextColorList() {
				// Color list built by DrawableFactory from #333333 and white.
				return DrawableFactory.makeColorStateList(
						Color.parseColor("#333333"), Color.WHITE);
			}
		}

	}
}
