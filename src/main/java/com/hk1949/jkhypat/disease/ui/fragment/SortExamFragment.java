/*
 * Shows a list of examination items that is fetched in one request and grouped by the first letter
 * of each item's pinyin, with a side letter bar that jumps between groups. It switches to a flat
 * list of server search results when a query is submitted. onCreateView wires the views, builds
 * both request proxies, installs the sorted adapter and starts the fetch. The exam response fills
 * phyLists and mIndex, which SortAdapter reads to place letter headers and row borders. The search
 * box drives chooseMode, which swaps the adapter, side bar visibility and refresh listener;
 * tapping a row in either list opens a web page for that item.
 */
package com.hk1949.jkhypat.disease.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.PhysicalBean;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.WebViewerActivity;
import com.hk1949.jkhypat.sortlistview.ClearEditText;
import com.hk1949.jkhypat.sortlistview.SideBar;
import com.hk1949.jkhypat.sortlistview.SortModel;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortExamFragment extends Fragment{

	private SideBar sideBar;
	private TextView tvDialog;
	private PullToRefreshListView pullListView;
	private JsonRequestProxy rq_exam;
	private SortAdapter sortAdapter;
	/**
	 * Full exam list, refilled from the exam response; the same instance is handed to SortAdapter,
	 * so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<PhysicalBean> phyLists = new ArrayList<PhysicalBean>();
	/**
	 * Search results rendered by searchAdapter, cleared and refilled on each successful search
	 * response.
	 */
	private ArrayList<PhysicalBean> phyLists2 = new ArrayList<PhysicalBean>();
	/**
	 * Maps a lowercase first pinyin character (or "#") to the adapter position where that letter's
	 * group starts; read by the side bar listener and by SortAdapter's section methods.
	 */
	private HashMap<String, Integer> mIndex = new HashMap<String, Integer>();
	private ClearEditText searchClearEdit;
	private JsonRequestProxy rq_search;
	/**
	 * pageNo and pageCount are sent as strings with every search; pageNo is reset to 1 on a
	 * pull-down refresh.
	 */
	private int pageNo = 1;
	private int pageCount = 100000;
	
	/**
	 * Last submitted query, reused when the search list is refreshed.
	 */
	private String searchName;
	// 1: sorted list with side bar, 2: search results
	private int mode = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pull_examination_items, container,false);
		sideBar = (SideBar) rootView.findViewById(R.id.sidebar);
		tvDialog = (TextView) rootView.findViewById(R.id.dialog);
		tvDialog.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#44000000")));
		sideBar.setTextView(tvDialog);
		initView(rootView);
		initRQs();
		// Must run before rqExam, because init inside it creates sortAdapter, which the exam
		// response handler notifies.
		initListView();
		rqExam();
		return rootView;
	}
	
	private void initView(View v){
		searchClearEdit = (ClearEditText) v.findViewById(R.id.filter_edit);
		pullListView = (PullToRefreshListView) v.findViewById(R.id.ptrlv_project_list);
		searchClearEdit.setHint("请输入体检项目名称:如肝功能");
		searchClearEdit.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, 0, (int)DensityUtil.fromDpToPx(1), Color.parseColor("#AFAFAF")));
		searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returns true only for the search IME action or the search key, consuming that
				// event; other actions fall through to default handling.
				boolean flag = false;
				if(actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)){
					searchName = searchClearEdit.getText().toString();
					// A non-empty query switches to search mode and requests results; an empty one
					// returns to the sorted list and leaves phyLists2 as it was.
					if(!TextUtils.isEmpty(searchName)){
						chooseMode(2);
						rqSearch(searchName);
					}else{
						searchName = "";
						chooseMode(1);
					}
					KeyBoardUtil.hideKeyBoard(getActivity(), searchClearEdit);
					flag = true;
				}
				return flag;
			}
		});
	}
	
	private void initRQs(){
		rq_exam = new JsonRequestProxy(getActivity(),
				URL.queryPhyAllExams());
		rq_exam.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener(){

			@Override
			public void onResult(String response) {
				// For the full list, parsing happens in onResult; every callback of this listener
				// stops the refresh indicator.
				pullListView.onRefreshComplete();
				examResponse(response);
			}
			
			@SuppressLint("DefaultLocale")
			private void examResponse(String response){
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				// When getSuccess yields null, phyLists and mIndex keep their previous contents.
				if(jo!=null){
					try {
						phyLists.clear();
						mIndex.clear();
						JSONArray json = jo.getJSONArray("data");
						// Holds the previous item's initial; starting at Character.MIN_VALUE makes
						// the first item open a group.
						char firstSection = Character.MIN_VALUE;
						for(int i = 0; i < json.length(); i++){
							JSONObject object = json.getJSONObject(i);
							int physicalIdNo = object.getInt("physicalIdNo");
							String physicalClass = object.getString("physicalClass");
							String physicalName = object.getString("physicalName");
							int modifyDateTime = object.getInt("modifyDateTime");
							String pinyin = object.getString("pinyin");
							// Items with no pinyin get "#", so they form their own "#" group.
							if(TextUtils.isEmpty(pinyin) || ("null").equals(pinyin)){
								pinyin = "#";
							}
							Logger.e("pinyin " + pinyin + " pos " + i);
							pinyin = pinyin.toLowerCase();
							Logger.e("charAt" + pinyin.charAt(0));
							// A new group starts whenever the initial differs from the previous
							// item's, e.g. pinyin "gan", "gao", "xue" gives g→0 and x→2; if a
							// letter appears again after another letter, put replaces its earlier
							// start.
							if(firstSection != pinyin.charAt(0)){
								firstSection = pinyin.charAt(0);
								Logger.e("String.valueOf(firstSection) " + String.valueOf(firstSection) + " Integer.valueOf(i) " + Integer.valueOf(i));
								mIndex.put(String.valueOf(firstSection), i);
							}
							
							PhysicalBean phy = new PhysicalBean();
							phy.modifyDateTime = modifyDateTime;
							phy.physicalClass = physicalClass;
							phy.physicalIdNo = physicalIdNo;
							phy.physicalName = physicalName;
							phy.pinyin = pinyin;
							phyLists.add(phy);
						}
						Set<String> keys = mIndex.keySet();
						for(String key : keys){
							Logger.e("key " + key + " value " + mIndex.get(key));
						}
						// The adapter reads phyLists directly, so a single notify after the loop
						// redraws the whole list.
						sortAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						// Items parsed before the failure remain in phyLists, so the adapter is
						// still notified to match them.
						sortAdapter.notifyDataSetChanged();
						ToastFactory.showToast(getActivity(), "解析错误");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseSuccess(String response) {
				pullListView.onRefreshComplete();
			}

			@Override
			public void onResponseLocal(String response) {
				pullListView.onRefreshComplete();
			}

			@Override
			public void onResponseError(String erroMessage) {
				pullListView.onRefreshComplete();
				ToastFactory.showToast(getActivity(), erroMessage);
			}
		});
		
		rq_search = new JsonRequestProxy(URL.searchExamByCon());
	    rq_search.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener(){

			@Override
			public void onResult(String response) {
				searchResponse(response);
			}

			private void searchResponse(String response){
				
			}
			
			@Override
			public void onResponseSuccess(String response) {
				// Search results are parsed here rather than in onResult, and pinyin is kept as
				// received because the search list shows no letter groups.
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if(jo!=null){
					// The refresh indicator is stopped here only when the response yields a JSON
					// object.
					pullListView.onRefreshComplete();
					try {
						phyLists2.clear();
						JSONObject data = jo.getJSONObject("data");
						JSONArray array = data.getJSONArray("objectList");
						for(int i = 0; i < array.length(); i++){
							JSONObject object = array.getJSONObject(i);
							int physicalIdNo = object.getInt("physicalIdNo");
							String physicalClass = object.getString("physicalClass");
							String physicalName = object.getString("physicalName");
							int modifyDateTime = object.getInt("modifyDateTime");
							String pinyin = object.getString("pinyin");
							PhysicalBean phy = new PhysicalBean();
							phy.modifyDateTime = modifyDateTime;
							phy.physicalClass = physicalClass;
							phy.physicalIdNo = physicalIdNo;
							phy.physicalName = physicalName;
							phy.pinyin = pinyin;
							phyLists2.add(phy);
						}
						searchAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						searchAdapter.notifyDataSetChanged();
						ToastFactory.showToast(getActivity(), "解析错误");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseLocal(String response) {
			}

			@Override
			public void onResponseError(String erroMessage) {
				pullListView.onRefreshComplete();
				ToastFactory.showToast(getActivity(), erroMessage);
			}
	    	
	    });
	}
	
	private void rqExam(){
		// Drops any pending exam request before posting an empty parameter map.
		rq_exam.cancel();
		HashMap<String, String> maps = new HashMap<String, String>();
		rq_exam.post(maps);
	}
	
	private void rqSearch(String searchName){
		// Drops any pending search request before posting the paging fields and the query.
		rq_search.cancel();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("pageNo", pageNo + "");
		maps.put("pageCount", pageCount + "");
		maps.put("search", searchName);
		rq_search.post(maps);
	}
	
	private void init(){
		//该字母首次出现的位置  
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Side bar letters are lowercased to match mIndex keys, which come from lowercased
				// pinyin; letters with no items give -1 and the list does not move.
				String lowerS = s.toLowerCase();
				int pos = sortAdapter.getPositionForSection(lowerS.charAt(0));
				if (pos != -1) {
					Logger.e("pos " + pos);
					// Selects the ListView row one past the adapter index stored in mIndex.
					pullListView.getRefreshableView().setSelection(pos + 1);
				}
			}
		});
		
		// sortAdapter receives the fragment's phyLists instance, so later refills show up after
		// notifyDataSetChanged.
		sortAdapter = new SortAdapter(getActivity(), phyLists);
		pullListView.setAdapter(sortAdapter);
	}
	
	
	private BaseAdapter searchAdapter = new BaseAdapter(){

		@Override
		public int getCount() {
			return phyLists2.size();
		}

		@Override
		public PhysicalBean getItem(int position) {
			return phyLists2.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if(convertView == null){
				convertView = getActivity().getLayoutInflater().inflate(R.layout.project_sort_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.initView(convertView);
				convertView.setTag(mViewHolder);
			}else{
				mViewHolder = (ViewHolder)convertView.getTag();
			}
			final PhysicalBean physical = getItem(position);
			mViewHolder.tvName.setText(physical.physicalName);
			// The listener is set on every bind because rows are recycled, so each click captures
			// the item currently shown in that row.
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), WebViewerActivity.class);
					intent.putExtra("title", physical.physicalName);
					intent.putExtra("URL", URL.queryDetailExams(physical.physicalIdNo));
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		class ViewHolder{
			private TextView tvName;
			private void initView(View v){
				tvName = (TextView)v.findViewById(R.id.tv_name);
			}
		}
		
	};
	
	private void initListView(){
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullListView.setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>(){
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// pageNo is reset, but rqExam sends no paging fields; both pull directions
						// issue the same full request.
						pageNo = 1;
						rqExam();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						rqExam();
					}
				}
		);
		// Runs last so the side bar listener and sortAdapter are attached after the list's mode
		// and refresh listener are set.
		init();
	}
	
	private class SortAdapter extends BaseAdapter implements SectionIndexer{

		/**
		 * The initializer is replaced in the constructor; this field shadows the fragment's
		 * phyLists but refers to the same list object.
		 */
		private ArrayList<PhysicalBean> phyLists = new ArrayList<PhysicalBean>();
		private LayoutInflater inflater;
		private Context context;
		
		public SortAdapter(Context context, ArrayList<PhysicalBean> phyLists) {
			this.inflater = LayoutInflater.from(context);
			this.context = context;
			this.phyLists = phyLists;
		}
		
		public int getCount() {
			return this.phyLists.size();
		}

		/**
		 * Ignores the list it is given and only asks the ListView to redraw from the shared
		 * phyLists.
		 */
		public void updateListView(List<SortModel> list){
			notifyDataSetChanged();
		}
		
		public PhysicalBean getItem(int position) {
			return phyLists.get(position);
		}

		public long getItemId(int position) {
			return position;
		} 

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vHolder = null;
			if (convertView == null) {
				//如果缓存viewView为空，那么初始化viewView，用holder中的内部类方便与快速访问
				convertView = inflater.inflate(R.layout.project_exam_item, null);
				vHolder = new ViewHolder();
				vHolder.initView(convertView);
				convertView.setTag(vHolder);//使用setTag与getTag方便与访问holder
			} else {
				vHolder = (ViewHolder) convertView.getTag();
			}
			// A row shows the letter header only if it is the stored start of its group; with g→0
			// and x→2, rows 0 and 2 show "G" and "X" and row 1 hides its header.
			int section = getSectionForPosition(position);
			int first_appear_position = getPositionForSection(section);
			if( position == first_appear_position )
			{
				Logger.e("当前位置 " + position + " 首字母位置 " + first_appear_position + " 是首位置");
				vHolder.layoutCat.setVisibility(View.VISIBLE);
				vHolder.tvCatalog.setText(getItem(position).getPinyin().subSequence(0, 1).toString().toUpperCase());
			}
			else
			{
				vHolder.layoutCat.setVisibility(View.GONE);
				Logger.e("当前位置 " + position + " 首字母位置 " + first_appear_position + " 不是首位置");
			}
			
			// The bottom border is hidden when the next row starts a new group and shown
			// otherwise, including on the last row; with g→0 and x→2, row 1 hides it and rows 0
			// and 2 show it.
			if( position+1 < getCount() )
			{
				int next_section = getSectionForPosition(position + 1);
				if( (position + 1 ) == getPositionForSection(next_section) )
				{
					vHolder.vBottom.setVisibility(View.GONE);
				}
				else
				{
					vHolder.vBottom.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				vHolder.vBottom.setVisibility(View.VISIBLE);
			}


			final PhysicalBean phy = getItem(position);
			vHolder.tvTitle.setText(phy.getPhysicalName());
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), WebViewerActivity.class);
					intent.putExtra("title", phy.physicalName);
					intent.putExtra("URL", URL.queryDetailExams(phy.physicalIdNo));
					startActivity(intent);
				}
			});
			
			return convertView;
		}

		public int getPositionForSection(int section) {
			// The section number is a character code, cast back to a char so it can be looked up
			// by its string key in mIndex.
			char value = (char) section;
			Logger.e("getPositionForSection " + String.valueOf(value));
			Integer pos = mIndex.get(String.valueOf(value));
			if(pos!=null){
				return pos;
			}else{
				return -1;
			}
		}

		public int getSectionForPosition(int position) {
			// Uses the character code of the item's first pinyin character as its section number,
			// so sections and mIndex keys line up.
			return getItem(position).getPinyin().charAt(0);
		}

		public Object[] getSections() {
			// Returns no section labels; letter lookup goes only through mIndex.
			return null;
		}
		
		private class ViewHolder {
			private TextView tvCatalog;
			private TextView tvTitle;
			private View layoutCat;
			private View vBottom;
			private void initView(View v){
				tvCatalog = (TextView) v.findViewById(R.id.tv_catalog);
				tvTitle = (TextView) v.findViewById(R.id.tv_title);
				layoutCat = v.findViewById(R.id.lay_catalog);
				vBottom = v.findViewById(R.id.v_bottom_border);
			}
		}
	}
	
	private void chooseMode(int mode){
		// Calling with the current mode does nothing, so repeated searches keep the search adapter
		// and listener already in place.
		if(this.mode != mode){
			this.mode = mode;
			switch(mode){
			case 1:
				sideBar.setVisibility(View.VISIBLE);
				pullListView.setAdapter(sortAdapter);
				pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
				break;
			case 2:
				sideBar.setVisibility(View.GONE);
				pullListView.setAdapter(searchAdapter);
				// In search mode, pull refreshes repeat the last query through rqSearch instead of
				// reloading the full exam list.
				pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageNo = 1;
						rqSearch(searchName);
					}
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						rqSearch(searchName);
					}
				});
				break;
			}
		}
	}
}
