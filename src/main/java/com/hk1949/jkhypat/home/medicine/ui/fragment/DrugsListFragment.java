/*
 * Lists drugs of one class, or those matching a search keyword, in a pull-to-refresh list backed
 * by a paged server query. Every request goes through an rqDrugs overload, which cancels any
 * pending call, clears the list and posts pageNo and pageCount plus either the keyword or the
 * class code. The response handler set up in initRQs works out the page total, advances pageNo,
 * switches the pull modes and refills dataLists. The adapter holds that same list, so
 * notifyDataSetChanged is enough to redraw. Tapping a row asks for a dose in a DrugsDialog and,
 * once the dose is at least 0.5, hands the drug to the hosting MedicineDictionaryActivity.
 */
package com.hk1949.jkhypat.home.medicine.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.factory.DialogFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.home.medicine.data.model.DrugBean;
import com.hk1949.jkhypat.home.medicine.data.net.MedicineURL;
import com.hk1949.jkhypat.home.medicine.ui.activity.MedicineDictionaryActivity;
import com.hk1949.jkhypat.home.medicine.ui.dialog.DrugsDialog;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 药品列表页面
 */
public class DrugsListFragment extends BaseFragment {

	private JsonRequestProxy rq_drugs;
	private PullToRefreshListView ptrListView;
	/**
	 * Page size sent to the server and used to derive the total page count.
	 */
	private int pageCount = 20;
	/**
	 * 1-based page for the next request; a response advances it while more pages remain.
	 */
	private int pageNo = 1;
	private String drugClassCode, drugClassName;
	private MyAdapter mAdapter;
	private View layEmpty;
	/**
	 * Same instance the adapter reads, so clearing or filling it here changes what the list shows.
	 */
	private ArrayList<DrugBean> dataLists = new ArrayList<DrugBean>();
	private TextView tvRemind;

	/**
	 * Kept so that pull refreshes repeat the same search; an empty value falls back to the class
	 * filter.
	 */
	private String drugKey = "";// 搜索关键字

	@Override
	public void initViews() {
		setRootView(R.layout.fragment_food_list);
		ptrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
		tvRemind = (TextView) findViewById(R.id.tv_remind);
		initListener();
		mAdapter = new MyAdapter(dataLists, getActivity());
		ptrListView.setAdapter(mAdapter);
		
		layEmpty = findViewById(R.id.layEmpty);
		TextView tvShowInfo = (TextView) layEmpty
				.findViewById(R.id.tvShowInfo);
		TextView tvShowInfo2 = (TextView) layEmpty
				.findViewById(R.id.tvShowInfo2);
		ImageView iv = (ImageView) layEmpty
				.findViewById(R.id.ivShowImg);
		iv.setImageResource(R.drawable.no_diet);
		tvShowInfo.setText("暂无药品展示");
		tvShowInfo2.setText("暂时没有可供查看的药品");
		// The empty layout appears whenever dataLists has no rows, including right after a request
		// clears it.
		ptrListView.setEmptyView(layEmpty);
	}

