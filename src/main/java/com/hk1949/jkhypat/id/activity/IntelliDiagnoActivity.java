/*
 * Shows body parts on the left and a paged symptom list on the right, for the current user's sex
 * and age. onCreate fills the header from UserManager, builds the body parts filtered by sex,
 * selects the first part and requests its symptoms. rqSysptom posts partCode, pageNo and
 * pageCount, and sysptomResponse replaces the list on page 1 or appends to it, advancing pageNo
 * while pages remain. Picking a symptom opens DetailDiagnosisActivity with its id, name and the
 * person's sex and age. Tapping the header opens UpdateInfoActivity, and its result re-filters the
 * body parts.
 */
package com.hk1949.jkhypat.id.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.DiagnosisAdapter;
import com.hk1949.jkhypat.adapter.DiagnosisSubAdapter;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.BodyItem;
import com.hk1949.jkhypat.bean.Symptom;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.user.UserManager;
import com.hk1949.jkhypat.utils.AgeUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能问诊
 */
public class IntelliDiagnoActivity extends BaseActivity implements
		View.OnClickListener {

	private UserManager mUserManager;// 用户管理
	private JsonRequestProxy rq_symptom;// 获取身体部位相关内容
	private RelativeLayout layoutInfo;// 右侧当事人信息的整个布局
	private TextView age, sex;// 年龄、性别
	private DiagnosisAdapter adapter;
	private ListView diagnosisListView;// 左侧listview
	private DiagnosisSubAdapter subAdatper;
	private PullToRefreshListView pullListView; // 下拉刷新
	// 数据
	private ArrayList<BodyItem> bodies = new ArrayList<BodyItem>();
	private BodyItem body;
	private ArrayList<Symptom> sysptomLists = new ArrayList<Symptom>();
	private Symptom sysptom;
	/**
	 * Two-digit code of the selected body part from initBodies, such as "02" for 头部. It is sent as
	 * partCode with every symptom request.
	 */
	private String partCode;
	private int symptomIdNo; // 得到症状id（跳转页面需要的数据之一）
	private String name;
	private String peopleSex;
	private int iAge;

	/**
	 * Next page to request. It is reset to 1 for a new part or a pull-down, and sysptomResponse
	 * advances it after each page while more pages remain.
	 */
	private int pageNo = 1;
	/**
	 * Page size sent with each request and used as the divisor when the total page count is
	 * computed.
	 */
	private int pageCount = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intelli_diagno);
		mUserManager = UserManager.getInstance(getActivity());
		// initView must run first because initBodies reads the sex TextView it fills. initRQs must
		// precede chooseDiagnosis because rqSysptom posts through rq_symptom.
		initView();
		initRQs();
		chooseDiagnosis();
		initListView();
	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		setTitle("智能问诊");
		layoutInfo = (RelativeLayout) findViewById(R.id.layout_info);
		age = (TextView) findViewById(R.id.age);
		sex = (TextView) findViewById(R.id.sex);
		diagnosisListView = (ListView) findViewById(R.id.lv_diagnosis);
		pullListView = (PullToRefreshListView) findViewById(R.id.listview);
		// 当前用户的基本信息
		sex.setText(mUserManager.getSex());
		// The birth date is kept as a numeric string; Long.parseLong throws NumberFormatException
		// if it is empty or not a number.
		long dateLong = Long.parseLong(mUserManager.getDateOfBirth());
		int ageValue = AgeUtil.getAge(dateLong);
		// The age text is set only for 1 to 100 years, but iAge below keeps the computed value
		// whatever it is and is passed on to later screens.
		if (ageValue > 0 && ageValue <= 100) {
			age.setText(AgeUtil.getAge(dateLong) + "岁");
		}
		iAge = AgeUtil.getAge(dateLong);
		// peopleSex copies the sex exactly as the header shows it, so the search, detail and
		// update screens receive the same text.
		peopleSex = sex.getText().toString();
		setRightImg(R.drawable.icon_search, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntelliDiagnoActivity.this.getActivity(), SearchSysptomActivity.class);
				intent.putExtra("personSex",peopleSex);
				intent.putExtra("personAge", iAge);
				startActivity(intent);
			}
		});
		setListeners();
	}

	private void setListeners() {
		layoutInfo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_info:

			// 点击右侧上部修改当事人信息

			Intent intent = new Intent(getActivity(),
					UpdateInfoActivity.class);
			Logger.e("peopleAge", "peopleSex==" + iAge + "==" + peopleSex);
			intent.putExtra("sex", peopleSex);
			intent.putExtra("age", iAge);
			// Request code 1 is the only one onActivityResult acts on.
			startActivityForResult(intent, 1);
			break;
		default:

			break;
		}
	}

	private void initRQs() {
		// 获取身体部位相关内容
		rq_symptom = new JsonRequestProxy(URL.querySymptomByCon());
		rq_symptom.setCache(true);
		rq_symptom.setCacheName("cache_sysptom_disease");
		// 1000 * 60 * 60 * 24 * 7 = 604,800,000 milliseconds, which is seven days.
		rq_symptom.setCacheTime(1000L * 60 * 60 * 24 * 7);
		rq_symptom.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String response) {
				// Results are handled only through onResult; the success and local callbacks are
				// left empty.
				sysptomResponse(response);
			}

			@Override
			public void onResponseSuccess(String response) {

			}

			@Override
			public void onResponseLocal(String response) {

			}

			@Override
			public void onResponseError(String erroMessage) {
				// The error path also clears the dialog and the refresh spinner, so the list can
				// be pulled again.
				hideProgressDialog();
				pullListView.onRefreshComplete();
				ToastFactory.showToast(getActivity(), erroMessage);
			}
		});
	}

	/**
	 * 解析症状查询的结果
	 * 
	 * @param response
	 */
	private void sysptomResponse(String response) {
		hideProgressDialog();
		pullListView.onRefreshComplete();
		// A null from JsonUtil.getSuccess leaves the list unchanged, with only the progress
		// indicators cleared.
		JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
		if (jo != null) {
			try {
				JSONObject json = jo.getJSONObject("data");
				int totalRecord = json.getInt("totalRecord");
				// Example: 25 records at 10 per page gives ceil(2.5) = 3 pages. 0 records gives 0
				// pages, so pull-up is turned off after page 1.
				int totalPage = (int) Math.ceil((double) totalRecord
						/ pageCount);
				// Page 1 means a new part or a pull-down, so the old items go; any later page is
				// appended.
				if(pageNo == 1){
					sysptomLists.clear();
				}
				// pageNo already points to the next page here, so pull-up only has to re-request.
				// With 3 pages: after page 1 it becomes 2 (BOTH), after page 2 it becomes 3
				// (BOTH), and after page 3 it stays 3 with only pull-down allowed.
				if(pageNo < totalPage){
					pageNo ++;
					pullListView.setMode(PullToRefreshBase.Mode.BOTH);
				}
				else{
					pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				JSONArray array = json.getJSONArray("objectList");
				Gson gson = new Gson();
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Symptom symptom = gson.fromJson(object.toString(), Symptom.class);
					sysptomLists.add(symptom);
				}
				if(!sysptomLists.isEmpty()){
					sysptom = sysptomLists.get(0);
				}
				// subAdatper wraps this same sysptomLists instance, so a notify is enough to show
				// the new items.
				subAdatper.notifyDataSetChanged();
			} catch (JSONException e) {
				ToastFactory.showToast(getActivity(), "解析错误");
				e.printStackTrace();
			}

		}

	}

	private void initListView() {

		pullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restarts from page 1, so sysptomResponse clears the list
						// before adding.
						pageNo = 1;
						rqSysptom();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						rqSysptom();
					}

				});
	}

	private void rqSysptom() {
		rq_symptom.cancel();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("pageCount", pageCount + "");
		maps.put("pageNo", pageNo + "");
		maps.put("partCode", partCode);
		rq_symptom.post(maps);
	}

	private void chooseDiagnosis() {
		// 选择身体某个部分症状
		showProgressDialog();
		initBodies();
		// initBodies yields 17 parts, or 16 when one genital entry is filtered out. So the first
		// part, "全身" with code "01", is always selected and requested at start.
		if (!bodies.isEmpty()) {
			body = bodies.get(0);
			partCode = body.code;
			pageNo = 1;
			rqSysptom();
		}

		// The adapter gets the initially selected body; later selections arrive through the
		// callback.
		adapter = new DiagnosisAdapter(getActivity(), bodies, body);
		diagnosisListView.setAdapter(adapter);
		adapter.setCallBack(new DiagnosisAdapter.CallBack() {
			@Override
			public void select(int pos, BodyItem bean) {
				body = bean;
				partCode = body.code;
				Logger.e("Tag", "partCode==" + partCode);
				// Each newly chosen part starts again from page 1.
				pageNo = 1;
				rqSysptom();

				// Scrolls the left list so the tapped part is in view.
				diagnosisListView.setSelection(pos);
			}
		});

		// The adapter shares sysptomLists with sysptomResponse; sysptom is passed as it stands at
		// this point.
		subAdatper = new DiagnosisSubAdapter(getActivity(), sysptomLists,
				sysptom);

		pullListView.setAdapter(subAdatper);
		subAdatper.setCallBack(new DiagnosisSubAdapter.CallBack() {
			@Override
			public void select(int pos, Symptom bean) {
				sysptom = bean;
				// The symptom id and name go to the detail screen together with the person's
				// current sex and age.
				symptomIdNo = sysptom.symptomIdNo;
				name = sysptom.symptomName;

				Intent intent = new Intent(getActivity(),
						DetailDiagnosisActivity.class);
				Logger.e("Tag", "symptomIdNo===" + symptomIdNo);
				intent.putExtra("symptomIdNo", symptomIdNo);
				Logger.e("rose", " DetailDiagnosisActivity peopleSex== "+peopleSex+" iAge==  "+iAge);
				intent.putExtra("personSex",peopleSex);
				intent.putExtra("personAge", iAge);
				intent.putExtra("name",name);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化数据，按性别过滤身体部位
	 */
	private void initBodies() {
		// drawable, s and code are parallel arrays indexed together, 17 entries each. Adding a
		// body part needs a matching entry in all three.
		int[] drawable = { R.drawable.icon_body_14quansheng,
				R.drawable.icon_body_01toubu, R.drawable.icon_body_02jingbu,
				R.drawable.icon_body_03xiongbu, R.drawable.icon_body_04fubu,
				R.drawable.icon_body_16beibu, R.drawable.icon_body_05yaobu,
				R.drawable.icon_body_06tunbu, R.drawable.icon_body_07shangzhi,
				R.drawable.icon_body_08xiazhi, R.drawable.icon_body_09gutou,
				R.drawable.icon_body_10huiyinbu,
				R.drawable.icon_body_11nanshengzhi,
				R.drawable.icon_body_12nvshegnzhi,
				R.drawable.icon_body_13pengqiang,
				R.drawable.icon_body_15xinli, R.drawable.icon_body_17qita };

		String[] s = { "全身", "头部", "颈部", "胸部", "腹部", "背部", "腰部", "臀部", "上肢",
				"下肢", "骨", "会阴部", "男性生殖", "女性生殖", "盆腔","心理", "其他" };

		String[] code = { "01", "02", "03", "04", "05", "06", "07", "08", "09",
				"10", "11", "12", "13", "14", "15", "16", "17" };

		bodies.clear();
		for (int i = 0; i < s.length; i++) {
			BodyItem item = new BodyItem();
			item.name = s[i];
			item.drawableResId = drawable[i];
			item.code = code[i];
			// With sex "男", names containing "女" are skipped (女性生殖). With "女", names containing
			// "男" are skipped (男性生殖). Any other sex text keeps all 17 parts.
			if ("男".equals(sex.getText().toString())
					&& item.name.contains("女")) {
				continue;
			} else if ("女".equals(sex.getText().toString())
					&& item.name.contains("男")) {
				continue;
			}
			bodies.add(item);
		}
	}

	/**
	 * 用于更改年龄性别的返回值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Age and sex are read from data only for request 1 with RESULT_OK; a missing age extra
		// falls back to 0.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				int getAge = data.getIntExtra("age", 0);
				String getSex = data.getStringExtra("sex");
				iAge = getAge;
				peopleSex = getSex;
				age.setText(getAge + "岁");
				sex.setText(getSex);
			}
		}

		// This runs for every result, including a cancel. It rebuilds bodies from the sex
		// TextView, and because the adapter holds the same list, the notify shows the re-filtered
		// parts.
		initBodies();
		adapter.notifyDataSetChanged();
	}

}
