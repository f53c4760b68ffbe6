/*
 * Searches symptoms by name and shows the results in a paged pull-to-refresh list. Typing or the
 * search key stores the text in searchName, resets pageNo to 1 and calls rqSymptom, which shows a
 * toast and posts nothing when the text is empty. sysptomResponse pages the results: page 1
 * replaces the list, later pages append, and pageNo advances while more pages remain. Tapping a
 * result opens SymptomResultActivity with its code, its name and the sexValue extra this screen
 * was launched with.
 */
package com.hk1949.jkhypat.id.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.DiagnosisSubAdapter;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.Symptom;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSysptomActivity extends BaseActivity {

	private ArrayList<Symptom> sysptomLists = new ArrayList<Symptom>();
	private Symptom sysptom;
	private DiagnosisSubAdapter subAdatper;
	private PullToRefreshListView pullListView; // 下拉刷新
	private JsonRequestProxy rq_symptom;
	private EditText etSearch;
	/**
	 * Read from the "sexValue" launch extra and forwarded unchanged; it is null when the caller
	 * did not set that key.
	 */
	private String sexValue;
	/**
	 * Next page to request. Each new search text or pull-down resets it to 1, and sysptomResponse
	 * advances it while pages remain.
	 */
	private int pageNo = 1;
	private int pageCount = 10;
	private String searchName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_health_info);
		initView();
		initRQs();
		// Must follow initView, which finds pullListView.
		initListView();
	}

	private void initView() {
		setLeftImageButtonListener(finishActivity);
		sexValue = getIntent().getStringExtra("sexValue");
		pullListView = (PullToRefreshListView) findViewById(R.id.listview);
		etSearch = (EditText) findViewById(R.id.et_search);
		etSearch.setHint("请输入搜索的症状名称  如:咳嗽");
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change that leaves text in the box starts a new search at page 1. Clearing
				// the box only empties searchName, so the previous results stay listed.
				searchName = etSearch.getText().toString();
				pageNo = 1;
				if (s.length() > 0) {
					rqSymptom();
				} else {
					searchName = "";
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the IME search action or a hardware search key starts a search. event can
				// be null for IME actions, hence the null check.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
					// 搜索请求网络并做出相应操作
					searchName = etSearch.getText().toString();
					pageNo = 1;
					if (!TextUtils.isEmpty(searchName)) {
						rqSymptom();
					} else {
						searchName = "";
					}
					KeyBoardUtil.hideKeyBoard(getActivity(), etSearch);
					// Returning true consumes the search action; any other action returns false
					// and keeps its default handling.
					return true;
				}
				return false;
			}
		});
		etSearch.requestFocus();
		// The box gets focus and the keyboard opens as soon as the screen starts.
		KeyBoardUtil.showKeyBoard(getActivity(), etSearch);
	}
	private void initListView() {
		subAdatper = new DiagnosisSubAdapter(getActivity(), sysptomLists,
				sysptom);
		pullListView.setAdapter(subAdatper);
		subAdatper.setCallBack(new DiagnosisSubAdapter.CallBack() {
			@Override
			public void select(int pos, Symptom bean) {
				sysptom = bean;
				Intent intent = new Intent(getActivity(),
						SymptomResultActivity.class);
				Logger.e("Tag", "symptomIdNo===" + sysptom.getSymptomCode());
				// The symptom code, not symptomIdNo, is sent under the key "symptomIdNo", together
				// with the symptom name and sexValue.
				intent.putExtra("symptomIdNo", sysptom.getSymptomCode());
				intent.putExtra("sexValue", sexValue);
				intent.putExtra("symName",sysptom.getSymptomName());
				startActivity(intent);
				
			}
		});
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads the current search from page 1, so the list is replaced.
				pageNo = 1;
				rqSymptom();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// pageNo was already advanced by the previous response, so this fetches the
				// following page.
				rqSymptom();
			}

		});
	}

	private void rqSymptom() {
		Logger.e("rose", "--searchName--"+searchName+"--boolean--"+StringUtil.isEmpty(searchName));
		// Empty or null search text, including a pull on an empty search, only shows a toast.
		if(StringUtil.isEmpty(searchName)){
			ToastFactory.showToast(getActivity(), "搜索内容不能为空");
		}else{
			rq_symptom.cancel();
			HashMap<String, String> maps = new HashMap<String, String>();
			// The search text is sent with the page number and page size.
			maps.put("search", searchName);
			maps.put("pageNo", String.valueOf(pageNo));
			maps.put("pageCount", String.valueOf(pageCount));
			rq_symptom.post(maps);
			
		}
		
	}

	private void initRQs() {
		// 按名称搜索症状
		rq_symptom = new JsonRequestProxy(URL.queryByPart());
		rq_symptom.setCache(true);
		rq_symptom.setCacheName("cache_sysptom_disease");
		// 604,800,000 milliseconds, or seven days.
		rq_symptom.setCacheTime(1000L * 60 * 60 * 24 * 7);
		rq_symptom.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String response) {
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
				// On error the dialog and refresh spinner are cleared and the message is shown;
				// the list is not changed.
				hideProgressDialog();
				pullListView.onRefreshComplete();
				ToastFactory.showToast(getActivity(), erroMessage);
			}
		});
	}
	/**
	 * 解析症状搜索的结果
	 * 
	 * @param response
	 */
	private void sysptomResponse(String response) {
		hideProgressDialog();
		pullListView.onRefreshComplete();
		JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
		if (jo != null) {
			try {
				JSONObject json = jo.getJSONObject("data");
				int totalRecord = json.getInt("totalRecord");
				// Example: 11 records at 10 per page gives ceil(1.1) = 2 pages, so after page 1
				// pageNo becomes 2 and pull-up is enabled.
				int totalPage = (int) Math.ceil((double) totalRecord
						/ pageCount);
				// Only a page-1 response replaces the list, so typing a new word discards the old
				// results.
				if(pageNo == 1){
					sysptomLists.clear();
				}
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
					Symptom bean = gson.fromJson(object.toString(), Symptom.class);
					
					sysptomLists.add(bean);
				}
				// The adapter shares sysptomLists, so notifying it shows the parsed items.
				subAdatper.notifyDataSetChanged();
			} catch (JSONException e) {
				ToastFactory.showToast(getActivity(), "解析错误");
				e.printStackTrace();
			}
		}
	}
	
	
}