	private void initListener() {

		ptrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {// listview拉到头部时候拉一次，刷新
				// After a response with more pages left, pageNo already points one past the shown
				// page, so stepping back 2 reaches the previous page: showing page 3 with pageNo 4
				// requests page 2. On the last page pageNo was not advanced, so it steps back 1.
				// Clamped at 1.
				pageNo = pageNo - (ptrListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_START ? 1 : 2);
				if (pageNo <= 1) {
					pageNo = 1;
				}
				rqDrugs(drugKey);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {// listview滑倒底部自动加载
				// pageNo was already advanced by the last response, so repeating the request
				// fetches the next page; each request clears dataLists first, so the list holds
				// one page at a time rather than appending.
				rqDrugs(drugKey);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires fragment arguments; both values may be null, in which case no class filter is
		// sent.
		drugClassCode = getArguments().getString("drugClassCode");
		drugClassName = getArguments().getString("drugClassName");

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rqDrugs();
	}

	/**
	 * Entry point for a new search: restarts at page 1 and stores the keyword for later pulls.
	 */
	public void rqActivityDrugs(String drugKey) {
		pageNo = 1;
		this.drugKey = drugKey;
		rqDrugs(drugKey);
	}

	/**
	 * Class-only query; drugKey is not sent even if set.
	 */
	private void rqDrugs() {
		rq_drugs.cancel();
		dataLists.clear();
		mAdapter.notifyDataSetChanged();
		JSONObject params = new JSONObject();
		try {
			if(!StringUtil.isNull(drugClassCode)){
				params.put("drugClass", drugClassCode);
				params.put("carduovascularSign", true);
			}	
			params.put("pageNo", pageNo);
			params.put("pageCount", pageCount);
			rq_drugs.post(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void rqDrugs(String keyWord) {
		rq_drugs.cancel();
		dataLists.clear();
		mAdapter.notifyDataSetChanged();
		JSONObject params = new JSONObject();
		try {
			params.put("pageNo", pageNo);
			// A keyword takes priority: with one set, the class code and cardiovascular flag are
			// left out.
			if (!StringUtil.isNull(keyWord)) {
				params.put("drugName", keyWord);
			} else if (!StringUtil.isNull(drugClassCode)) {
				params.put("drugClass", drugClassCode);
				params.put("carduovascularSign", true);
			}
			params.put("pageCount", pageCount);
			rq_drugs.post(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initRQs() {
		rq_drugs = new JsonRequestProxy(MedicineURL.getDrugsURL());
		rq_drugs.setCache(false);
		// 1000*60*60*24*7 = 604,800,000 ms, seven days, which fits in an int.
		rq_drugs.setCacheTime(1000 * 60 * 60 * 24 * 7);
		rq_drugs.setCacheName("cache_drugs_lists");
		rq_drugs.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			@Override
			public void onResult(String response) {
				// Only onResult drives the list; the success and local callbacks do nothing here.
				OnResponse(response);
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
				// Ends the refresh state so the user can pull again after a failed request.
				ptrListView.onRefreshComplete();
			}

			private void OnResponse(String response) {
				ptrListView.onRefreshComplete();
				// A null from JsonUtil.getSuccess skips parsing, leaving the list as the request
				// cleared it.
				JSONObject json = JsonUtil.getSuccess(getActivity(), response);
				if (json != null) {
					ptrListView.onRefreshComplete();
					try {
						JSONObject datas = json.getJSONObject("data");
						int totalRecord = datas.getInt("totalRecord");
						// Rounds up: 45 records at 20 per page gives 2.25, so 3 pages; 0 records
						// gives 0 pages, which takes the last-page branch.
						int totalPage = (int) Math.ceil((double) totalRecord / pageCount);
						
						if (pageNo == 1) {
							dataLists.clear();
						}
						// More pages left: advance and allow pulling both ways; otherwise only
						// pull-down stays enabled and the end-of-list reminder shows.
						if (pageNo < totalPage) {
							pageNo++;
							ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
							tvRemind.setVisibility(View.GONE);
						} else {
							ptrListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							tvRemind.setVisibility(View.VISIBLE);

						}

						JSONArray objectList = datas.getJSONArray("objectList");
						for (int i = 0; i < objectList.length(); i++) {
							JSONObject jo = objectList.getJSONObject(i);
							// drugName, drugIdNo and drugPic are required, and a missing one
							// throws JSONException, stopping the loop and showing the
							// parse-failure toast; the optString fields default to "".
							String drugName = jo.getString("drugName");
							int drugIdNo = jo.getInt("drugIdNo");
							String drugPic = jo.getString("drugPic");
							String spec = jo.optString("spec");
							String drugUseUnit = jo.optString("drugUseUnit");
							String units = jo.optString("units");
							String produceCorporation = jo.optString("produceCorporation");
							
							DrugBean drug = new DrugBean();
							drug.setDrugName(drugName);
							drug.setDrugIdNo(drugIdNo);
							drug.setDrugPic(drugPic);
							drug.setSpec(spec);
							drug.setDrugUseUnit(drugUseUnit);
							drug.setUnits(units);
							drug.setProduceCorporation(produceCorporation);
							dataLists.add(drug);
							
						}
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析失败");
						e.printStackTrace();
					}
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the first class page without the keyword; drugKey itself is kept, so a later
		// pull sends it again.
		pageNo = 1;
		rqDrugs();
	}

	private class MyAdapter extends BaseAdapter {

		private ArrayList<DrugBean> dataLists = new ArrayList<DrugBean>();
		private Context context;

		public MyAdapter(ArrayList<DrugBean> dataLists, Context context) {
			// Replaces the field's initial empty list with the fragment's own list, so both share
			// one instance.
			this.dataLists = dataLists;
			this.context = context;
		}

		public int getCount() {
			return dataLists.size();
		}

		public DrugBean getItem(int position) {
			return dataLists.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and tags a holder only for a new row view; recycled views reuse their
			// holder.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.item_drug, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final DrugBean drugBean = dataLists.get(position);
			
			ImageLoader.displayImage(drugBean.getDrugPic(), holder.iv_drug, 
					ImageLoader.getCommon(R.drawable.default_liebiao_fuwu, R.drawable.default_liebiao_fuwu, 
							R.drawable.default_liebiao_fuwu));
			holder.tv_drug_name.setText(drugBean.getDrugName());
			holder.tv_drug_dosage.setText(drugBean.getSpec());
			holder.tv_drug_company.setText(drugBean.getProduceCorporation());

			// Set on every bind so the listener captures this position's drugBean, not the one a
			// recycled view showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final DrugsDialog dialog = DialogFactory.showDrugsDialog(getActivity(),
							drugClassName, drugBean.getDrugName() + " "+drugBean.getSpec(), 
							StringUtil.isNull(drugBean.getUnits())?"":drugBean.getUnits());
					dialog.setChoiceOneButton("取消", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.setChoiceTwoListener("确定", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						double drugNum = 	dialog.getDrugNum();
							// Doses under the stepper's 0.5 minimum are refused with a toast.
							// Otherwise the amount is stored as text (1.5 becomes "1.5") and the
							// dialog closes. Then the host, which must be a
							// MedicineDictionaryActivity for the cast to succeed, receives the
							// drug.
							if(drugNum < 0.5){
								Toast.makeText(getActivity(), "剂量不能为0", Toast.LENGTH_SHORT).show();
							}else{
								drugBean.setDrugUseAmount(drugNum+"");
								dialog.dismiss();
								((MedicineDictionaryActivity)getActivity()).addDrugInfo(drugBean);
							}
						}
					});
				}
			});


			return convertView;

		}

		public class ViewHolder {
			public TextView tv_drug_name;
			public TextView tv_drug_dosage;
			public ImageView iv_drug;
			public TextView tv_drug_company;

			public void initView(View v) {
				tv_drug_name = (TextView) v.findViewById(R.id.tv_drug_name);
				tv_drug_dosage = (TextView) v.findViewById(R.id.tv_drug_dosage);
				iv_drug = (ImageView) v.findViewById(R.id.iv_drug);
				tv_drug_company = (TextView) v.findViewById(R.id.tv_drug_company);

			}
		}
	}
}
