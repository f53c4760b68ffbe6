/*
 * Shows the diagnosis for one symptom: a grid of related symptoms the user can select and a list
 * of candidate diseases with likelihood percentages. onCreate itself drives setup. It reads the
 * extras, builds the request and posts the first query with symptomIdNo alone, then creates the
 * grid and disease adapters. That first response fills both lists. Confirm reposts with the
 * selected grid items' ids, and that response refreshes only the diseases. One proxy, rq_disease,
 * serves both queries, so rqDisease sets the matching listener before each post.
 */
package com.hk1949.jkhypat.id.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.SymptomResultAdapter;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.SymptomResultBean;
import com.hk1949.jkhypat.doctor.ChooseDoctorActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能问诊 - 结果 Fragment
 */

public class SymptomResultFragment extends BaseFragment implements View.OnClickListener
{
	private TextView tvDetailInfo;
	private GridView gridView;
	private ListView listView;
	private TextView tvConsult;
	private TextView tvConfirm;
	private String  sexValue,symName,partName;
	/**
	 * Static, so every instance of this fragment shares one value, and each initViews call
	 * overwrites it.
	 */
	private static int symptomIdNo;
	
	/**
	 * Shared by reference with DiseaseAdapter, so the handlers clear and refill it rather than
	 * replacing it.
	 */
	private ArrayList<SymptomResultBean.DiseaseBean> diseaseLists = new ArrayList<SymptomResultBean.DiseaseBean>();
	private ArrayList<SymptomResultBean.SymptomBean> sysptomLists = new ArrayList<SymptomResultBean.SymptomBean>();
	
	private JsonRequestProxy rq_disease;
	private SymptomResultAdapter adapter;
	private DiseaseAdapter diseaseAdapter;
	/**
	 * Null until the first confirm, when updateResult fills it from the grid adapter.
	 */
	private ArrayList<SymptomResultBean.SymptomBean> selectedBeans;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setRootView(inflate(R.layout.fragment_symptom_result));
		initViews();
		initRQs();
		// An empty sysptomLists selects the first-query path, which sends symptomIdNo and later
		// fills both lists.
		rqDisease(sysptomLists);
		// The handlers call notifyDataSetChanged on adapter and diseaseAdapter, so both must exist
		// by the time a response is delivered.
		gridView();
		diseaseListView();
		
