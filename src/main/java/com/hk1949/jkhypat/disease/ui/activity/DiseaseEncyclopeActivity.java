/*
 * Shows a paged, pull-to-refresh list of diseases that can come from four sources: the hot list, a
 * name search, a body-part filter or a department filter. Every disease query goes through the one
 * proxy rq_all: the caller switches its URL, resets pageNo and posts, and one listener fills
 * diseaseLists for the adapter. The two top-right icons open a two-level picker panel for body
 * parts or departments, fetching the category tree the first time it is needed. Pull refresh reads
 * rq_all's current URL, plus rqListByClassMode for class queries, to know which query to repeat.
 */
package com.hk1949.jkhypat.disease.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.ParBodyAdapter;
import com.hk1949.jkhypat.adapter.ParDeptAdapter;
import com.hk1949.jkhypat.adapter.SubBodyAdapter;
import com.hk1949.jkhypat.adapter.SubDeptAdapter;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.BodyBean;
import com.hk1949.jkhypat.bean.Department;
import com.hk1949.jkhypat.bean.DiseaseBean;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.SharedWebViewer;
import com.hk1949.jkhypat.sortlistview.ClearEditText;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiseaseEncyclopeActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * layoutBody and layoutDept are the two picker panels; at most one is visible, and backTitle
	 * hides both.
	 */
	private View layoutRoot;
	private View layoutBody;
	private View layoutDept;
	
	/**
	 * Shared by all disease-list queries; its URL records which query is active, which
	 * pull-to-refresh relies on.
	 */
	private JsonRequestProxy rq_all;
	private JsonRequestProxy rq_body;
	private JsonRequestProxy rq_dept;
	
	private PullToRefreshListView pullListView;
	private ImageView ivBody;
	private ImageView ivDepartment;
	private ClearEditText searchClearEdit;
	
	private MyAdapter mAdapter;
	private View layEmpty;

	/**
	 * Page to request next: reset to 1 for a fresh query and increased by allResponse after each
	 * page while more pages remain.
	 */
	private int pageNo = 1;	//页码
	private int pageCount = 30;	//每页条数
	/**
	 * 1 means the class query was by body part, 2 by department; read only by pull-to-refresh when
	 * rq_all points at listDiseaseByClass.
	 */
	private int rqListByClassMode = 0;
	/**
	 * The same list object is handed to MyAdapter, so clearing or adding here followed by
	 * notifyDataSetChanged updates the list view.
	 */
	private ArrayList<DiseaseBean> diseaseLists = new ArrayList<DiseaseBean>();
	
	//body value
	private BodyBean parBody;
	/**
	 * The parent item picked in the body panel and the item whose partCode is sent as classCode;
	 * either a child item or a parent that has no children.
	 */
	private BodyBean subBody;
	private ArrayList<BodyBean> parBodyLists = new ArrayList<BodyBean>();
	private ArrayList<BodyBean> subBodyLists = new ArrayList<BodyBean>(); 
	
	//dept value
	private Department parDept;
	/**
	 * Same roles as the body pair, with deptCode sent as classCode.
	 */
	private Department subDept;
	private ArrayList<Department> parDeptLists = new ArrayList<Department>();
	private ArrayList<Department> subDeptLists = new ArrayList<Department>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views are looked up before listeners are attached, and rq_all and
		// mAdapter must both exist before the first rqDiseases, whose response writes through the
		// adapter.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disease_encyclope);
		setTitle("疾病百科");
		initView();
		setListeners();
		initRQs();
		initListView();
		
		//进入页面就开始发请求
		rqDiseases();
	}

	private void initView() {
		setLeftImageButtonListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		pullListView = (PullToRefreshListView) findViewById(R.id.ptrlv_disease_list);
		layoutBody = findViewById(R.id.layout_body);
		layoutDept = findViewById(R.id.layout_dept);
		layoutRoot = findViewById(R.id.lay_headviewroot);
		
		ivBody = (ImageView) findViewById(R.id.iv_top_right2);
		ivDepartment = (ImageView) findViewById(R.id.iv_top_right);
		
		searchClearEdit = (ClearEditText) findViewById(R.id.filter_edit);
		searchClearEdit.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, 0, (int)DensityUtil.fromDpToPx(1), Color.parseColor("#AFAFAF")));
		searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles only the keyboard search action or the hardware search key; any other
				// action returns false so the default handling still runs.
				boolean flag = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH 
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
					String searchName = searchClearEdit.getText().toString();
					// A new search always starts at page 1; empty text falls back to the hot list
					// rather than sending an empty name.
					pageNo =1;
					if (!TextUtils.isEmpty(searchName)) {
						rq_all.setURL(URL.queryDiseaseByName());
						rqDiseaseByName();
					}else{
						rq_all.setURL(URL.getHotDisease());
						rqDiseases();
					}
					flag = true;
				}
				return flag;
			}
		});
		
		// The empty view is shown by the pull list automatically whenever the adapter has no rows.
		layEmpty = findViewById(R.id.layEmpty);
		TextView tvShowInfo1 = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
		TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
		ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
		ivShowImg.setImageResource(R.drawable.no_disease);
		tvShowInfo1.setText("暂无疾病百科");
		tvShowInfo2.setText("暂时没有可供查看的疾病百科");
		pullListView.setEmptyView(layEmpty);
	}
	
	/**
	 * Closes both picker panels and restores the main title; it does not change the active query.
	 */
	private void backTitle() {
		setTitle("疾病百科");
		layoutBody.setVisibility(View.GONE);
		layoutDept.setVisibility(View.GONE);
	}

	private void initRQs() {
		rq_all = new JsonRequestProxy(URL.getHotDisease());
		
		// The cache time 604800000 works out to seven days when read as milliseconds; the same
		// value is used for all three proxies.
		rq_all.setCache(true);
		rq_all.setCacheTime(604800000L);
		rq_all.setCacheName("cache_disease_all");
		rq_all.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String response) {
			}

			@Override
			public void onResponseSuccess(String response) {
				allResponse(response);

			}

			@Override
			public void onResponseLocal(final String response) {
				// Cached data hides the dialog at once but is parsed 200 ms later on mHandler.
				hideProgressDialog();
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						allResponse(response);
					}
				}, 200);
			}

			@Override
			public void onResponseError(String erroMessage) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), erroMessage);
				// Stops the refresh indicator 100 ms after the error toast, so a failed pull does
				// not leave it spinning.
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						pullListView.onRefreshComplete();
					}
				}, 100);
			}
			
			private void allResponse(String response) {
				hideProgressDialog();
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				// The refresh indicator is completed before the success check, so it stops even
				// when getSuccess returns null.
				pullListView.onRefreshComplete();
				if (jo != null) {
					try {
						JSONObject json = jo.getJSONObject("data");
						// Example: totalRecord 65 with pageCount 30 gives ceil(65/30) = 3 pages;
						// after page 1 pageNo becomes 2 and both pull directions are enabled, and
						// after page 3 only pull-from-start stays, which ends loading more.
						int totalRecord = json.getInt("totalRecord");
						//设置分页信息
						int totalPage = (int) Math.ceil((double)totalRecord/pageCount);
						// Only a first page replaces the list; later pages append to it.
						if (pageNo == 1) {
							diseaseLists.clear();
						}
						if (pageNo < totalPage) {
							pageNo ++;
							pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						}else {
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						
						JSONArray ja = json.getJSONArray("objectList");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject object = ja.getJSONObject(i);
							String diseaseName = object.getString("diseaseName");
							int diseaseIdNo = object.getInt("diseaseIdNo");
							
							DiseaseBean bean = new DiseaseBean();
							bean.setDiseaseIdNo(diseaseIdNo);
							bean.setDiseaseName(diseaseName);
							diseaseLists.add(bean);
						}
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析错误");
						e.printStackTrace();
					}
				}
				
			}

		});
		//查询部位
		rq_body = new JsonRequestProxy(URL.queryBodies());
		
		// Body parts and departments each get their own cache name, so the two trees are stored
		// apart.
		rq_body.setCache(true);
		rq_body.setCacheTime(604800000L);
		rq_body.setCacheName("cache_body_info");
		rq_body.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			
			@Override
			public void onResult(String response) {
				
			}
			
			@Override
			public void onResponseSuccess(String response) {
				bodyResponse(response);
			}

			private void bodyResponse(String response) {
				hideProgressDialog();
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if (jo != null) {
					try {
						// Both levels are rebuilt from one flat array: serialNo 1 goes to the
						// parent list, 2 to the child list, and any other value is dropped.
						parBodyLists.clear();
						subBodyLists.clear();
						JSONArray json = jo.getJSONArray("data");
						for (int i = 0; i < json.length(); i++) {
							JSONObject object = json.getJSONObject(i);
							String partCode = object.getString("partCode");
							String partName = object.getString("partName");
							int serialNo = object.getInt("serialNo");
							BodyBean body = new BodyBean();
							body.setPartCode(partCode);
							body.setPartName(partName);
							body.setSerialNo(serialNo);
							if (serialNo == 1) {
								parBodyLists.add(body);
							}else if (serialNo == 2) {
								subBodyLists.add(body);
							}
						}
						// The first parent becomes the default selection before the panel opens.
						parBody = parBodyLists.get(0);
						chooseBody();
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析错误");
						e.printStackTrace();
					}
				}
				
			}

			@Override
			public void onResponseLocal(String response) {
				bodyResponse(response);
			}

			@Override
			public void onResponseError(String erroMessage) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), erroMessage);
			}
		});
		//查询科室
		rq_dept = new JsonRequestProxy(URL.queryDeps());
		
		// Unlike the other two proxies, this listener does its parsing in onResult and leaves
		// onResponseSuccess and onResponseLocal empty.
		rq_dept.setCache(true);
		rq_dept.setCacheName("cache_dept_info");
		rq_dept.setCacheTime(604800000L);
		rq_dept.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
			
			@Override
			public void onResult(String response) {
				hideProgressDialog();
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if (jo != null) {
					try {
						parDeptLists.clear();
						subDeptLists.clear();
						JSONArray json = jo.getJSONArray("data");
						for (int i = 0; i < json.length(); i++) {
							JSONObject object = json.getJSONObject(i);
							String deptCode = object.getString("deptCode");
							String deptName = object.getString("deptName");
							String parentCode = object.getString("parentCode");
							// optString yields an empty string when the key is missing, so such
							// entries fail the "1" check below and are left out.
							String diseaseClassSign = object.optString("diseaseClassSign");
							int codeLevel = object.getInt("codeLevel");
							
							Department dept = new Department();
							dept.setDeptCode(deptCode);
							dept.setDeptName(deptName);
							dept.setParentCode(parentCode);
							dept.setCodeLevel(codeLevel);
							dept.setDiseaseClassSign(diseaseClassSign);
							// Only entries whose diseaseClassSign is "1" are kept: level 1 as
							// parents, level 2 as children.
							if (codeLevel == 1 && "1".equals(diseaseClassSign)) {
								parDeptLists.add(dept);
							} else if(codeLevel == 2 && "1".equals(diseaseClassSign)) {
								subDeptLists.add(dept);
							}
						}
						// The panel opens only when at least one parent department survived the
						// filter.
						if (!parDeptLists.isEmpty()) {
							parDept = parDeptLists.get(0);
							chooseDept();
						}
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
		});
	}
	/**
	 * 选择部位
	 */
	private void chooseBody() {
		// Each opening selects the first parent again and rebuilds both list adapters, then hides
		// the department panel so only one picker shows.
		parBody = parBodyLists.get(0);
		setTitle("部位");
		if (layoutDept.getVisibility() != View.GONE) {
			layoutDept.setVisibility(View.GONE);
		}
		initLayoutBody(layoutBody);
		layoutBody.setVisibility(View.VISIBLE);
	}
	
	
	private void initLayoutBody(final View layoutBody) {
		final ListView subListView = (ListView) layoutBody.findViewById(R.id.lv_sub_listview);
		// The child adapter gets the whole child list together with the selected parent.
		final SubBodyAdapter subAdapter = new SubBodyAdapter(parBody, subBodyLists, getActivity());
		subListView.setAdapter(subAdapter);
		subAdapter.setCallBack(new SubBodyAdapter.CallBack() {

			@Override
			public void select(int pos, BodyBean bean) {
				// Choosing a child closes the panel and starts a body-part class query at page 1
				// with mode 1, unless the child has an empty partCode.
				DiseaseEncyclopeActivity.this.subBody = bean;
				layoutBody.setVisibility(View.GONE);
				backTitle();
				if (!TextUtils.isEmpty(subBody.partCode)) {
					rq_all.setURL(URL.listDiseaseByClass());
					pageNo = 1;
					rqDiseaseByBody();
					rqListByClassMode = 1;
				}
			}
		});
		
		ListView parListView = (ListView) layoutBody.findViewById(R.id.lv_par_listview);
		ParBodyAdapter parAdapter = new ParBodyAdapter(parBody, parBodyLists, getActivity());
		parListView.setAdapter(parAdapter);
		// Scrolls the parent list to the selected parent by matching partCode.
		for (int i = 0; i < parBodyLists.size(); i++) {
			BodyBean body = parBodyLists.get(i);
			if (body.partCode.equals(parBody.partCode)) {
				parListView.setSelection(i);
				break;
			}
		}
		parAdapter.setCallBack(new ParBodyAdapter.CallBack() {

			@Override
			public void select(int pos, final BodyBean bean) {
				parBody = bean;
				// A parent counts as having children when any child code starts with its code; for
				// example a parent "01" with a child "0101". The first match breaks out after
				// installing a fresh child adapter for that parent.
				boolean hasChild = false;	//是否有子列表
				for (BodyBean b : subBodyLists) {
					if (b.partCode.startsWith(parBody.partCode)) {
						hasChild = true;
						SubBodyAdapter subAdapter = new SubBodyAdapter(parBody, subBodyLists, getActivity());
						subAdapter.setCallBack(new SubBodyAdapter.CallBack() {
							@Override
							public void select(int pos, BodyBean bean) {
								DiseaseEncyclopeActivity.this.subBody = bean;
								backTitle();
								if (!TextUtils.isEmpty(subBody.partCode)) {
									rq_all.setURL(URL.listDiseaseByClass());
									pageNo = 1;
									rqListByClassMode = 1;
									rqDiseaseByBody();
								}
							}
						});
						subListView.setAdapter(subAdapter);
						parListView.setSelection(pos);
						break;
					}
				}
				// A parent without children is queried directly: it becomes subBody and the panel
				// closes.
				if (!hasChild) {
					backTitle();
					subBody = bean;
					rq_all.setURL(URL.listDiseaseByClass());
					pageNo = 1;
					rqListByClassMode = 1;
					rqDiseaseByBody();
				}
			}
		});
	}
	/**
	 * 选择科室
	 */
	private void chooseDept() {
		// Mirrors chooseBody for departments: first parent selected, body panel hidden, both
		// department lists rebuilt.
		parDept = parDeptLists.get(0);
		setTitle("科室");
		if (layoutBody.getVisibility() != View.GONE) {
			layoutBody.setVisibility(View.GONE);
		}
		initLayoutDept(layoutDept);
		layoutDept.setVisibility(View.VISIBLE);
	}
	private void initLayoutDept(final View layoutDept) {
		final ListView subListView = (ListView) layoutDept.findViewById(R.id.lv_sub_listview);
		final SubDeptAdapter subAdapter = new SubDeptAdapter(parDept, subDeptLists, getActivity());
		subListView.setAdapter(subAdapter);
		subAdapter.setCallBack(new SubDeptAdapter.CallBack() {

			@Override
			public void select(int pos, Department bean) {
				// Same flow as the body child pick, but sets mode 2 and queries by deptCode.
				subDept = bean;
				layoutDept.setVisibility(View.GONE);
				backTitle();
				if (!TextUtils.isEmpty(subDept.deptCode)) {
					rq_all.setURL(URL.listDiseaseByClass());
					pageNo = 1;
					rqDiseaseByDept();
					rqListByClassMode = 2;
				}
			}
		});
		
		ListView parListView = (ListView) layoutDept.findViewById(R.id.lv_par_listview);
		ParDeptAdapter parAdapter = new ParDeptAdapter(parDept, parDeptLists, getActivity());
		parListView.setAdapter(parAdapter);
		// Scrolls the parent list to the selected department by matching deptCode.
		for (int i = 0; i < parDeptLists.size(); i++) {
			Department dept = parDeptLists.get(i);
			if (dept.deptCode.equals(parDept.deptCode)) {
				parListView.setSelection(i);
				break;
			}
		}
		parAdapter.setCallBack(new ParDeptAdapter.CallBack() {
			
			@Override
			public void select(int pos, final Department bean) {
				parDept = bean;
				boolean hasChild = false;	//是否有子列表
				for (Department d : subDeptLists) {
					// Uses the same prefix rule as the body panel to decide whether the chosen
					// department has children.
					if (d.deptCode.startsWith(parDept.deptCode)) {
						hasChild = true;
						SubDeptAdapter subAdapter = new SubDeptAdapter(parDept, subDeptLists, getActivity());
						subAdapter.setCallBack(new SubDeptAdapter.CallBack() {
							
							@Override
							public void select(int pos, Department bean) {
								subDept = bean;
								backTitle();
								if (!TextUtils.isEmpty(subDept.deptCode)) {
									rq_all.setURL(URL.listDiseaseByClass());
									pageNo = 1;
									rqListByClassMode = 2;
									rqDiseaseByDept();
								}
							}
						});
						subListView.setAdapter(subAdapter);
						parListView.setSelection(pos);
						break;
					}
				}
				// A childless parent department is queried directly by its own deptCode.
				if (!hasChild) {
					backTitle();
					subDept = bean;
					rq_all.setURL(URL.listDiseaseByClass());
					pageNo = 1;
					rqListByClassMode = 2;
					rqDiseaseByDept();
				}
			}
		});
	}
	/**
	 * 通过全部列表查询
	 */
	private void rqDiseases() {
		// Hot-list request: sends only paging fields; cancel runs first on the shared proxy
		// because every list query posts through it.
		showProgressDialog();
		rq_all.cancel();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("pageCount",""+pageCount);
		maps.put("pageNo", ""+pageNo);
		rq_all.post(maps);
	}
	/**
	 * 查询部位
	 */
	private void rqBodies(){
		// Sends no parameters; the body tree comes back as one flat array that the listener splits
		// into two levels.
		showProgressDialog();
		rq_body.cancel();
		HashMap<String, String> params = new HashMap<String, String>();
		rq_body.post(params);
	}
	/**
	 * 查询科室
	 */
	private void rqDepts(){
		// Fetches the department tree with an empty parameter map.
		showProgressDialog();
		rq_dept.cancel();
		HashMap<String, String> params = new HashMap<String,String>();
		rq_dept.post(params);
	}
	
	/**
	 * 根据部位查询疾病列表
	 */
	private void rqDiseaseByBody(){
		// classNorm "1" marks the classCode as a body-part code; reads subBody, so a body item
		// must have been chosen before this runs.
		showProgressDialog();
		rq_all.cancel();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("classCode", subBody.partCode);
		maps.put("classNorm", "1");
		maps.put("pageNo", ""+pageNo);
		maps.put("pageCount", ""+pageCount);
		rq_all.post(maps);
	}
	/**
	 * 根据科室查询疾病列表
	 */
	private void rqDiseaseByDept(){
		// classNorm "2" marks the classCode as a department code; needs subDept to be set first.
		showProgressDialog();
		rq_all.cancel();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("classCode", subDept.deptCode);
		maps.put("classNorm", "2");
		maps.put("pageNo", ""+pageNo);
		maps.put("pageCount", ""+pageCount);
		rq_all.post(maps);
	}
	/**
	 * 根据病名模糊查询
	 */
	private void rqDiseaseByName(){
		// Reads the search box again at call time, so paging and refresh repeat whatever text it
		// holds now.
		showProgressDialog();
		rq_all.cancel();
		String searchName = searchClearEdit.getText().toString();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("diseaseName", searchName);
		maps.put("pageCount", ""+pageCount);
		maps.put("pageNo", ""+pageNo);
		rq_all.post(maps);
	}
	private void initListView() {
		// Pulling down resets to page 1 and clears rq_all's cache before repeating the active
		// query; pulling up repeats it with the pageNo that allResponse already advanced.
		mAdapter = new MyAdapter(diseaseLists, getActivity());
		pullListView.setAdapter(mAdapter);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageNo = 1;
				rq_all.clearCache();
				if (rq_all.getURL().equals(URL.getHotDisease())) {
					rqDiseases();
				} else if(rq_all.getURL().equals(URL.queryDiseaseByName())){
					rqDiseaseByName();
				} else if (rq_all.getURL().equals(URL.listDiseaseByClass())) {
					if (rqListByClassMode == 1) {// 部位
						rqDiseaseByBody();
					} else if (rqListByClassMode == 2) {
						rqDiseaseByDept();
					}
				}
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (rq_all.getURL().equals(URL.getHotDisease())) {
					rqDiseases();
				} else if(rq_all.getURL().equals(URL.queryDiseaseByName())){
					rqDiseaseByName();
				} else if (rq_all.getURL().equals(URL.listDiseaseByClass())) {
					if (rqListByClassMode == 1) {// 部位
						rqDiseaseByBody();
					} else if (rqListByClassMode == 2) {
						rqDiseaseByDept();
					}
				}
				
			}
		});
	}
	
	/**
	 * 数据适配器
	 */
	public class MyAdapter extends BaseAdapter{
		/**
		 * Rows are backed by the list passed in; this initial empty list is replaced in the
		 * constructor.
		 */
		private ArrayList<DiseaseBean> diseaseDatas = new ArrayList<DiseaseBean>();
		private LayoutInflater inflater;
		private Context context;
		
		public MyAdapter(ArrayList<DiseaseBean> diseaseDatas, Context context) {
			inflater = LayoutInflater.from(context);
			this.diseaseDatas = diseaseDatas;
			this.context = context;
		}
		@Override
		public int getCount() {
			return diseaseDatas.size();
		}
		@Override
		public DiseaseBean getItem(int position) {
			return diseaseDatas.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Row ids are simply positions.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses recycled rows through the ViewHolder stored in the view tag, inflating a new
			// row only when none is given.
			ViewHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.single_textview, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DiseaseBean disease = getItem(position);
			/**
			 * 数据填充
			 */
			holder.tvName.setText(disease.getDiseaseName());
			
			/**
			 * 跳转
			 */
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a row opens the shared web viewer with the disease name as title,
					// the type "Disease", its id and the detail URL built from that id.
					Intent intent = new Intent(getActivity(), SharedWebViewer.class);
					intent.putExtra("title", disease.diseaseName);
					intent.putExtra("type", "Disease");
					intent.putExtra("id", disease.getDiseaseIdNo());
					intent.putExtra("URL", URL.getDiseaseDetailURL(disease.diseaseIdNo));
					startActivity(intent);
				}
			});
			return convertView;
		}
		
		public class ViewHolder{
			/**
			 * Caches the name TextView so recycled rows skip findViewById.
			 */
			private TextView tvName;
			
			public void initView(View v){
				tvName = (TextView) v.findViewById(R.id.tv_name);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// Each icon fetches its tree only while both of its lists are empty; otherwise it reopens
		// the panel from the lists already held.
		switch (v.getId()) {
		case R.id.iv_top_right2://部位
			if (parBodyLists.isEmpty() && subBodyLists.isEmpty()) {
				rqBodies();
			}else {
				chooseBody();
			}
			break;
		case R.id.iv_top_right://科室
			if (parDeptLists.isEmpty() && subDeptLists.isEmpty()) {
				rqDepts();
			} else {
				chooseDept();
			}
			break;
		default:
			break;
		}
	}
	
	private void setListeners() {
		ivBody.setOnClickListener(this);
		ivDepartment.setOnClickListener(this);
	}
	/**
	 * True when either panel is not GONE, which includes INVISIBLE.
	 */
	private boolean needRecoverTitle() {
		return (layoutBody != null && layoutBody.getVisibility() != View.GONE)
				|| (layoutDept != null && layoutDept.getVisibility() != View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		// With a panel open, back closes it and reloads the hot list from page 1 instead of
		// leaving. The department lists are cleared, so the next department tap fetches them
		// again, while the body lists are kept and reused.
		if (needRecoverTitle()) {
			backTitle();
			rq_all.setURL(URL.getHotDisease());
			subDeptLists.clear(); 
			parDeptLists.clear();
			this.pageNo = 1;
			rqDiseases();
		}
		else {
			finish();
		}
	}
}
