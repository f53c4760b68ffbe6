/*
 * Shows a paged list of inspection items fetched through one shared request proxy, whose current
 * URL decides which listing is active: hot items, search by name, by body part or by medical
 * class. Two overlay panels, opened from the title-bar icons, offer a two-level parent/child
 * choice of body part or medical class; their catalogues are fetched on the first tap and the
 * requests are set to cache. Picking an entry sets the proxy URL, resets pageNo to 1 and posts.
 * The shared response handler clears the list on page 1, appends otherwise and advances pageNo
 * while pages remain. Pull-to-refresh repeats the active query by matching the proxy URL, tapping
 * an item opens its detail page in a web viewer, and back closes an open panel before leaving.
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
import com.hk1949.jkhypat.adapter.ParMedicAdapter;
import com.hk1949.jkhypat.adapter.SubBodyAdapter;
import com.hk1949.jkhypat.adapter.SubMedicAdapter;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.BodyBean;
import com.hk1949.jkhypat.bean.ItemsBean;
import com.hk1949.jkhypat.bean.MedicineBean;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.SharedWebViewer;
import com.hk1949.jkhypat.sortlistview.ClearEditText;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InspectManualActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView pullListView;

	/**
	 * Page number sent with the next item request; the response handler advances it after each
	 * page, so a pull-up asks for the page after the last one shown.
	 */
	private int pageNo = 1;
	/**
	 * Page size sent to the server and also used to derive the total page count from totalRecord.
	 */
	private int pageCount = 30;

	/**
	 * Backing list shared by reference with mAdapter, so mutating it and calling
	 * notifyDataSetChanged updates the list view.
	 */
	private ArrayList<ItemsBean> itemLists = new ArrayList<ItemsBean>();
	private ArrayList<BodyBean> parBodyLists = new ArrayList<BodyBean>();
	private ArrayList<BodyBean> subBodyLists = new ArrayList<BodyBean>();
	private ArrayList<MedicineBean> parMedicLists = new ArrayList<MedicineBean>();
	private ArrayList<MedicineBean> subMedicLists = new ArrayList<MedicineBean>();
	/**
	 * Current parent and child selections in the body and medical panels; the child selection
	 * supplies the code posted by rqItemByBody or rqItemByMedical.
	 */
	private BodyBean parBody;
	private BodyBean subBody;
	private MedicineBean parMedic;
	private MedicineBean subMedic;
	private MyAdapter mAdapter;
	private ImageView ivBody;
	private ImageView ivMedicine;
	private View layoutBody;
	private View layoutMedic;
	private ClearEditText searchClearEdit;
	private View layoutRoot;
	/**
	 * Single proxy for every item listing; its URL is switched before each query and read back by
	 * the refresh listener to repeat the same kind of query.
	 */
	private JsonRequestProxy rq_inspect;
	private JsonRequestProxy rq_medicine;
	private JsonRequestProxy rq_body;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inspect_manual);
		setTitle("检验手册");
		initView();
		setListeners();
		// Requests must exist before initListView and rqItems, because both the refresh listener
		// and the first load post through rq_inspect.
		initRQs();
		initListView();
		// Initial load of page 1 of the hot-item listing, the URL rq_inspect is created with.
		rqItems();
	}

	private void initView() {
		setLeftImageButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		layoutBody = findViewById(R.id.layout_body);
		layoutMedic = findViewById(R.id.layout_medic);
		searchClearEdit = (ClearEditText) findViewById(R.id.filter_edit);
		pullListView = (PullToRefreshListView) findViewById(R.id.ptrlv_inspect_list);
		ivBody = (ImageView) findViewById(R.id.iv_top_right2);
		ivMedicine = (ImageView) findViewById(R.id.iv_top_right);
		layoutRoot = findViewById(R.id.lay_headviewroot);
		searchClearEdit.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, 0f,
				(int) DensityUtil.fromDpToPx(1f), Color.parseColor("#AFAFAF")));
		searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs on the keyboard's search action, or on a key event whose code matches the
				// one compared here.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (event != null && event.getKeyCode() == 84)) {
					String searchName = searchClearEdit.getText().toString();
					// Resetting to page 1 makes the response handler clear the old results instead
					// of appending to them.
					pageNo = 1;
					if (!TextUtils.isEmpty(searchName)) {
						pageNo = 1;
						showProgressDialog();
						rq_inspect.setURL(URL.queryItemByName());
						rqItemByName();
					} else {
						rq_inspect.setURL(URL.getHotItem());
						rqItems();
					}
					KeyBoardUtil.hideKeyBoard(getActivity(), searchClearEdit);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 还原title
	 */
	private void backTitle() {
		setTitle("检验手册");
		layoutBody.setVisibility(View.GONE);
		layoutMedic.setVisibility(View.GONE);
	}

	private void initRQs() {
		rq_inspect = new JsonRequestProxy(URL.getHotItem());
		rq_inspect.setCache(true);
		rq_inspect.setCacheName("cache_inspect_info");
		// Cache lifetime in milliseconds: 7 × 24 × 3600 × 1000 = 604800000, one week.
		rq_inspect.setCacheTime(604800000L);
		rq_inspect.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String response) {
				onResponse(response);
			}

			private void onResponse(String response) {
				hideProgressDialog();
				// Ends the pull indicator whether the request came from a pull or from code.
				pullListView.onRefreshComplete();
				// When getSuccess yields null nothing is parsed and the list stays as it was.
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if (jo != null) {
					try {
						JSONObject json = jo.getJSONObject("data");
						int totalRecord = json.getInt("totalRecord");
						// Example: totalRecord 65 with pageCount 30 gives ceil(2.17) = 3 pages;
						// after page 1, pageNo becomes 2 and pull-up stays enabled; once pageNo
						// reaches 3 only pull-down remains.
						int totalPage = (int) Math.ceil((double) totalRecord / pageCount);
						// Only the first page replaces the list; later pages are appended below
						// it.
						if (pageNo == 1) {
							itemLists.clear();
						}
						// Mode BOTH allows pulling up for the next page; on the last page only
						// pull-from-start refresh is left.
						if (pageNo < totalPage) {
							pageNo++;
							pullListView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						JSONArray object = json.getJSONArray("objectList");
						for (int i = 0; i < object.length(); i++) {
							JSONObject datas = object.getJSONObject(i);
							int itemIdNo = datas.getInt("itemIdNo");
							String itemCode = datas.getString("itemCode");
							String itemName = datas.getString("itemName");
							ItemsBean item = new ItemsBean();
							item.itemCode = itemCode;
							item.itemName = itemName;
							item.itemIdNo = itemIdNo;
							itemLists.add(item);
						}
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析失败");
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onResponseSuccess(String response) {
			}

			@Override
			public void onResponseLocal(final String response) {
				hideProgressDialog();
				// A cached response is parsed 100 ms later on mHandler rather than inside this
				// callback.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						onResponse(response);
					}
				}, 100);
			}

			@Override
			public void onResponseError(String erroMessage) {
				hideProgressDialog();
				ToastFactory.showToast(getActivity(), erroMessage);
				// The refresh indicator is stopped after a 100 ms delay on mHandler.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						pullListView.onRefreshComplete();
					}
				}, 100);
			}
		});
		rq_body = new JsonRequestProxy(URL.queryBodies());
		rq_body.setCache(true);
		rq_body.setCacheTime(604800000L);
		rq_body.setCacheName("cache_body_info");
		rq_body.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResult(String response) {
			}

			// Rebuilds both body lists from the flat data array and opens the body panel with the
			// first top-level part selected.
			private void bodyResponse(String response) {
				hideProgressDialog();
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if (jo != null) {
					try {
						// Both lists are cleared first so a cached and a network response arriving
						// in turn do not duplicate entries.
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
							// serialNo 1 marks a top-level part and 2 a sub part; entries with any
							// other value are dropped.
							if (serialNo == 1) {
								parBodyLists.add(body);
							} else if (serialNo == 2) {
								subBodyLists.add(body);
							}
						}
						// The response is expected to contain at least one entry with serialNo 1,
						// since get(0) supplies the initial selection.
						parBody = parBodyLists.get(0);
						chooseBody();
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析失败");
						e.printStackTrace();
					}
				}
			}

			// Both the network and the cached body response are parsed the same way.
			@Override
			public void onResponseSuccess(String response) {
				bodyResponse(response);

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
		rq_medicine = new JsonRequestProxy(URL.queryMedical());
		rq_medicine.setCache(true);
		rq_medicine.setCacheName("cache_inspect_info");
		rq_medicine.setCacheTime(604800000L);
		rq_medicine.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			// Medical catalogue responses are parsed only in onResult; the success and local
			// callbacks below do nothing.
			@Override
			public void onResult(String response) {
				onResponse(response);
			}

			private void onResponse(String response) {
				hideProgressDialog();
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if (jo != null) {
					try {
						parMedicLists.clear();
						subMedicLists.clear();
						JSONArray json = jo.getJSONArray("data");
						for (int i = 0; i < json.length(); i++) {
							JSONObject object = json.getJSONObject(i);
							String classCode = object.getString("classCode");
							String className = object.getString("className");
							String parentCode = object.getString("parentCode");
							int codeLevel = object.getInt("codeLevel");
							boolean endSign = object.getBoolean("endSign");
							MedicineBean bean = new MedicineBean();
							bean.classCode = classCode;
							bean.className = className;
							bean.codeLevel = codeLevel;
							bean.parentCode = parentCode;
							bean.endSign = endSign;
							// codeLevel 1 marks a top-level class and 2 a sub class; parentCode
							// and endSign are stored on the bean but not used for grouping here.
							if (codeLevel == 1) {
								parMedicLists.add(bean);
							} else if (codeLevel == 2) {
								subMedicLists.add(bean);
							}
						}
						// The first top-level class becomes the initial selection, so at least one
						// level-1 entry is expected.
						parMedic = parMedicLists.get(0);
						chooseMedic();
					} catch (JSONException e) {
						ToastFactory.showToast(getActivity(), "解析失败");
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

	protected void rqItemByName() {
		showProgressDialog();
		// Any pending request on the shared proxy is cancelled before posting, since all listings
		// go through it.
		rq_inspect.cancel();
		HashMap<String, String> params = new HashMap<String, String>();
		String searchName = searchClearEdit.getText().toString();
		params.put("itemName", searchName);
		// Paging values are sent as strings because the request takes a String map.
		params.put("pageCount", pageCount + "");
		params.put("pageNo", pageNo + "");
		rq_inspect.post(params);
	}

	private void rqItems() {
		showProgressDialog();
		rq_inspect.cancel();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("pageCount", pageCount + "");
		maps.put("pageNo", pageNo + "");
		rq_inspect.post(maps);
	}

	private void rqBodies() {
		showProgressDialog();
		rq_body.cancel();
		HashMap<String, String> params = new HashMap<String, String>();
		// The catalogue requests post an empty parameter map.
		rq_body.post(params);
	}

	private void rqMedics() {
		showProgressDialog();
		rq_medicine.cancel();
		HashMap<String, String> params = new HashMap<String, String>();
		rq_medicine.post(params);
	}

	/**
	 * Requires subBody to be set, and the caller must set pageNo first; the body part code is
	 * posted as classCode.
	 */
	private void rqItemByBody() {
		rq_inspect.setURL(URL.listItemByClass());
		rq_inspect.cancel();
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("classCode", subBody.partCode);
		maps.put("classNorm", "1");
		maps.put("pageCount", pageCount + "");
		maps.put("pageNo", pageNo + "");
		rq_inspect.post(maps);
	}

	/**
	 * Requires subMedic to be set; its classCode is posted under the key itemCode.
	 */
	private void rqItemByMedical() {
		rq_inspect.setURL(URL.listItemByMedClass());
		rq_inspect.cancel();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("itemCode", subMedic.classCode);
		params.put("pageCount", pageCount + "");
		params.put("pageNo", pageNo + "");
		rq_inspect.post(params);
	}

	private void initListView() {
		mAdapter = new MyAdapter(itemLists, getActivity());
		pullListView.setAdapter(mAdapter);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1 and clears the cache so the first page is fetched
				// again.
				pageNo = 1;
				rq_inspect.clearCache();
				// The proxy URL is the only record of which listing is active, so each branch
				// repeats the query that set it; a URL matching none of these does nothing.
				if (rq_inspect.getURL().equals(URL.getHotItem())) {
					rqItems();
				} else if (rq_inspect.getURL().equals(URL.queryItemByName())) {
					rqItemByName();
				} else if (rq_inspect.getURL().equals(URL.listItemByClass())) {
					rqItemByBody();
				} else if (rq_inspect.getURL().equals(URL.listItemByMedClass())) {
					rqItemByMedical();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up keeps pageNo, which the last response already moved to the next page.
				if (rq_inspect.getURL().equals(URL.getHotItem())) {
					rqItems();
				} else if (rq_inspect.getURL().equals(URL.queryItemByName())) {
					rqItemByName();
				} else if (rq_inspect.getURL().equals(URL.listItemByClass())) {
					rqItemByBody();
				} else if (rq_inspect.getURL().equals(URL.listItemByMedClass())) {
					rqItemByMedical();
				}
			}
		});
	}

	/**
	 * Each opening resets the parent selection to the first part, then hides the medical panel so
	 * only one overlay shows at a time.
	 */
	private void chooseBody() {
		setTitle("部位");
		parBody = parBodyLists.get(0);
		if (layoutMedic.getVisibility() != View.GONE) {
			layoutMedic.setVisibility(View.GONE);
		}
		initLayoutBody(layoutBody);
		layoutBody.setVisibility(View.VISIBLE);
	}

	private void initLayoutBody(final View layoutBody) {
		final ListView subListView = (ListView) layoutBody.findViewById(R.id.lv_sub_listview);
		// The child adapter gets the current parent together with the full sub list.
		final SubBodyAdapter subAdapter = new SubBodyAdapter(parBody, subBodyLists, getActivity());
		subListView.setAdapter(subAdapter);
		subAdapter.setCallBack(new SubBodyAdapter.CallBack() {

			@Override
			public void select(int pos, BodyBean bean) {
				// Choosing a child closes the panel, restores the title and loads page 1 of items
				// for that part when its code is non-empty.
				subBody = bean;
				layoutBody.setVisibility(View.GONE);
				backTitle();
				if (!TextUtils.isEmpty(subBody.partCode)) {
					rq_inspect.setURL(URL.listItemByClass());
					pageNo = 1;
					rqItemByBody();
				}
			}
		});

		final ListView parListView = (ListView) layoutBody.findViewById(R.id.lv_par_listview);
		ParBodyAdapter parAdapter = new ParBodyAdapter(parBody, parBodyLists, getActivity());
		parListView.setAdapter(parAdapter);
		// Scrolls the parent list to the entry whose partCode matches the current parent.
		for (int i = 0; i < parBodyLists.size(); i++) {
			BodyBean body = parBodyLists.get(i);
			if (body.partCode.equals(parBody.partCode)) {
				parListView.setSelection(i);
				break;
			}
		}
		parAdapter.setCallBack(new ParBodyAdapter.CallBack() {
			@Override
			public void select(int pos, BodyBean bean) {
				parBody = bean;
				boolean hasChild = false;
				for (BodyBean b : subBodyLists) {
					// A sub part belongs to the parent when its code starts with the parent's
					// code, e.g. a parent "01" owns a child "0103"; the first match is enough to
					// rebuild the child list.
					if (b.partCode.startsWith(parBody.partCode)) {
						hasChild = true;
						// A new child adapter is built for the new parent and given its own
						// callback.
						SubBodyAdapter subAdapter = new SubBodyAdapter(parBody, subBodyLists, getActivity());
						subAdapter.setCallBack(new SubBodyAdapter.CallBack() {
							@Override
							public void select(int pos, BodyBean bean) {
								subBody = bean;
								backTitle();
								if (!TextUtils.isEmpty(subBody.partCode)) {
									rq_inspect.setURL(URL.listItemByClass());
									pageNo = 1;
									rqItemByBody();
								}
							}
						});
						subListView.setAdapter(subAdapter);
						parListView.setSelection(pos);
						break;
					}
				}
				// A parent with no children is used as the filter itself: it becomes subBody and
				// its items are loaded directly.
				if (!hasChild) {
					// 改变title
					backTitle();
					subBody = bean;
					rq_inspect.setURL(URL.listItemByClass());
					pageNo = 1;
					rqItemByBody();
				}
			}
		});
	}

	/**
	 * Mirrors chooseBody for the medical catalogue: resets to the first class, hides the body
	 * panel and shows the medical panel.
	 */
	private void chooseMedic() {
		// 改变title
		setTitle("医学");
		parMedic = parMedicLists.get(0);
		if (layoutBody.getVisibility() != View.GONE) {
			layoutBody.setVisibility(View.GONE);
		}
		initLayoutMedic(layoutMedic);
		layoutMedic.setVisibility(View.VISIBLE);
	}

	private void initLayoutMedic(final View layoutMedic) {
		final ListView subListView = (ListView) layoutMedic.findViewById(R.id.lv_sub_listview);
		final SubMedicAdapter subAdapter = new SubMedicAdapter(parMedic, subMedicLists, getActivity());
		subListView.setAdapter(subAdapter);
		subAdapter.setCallBack(new SubMedicAdapter.CallBack() {
			@Override
			public void select(int pos, MedicineBean bean) {
				// Choosing a medical child closes the panel, restores the title and, for a
				// non-empty code, loads page 1 of items for that class.
				subMedic = bean;
				layoutMedic.setVisibility(View.GONE);
				backTitle();
				if (!TextUtils.isEmpty(subMedic.classCode)) {
					rq_inspect.setURL(URL.listItemByClass());
					pageNo = 1;
					rqItemByMedical();
				}
			}
		});

		final ListView parListView = (ListView) layoutMedic.findViewById(R.id.lv_par_listview);
		ParMedicAdapter parAdapter = new ParMedicAdapter(parMedic, parMedicLists, getActivity());
		parListView.setAdapter(parAdapter);
		// Scrolls the parent list to the entry whose classCode matches the current parent.
		for (int i = 0; i < parMedicLists.size(); i++) {
			MedicineBean medicine = parMedicLists.get(i);
			if (medicine.classCode.equals(parMedic.classCode)) {
				parListView.setSelection(i);
				break;
			}
		}
		parAdapter.setCallBack(new ParMedicAdapter.CallBack() {
			@Override
			public void select(int pos, MedicineBean bean) {
				parMedic = bean;
				boolean hasChild = false;
				for (MedicineBean b : subMedicLists) {
					// Child classes are matched to the parent by code prefix, as in the body
					// panel.
					if (b.classCode.startsWith(parMedic.classCode)) {
						hasChild = true;
						SubMedicAdapter subAdapter = new SubMedicAdapter(parMedic, subMedicLists, getActivity());
						subAdapter.setCallBack(new SubMedicAdapter.CallBack() {
							@Override
							public void select(int pos, MedicineBean bean) {
								subMedic = bean;
								backTitle();
								if (!TextUtils.isEmpty(subMedic.classCode)) {
									rq_inspect.setURL(URL.listItemByClass());
									pageNo = 1;
									rqItemByMedical();
								}
							}
						});
						subListView.setAdapter(subAdapter);
						parListView.setSelection(pos);
						break;
					}
				}
				// A medical class with no children is used directly as the selection for the item
				// query.
				if (!hasChild) {
					backTitle();
					subMedic = bean;
					rq_inspect.setURL(URL.listItemByClass());
					pageNo = 1;
					rqItemByMedical();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each icon opens its panel from the loaded lists, or fetches the catalogue first when
		// both lists are empty; the response then opens the panel.
		switch (v.getId()) {
		case R.id.iv_top_right2:// 身体图标
			if (!parBodyLists.isEmpty() || !subBodyLists.isEmpty()) {
				chooseBody();
			} else {
				rqBodies();
			}
			break;
		case R.id.iv_top_right:// 医学图标
			if (!parMedicLists.isEmpty() || !subMedicLists.isEmpty()) {
				chooseMedic();
			} else {
				rqMedics();
			}
			break;
		}
	}

	private void setListeners() {
		ivBody.setOnClickListener(this);
		ivMedicine.setOnClickListener(this);
	}

	/**
	 * True while either overlay panel is visible; the null checks cover a call before initView has
	 * run.
	 */
	private boolean needRecoverTitle() {
		if (layoutBody != null && layoutBody.getVisibility() != View.GONE
				|| layoutMedic != null && layoutMedic.getVisibility() != View.GONE) {
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// With a panel open, back closes it and goes back to page 1 of hot items instead of
		// finishing the activity.
		if (needRecoverTitle()) {
			// 改变title
			backTitle();
			rq_inspect.setURL(URL.getHotItem());
			// The medical lists are emptied, so the next medical tap fetches the catalogue again;
			// the body lists are kept.
			subMedicLists.clear();
			parMedicLists.clear();
			pageNo = 1;
			rqItems();
		} else {
			finish();
		}
	}

	/**
	 * 检验手册列表适配器
	 */
	public class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;
		/**
		 * The constructor replaces this initial list with the activity's list, so both refer to
		 * the same data.
		 */
		private ArrayList<ItemsBean> itemsDatas = new ArrayList<ItemsBean>();

		public MyAdapter(ArrayList<ItemsBean> itemsDatas, Context context) {
			inflater = LayoutInflater.from(context);
			this.itemsDatas = itemsDatas;
			this.context = context;
		}

		@Override
		public int getCount() {
			return itemsDatas.size();
		}

		@Override
		public ItemsBean getItem(int position) {
			return itemsDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder kept in the view tag; new rows are inflated with
			// the activity's layout inflater.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.single_textview, null);
				holder = new ViewHolder();
				holder.initView(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ItemsBean item = getItem(position);
			holder.tvName.setText(item.itemName);
			// The listener is set again on every bind so the captured item matches the row's
			// current position after recycling.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the web viewer with the item's id, name and detail URL built from
					// itemIdNo.
					Intent intent = new Intent(getActivity(), SharedWebViewer.class);
					intent.putExtra("type", "Item");
					intent.putExtra("id", item.itemIdNo);
					intent.putExtra("title", item.itemName);
					intent.putExtra("URL", URL.getItemDetailURL(item.itemIdNo));
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * 检验手册列表控件
		 */
		public class ViewHolder {

			private TextView tvName;

			public void initView(View v) {
				// Caches the name text view so getView avoids a lookup on each bind.
				tvName = (TextView) v.findViewById(R.id.tv_name);

			}

		}

	}
}