		setListeners();
	}
	
	
	@Override
	public void initViews() 
	{
		Intent intent = getActivity().getIntent();
		// A missing extra gives 0, and 0 is then sent as the single symptom id.
		symptomIdNo = intent.getIntExtra("symptomIdNo", 0);
		sexValue = intent.getStringExtra("sexValue");
		symName = intent.getStringExtra("symName");
        partName = intent.getStringExtra("partName");
		
		tvConsult = (TextView) findViewById(R.id.tv_consult);
		tvConfirm = (TextView) findViewById(R.id.tv_confirm);
		tvDetailInfo = (TextView) findViewById(R.id.tvDetailInfo);
		gridView = (GridView) findViewById(R.id.gv_gridview);
		// For example, sex A, part B and symptom C give A性>B>C. Without a part, the middle segment
		// is dropped.
		if(StringUtil.isNull(partName)){
			tvDetailInfo.setText(sexValue+"性"+">"+symName);
		}else{
			tvDetailInfo.setText(sexValue+"性"+">"+partName+">"+symName);
		}
		
	}

	@Override
	public void initRQs() 
	{
		rq_disease = new JsonRequestProxy(URL.queryDiseaseDict());
		
	}
	private void setListeners()
    {
    	tvConsult.setOnClickListener(this);
    	tvConfirm.setOnClickListener(this);
    }
	
	private void rqDisease(ArrayList<SymptomResultBean.SymptomBean> datas)
	{
		showProgressDialog();
		rq_disease.cancel();
		JSONObject jo = new JSONObject();
		JSONArray arr = new JSONArray();
		
		try {
			if (datas.isEmpty()) {
				// The listener is swapped before posting because both queries share rq_disease.
				rq_disease.setJsonResponseListener(firstJsonResponseListener);
				arr.put(symptomIdNo); 
			}else {
				rq_disease.setJsonResponseListener(diseaseJsonResponseListener);
				for (int i = 0; i < datas.size(); i++) 
				{
					arr.put(datas.get(i).getDiseaseIdNo());
				}
			}
			
			jo.put("symptomIdList", arr);
			rq_disease.post(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private JsonRequestProxy.JsonResponseListener diseaseJsonResponseListener = new JsonRequestProxy.JsonResponseListener() 
	{
		
		@Override
		public void onResult(String response) {
			onResponse(response);
		}
		
		private void onResponse(String response) {
			// The dialog is hidden before parsing, so it closes on every result, including one
			// that fails the success check.
			hideProgressDialog();
			JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
			if (jo != null) {
				try {
					// Only diseases are replaced, which leaves the symptom grid and its selection
					// in place.
					diseaseLists.clear();
					JSONObject json = jo.getJSONObject("data");
					JSONArray bean = json.getJSONArray("diseaseBean");
					Gson gson = new Gson();
					for (int i = 0; i < bean.length(); i++) {
						JSONObject object = bean.getJSONObject(i);
						SymptomResultBean.DiseaseBean disease = gson.fromJson(object.toString(), SymptomResultBean.DiseaseBean.class);
						diseaseLists.add(disease);
					}
					diseaseAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					ToastFactory.showToast(getActivity(), "解析错误");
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
			hideProgressDialog();
			ToastFactory.showToast(getActivity(), erroMessage);
		}
	};
	private JsonRequestProxy.JsonResponseListener firstJsonResponseListener = new JsonRequestProxy.JsonResponseListener() 
	{
		
		@Override
		public void onResult(String response) {
			onResponse(response);
		}
		
		private void onResponse(String response) {
			hideProgressDialog();
			JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
			if (jo != null) {
				try {
					// Both lists are cleared before either array is read. If a key is missing, the
					// lists stay empty and a toast is shown.
					diseaseLists.clear();
					sysptomLists.clear();
					JSONObject json = jo.getJSONObject("data");
					JSONArray bean = json.getJSONArray("diseaseBean");
					JSONArray symptomBean = json.getJSONArray("symptomBean");
					Gson gson = new Gson();
					for (int i = 0; i < bean.length(); i++) {
						JSONObject object = bean.getJSONObject(i);
						SymptomResultBean.DiseaseBean disease = gson.fromJson(object.toString(), SymptomResultBean.DiseaseBean.class);
						diseaseLists.add(disease);
					}
					for (int i = 0; i < symptomBean.length(); i++) {
						JSONObject object = symptomBean.getJSONObject(i);
						SymptomResultBean.SymptomBean symptom = gson.fromJson(object.toString(), SymptomResultBean.SymptomBean.class);
						sysptomLists.add(symptom);
					}
					
					diseaseAdapter.notifyDataSetChanged();
					// This notifies the grid adapter.
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					ToastFactory.showToast(getActivity(), "解析错误");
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
			hideProgressDialog();
			ToastFactory.showToast(getActivity(), erroMessage);
		}
	};
	
	private void gridView()
	{
		adapter = new SymptomResultAdapter(getActivity(),sysptomLists );
		gridView.setAdapter(adapter);
		
	}
	private void diseaseListView()
	{
		listView = (ListView) findViewById(R.id.listview);
		diseaseAdapter = new DiseaseAdapter(getActivity(), diseaseLists);
		listView.setAdapter(diseaseAdapter);
		
		
	}


	@Override
	public void onClick(View v) 
	{
			switch (v.getId()) 
			{
			case R.id.tv_confirm:
				// updateResult must run first, since it sets selectedBeans from the grid. If
				// nothing is selected and the list comes back empty, the first query runs again
				// and reloads the grid.
				updateResult();
				rqDisease(selectedBeans);
				break;
			case R.id.tv_consult:
				Intent intent = new Intent(getActivity(), ChooseDoctorActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
	}
	private void updateResult() 
	{
		// Whatever list getSelected returns becomes the input to the next rqDisease call.
		selectedBeans = adapter.getSelected();
		for (SymptomResultBean.SymptomBean bean : selectedBeans) {

		}
	}

	public class DiseaseAdapter extends BaseAdapter {
		public Context context;
		public LayoutInflater inflater;
		public ArrayList<SymptomResultBean.DiseaseBean> diseaseLists = new ArrayList<SymptomResultBean.DiseaseBean>();
		
		public DiseaseAdapter(Context context, ArrayList<SymptomResultBean.DiseaseBean> sysptomLists) {
			this.context = context;
			// Keeps the caller's list object, replacing the one made by the field initializer.
			// This field hides the fragment field of the same name.
			this.diseaseLists = sysptomLists;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return diseaseLists.size();
		}
		@Override
		public SymptomResultBean.DiseaseBean getItem(int position) {
			return diseaseLists.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated once, and the holder is cached in the view's tag for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.symptom_result_item, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			SymptomResultBean.DiseaseBean bean = getItem(position);
			
			holder.tvName.setText(bean.getDisease().getDiseaseName());
			// The fraction is truncated to a whole percent. For example, a weight of 0.756 gives
			// 75.6, shown as 75%可能性 and as secondary progress 75.
			int weight = (int)(bean.getWeight()*100.0);
			
			holder.tvValue.setText(weight+"%可能性");
			holder.progressBar.setSecondaryProgress(weight);
			
			return convertView;
		}
		
		public class ViewHolder {
			public TextView tvName, tvValue;
			public ProgressBar progressBar;
			public void initView(View v) {
				tvName = (TextView) v.findViewById(R.id.tv_name);
				tvValue = (TextView) v.findViewById(R.id.tv_value);
				progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
			}
		}
		
	}


	
}
