/*
 * Shows abnormal-finding categories from the server as a two-level expandable list, and lets the
 * user switch to a keyword search whose results appear in a separate pull-to-refresh list.
 * onCreateView builds the views and both request proxies, then onActivityCreated posts the
 * category request; its response fills firstExceptions, attaches mAdapter and wires the click
 * handlers. A non-empty query switches to search mode and posts rqSearch, whose success handler
 * refills exceptionProjects for searchAdapter, while a blank query switches back to the
 * categories. Only one of the two lists is visible at a time, and taps open either a sub-list
 * screen or a web page for the item.
 */
package com.hk1949.jkhypat.physicalexam.ui.fragment;

import android.content.Intent;
import android.database.DataSetObserver;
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
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.disease.data.model.ExceptionClassify;
import com.hk1949.jkhypat.disease.data.model.ExceptionProject;
import com.hk1949.jkhypat.disease.data.net.ExceptionProjectUrl;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.WebViewerActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.ProjectExceptionListsActivity;
import com.hk1949.jkhypat.sortlistview.ClearEditText;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.request.JsonRequestProxy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssortAbnormalFragment extends Fragment {
	private ExpandableListView pandListView;
	private PullToRefreshListView pullListView;
	private ClearEditText searchClearEdit;

	/**
	 * Search results backing searchAdapter; cleared and refilled on each successful search
	 * response.
	 */
	private List<ExceptionProject> exceptionProjects = new ArrayList<>();
	/**
	 * Top-level categories, each with its own child list; mAdapter and both click handlers index
	 * into it by group and child position.
	 */
	private List<ExceptionClassify> firstExceptions = new ArrayList<>();
	/**
	 * Page number sent with every search; only a pull-down resets it to 1.
	 */
	private int pageNo = 1;
	/**
	 * Sent as the page size of each search request.
	 */
	private int pageCount = 1000000;
	/**
	 * Current display: 1 for the category list, 2 for search results. It starts at 1 because the
	 * category list shows first, so chooseMode(1) does nothing until a search has switched to 2.
	 */
	private int mode = 1;
	/**
	 * Pull mode saved when leaving search mode so it can be restored on return; null until the
	 * first switch back to the categories.
	 */
	private PullToRefreshBase.Mode searchPullMode;

	private JsonRequestProxy rq_type;
	private JsonRequestProxy rq_search;
	private String searchName;
	private View layEmpty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.pull_sort_examination_items,
				null);

		initView(rootView);
		initRQs();

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request is posted only now, after onCreateView has created rq_type; the adapter is
		// attached later, when the response arrives.
		rqType();
	}

	private void initView(View v) {
		pandListView = (ExpandableListView) v.findViewById(R.id.listview);
		pullListView = (PullToRefreshListView) v.findViewById(R.id.lv_listView);
		// Removes the default indicator; group rows draw their own +/- marker in getGroupView.
		pandListView.setGroupIndicator(null);
		searchClearEdit = (ClearEditText) v.findViewById(R.id.filter_edit);
		searchClearEdit.setHint("请输入项目异常名称:如心率不齐");
		// White background with a 1 dp #AFAFAF border, with the dp value converted to pixels
		// first.
		searchClearEdit.setBackgroundDrawable(DrawableFactory
				.makeStrokeGradientDrawable(Color.WHITE, 0, (int) DensityUtil
						.fromDpToPx(1), Color.parseColor("#AFAFAF")));
		searchClearEdit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean flag = false;
						// Accepts both the keyboard's search action and a hardware search key;
						// event can be null, so it is checked before reading its key code.
						if (actionId == EditorInfo.IME_ACTION_SEARCH
								|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
							searchName = searchClearEdit.getText().toString();
							pullListView.setVisibility(View.VISIBLE);
							pandListView.setVisibility(View.GONE);
							// For example, "心率" switches to mode 2 and posts a search, while a
							// blank box resets searchName to "" and swaps the two lists back.
							if (!TextUtils.isEmpty(searchName)) {
								chooseMode(2);
								rqSearch(searchName);
							} else {
								searchName = "";
								pullListView.setVisibility(View.GONE);
								pandListView.setVisibility(View.VISIBLE);
								chooseMode(1);
							}
							KeyBoardUtil.hideKeyBoard(getActivity(),
									searchClearEdit);
							// Returning true consumes the search action; any other editor action
							// returns false and keeps its default handling.
							flag = true;
						}
						return flag;
					}
				});
		layEmpty = v.findViewById(R.id.layEmpty);
		TextView tvShowInfo1 = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
		TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
		ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
		ivShowImg.setImageResource(R.drawable.no_expection);
		tvShowInfo1.setText("暂无异常解读");
		tvShowInfo2.setText("暂时没有可供查看的异常解读");
		// The pull list shows layEmpty whenever searchAdapter reports no items.
		pullListView.setEmptyView(layEmpty);
	}

	/**
	 * Attaches the group and child click handlers; typeResponse calls it after each adapter
	 * attachment.
	 */
	private void listView() {

		pandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				boolean result = false;
				List<ExceptionClassify> childList = firstExceptions.get(
						groupPosition).getChildList();
				// A category without children opens the item list directly, and returning true
				// keeps the list from toggling the group itself. A category with children returns
				// false, so it expands or collapses as usual.
				if (childList.size() == 0) {
					pandListView.expandGroup(groupPosition);
					Intent intent = new Intent(getActivity(),
							ProjectExceptionListsActivity.class);
					// Cast so the Serializable overload of putExtra is chosen; it only works if
					// ExceptionClassify implements Serializable.
					intent.putExtra("key_child_exception_classicfy",
							(Serializable) firstExceptions.get(groupPosition));
					startActivity(intent);
					result = true;
				}
				return result;
			}

		});
		pandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				boolean result = true;

				ExceptionClassify childException = firstExceptions.get(
						groupPosition).getChildList().get(childPosition);
				Intent intent = new Intent(getActivity(),
						ProjectExceptionListsActivity.class);
				intent.putExtra("key_child_exception_classicfy", childException);
				startActivity(intent);
				return result;

			}
		});
	}

	private void initRQs() {

		rq_type = new JsonRequestProxy(getActivity(),
				ExceptionProjectUrl.queryClasses());
		rq_type.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResponseSuccess(String response) {

			}

			@Override
			public void onResponseLocal(String response) {
			}

			@Override
			public void onResponseError(String erroMessage) {
				ToastFactory.showToast(getActivity(), erroMessage);
			}

			@Override
			public void onResult(String response) {
				typeResponse(response);
			}

			private void typeResponse(String response) {
				// The payload is parsed only when JsonUtil.getSuccess returns a non-null object.
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    Gson gson = new Gson();
                    try {
                        // Cleared first so a reload replaces the categories instead of appending;
                        // if parsing fails partway, the items parsed so far remain.
                        firstExceptions.clear();
                        JSONArray array = jo.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // Each array element is turned back into a string and mapped by Gson
                            // onto ExceptionClassify.
                            ExceptionClassify exceptionClassify = gson.fromJson(object.toString(), ExceptionClassify.class);
                            firstExceptions.add(exceptionClassify);
                        }
                        // Set after the list is filled so the view reads the new contents;
                        // listView then attaches the handlers that depend on firstExceptions.
                        pandListView.setAdapter(mAdapter);
                        listView();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }
                }
			}
		});
		// 体检项目搜索
		rq_search = new JsonRequestProxy(URL.queryPhyExceptionRead());
		rq_search.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

			@Override
			public void onResponseSuccess(String response) {

				// The refresh indicator is stopped before parsing, so it also stops when the
				// payload fails to parse or the server reports failure.
				pullListView.onRefreshComplete();
				JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
				if (jo != null) {
					Gson gson = new Gson();
					try {

						exceptionProjects.clear();
						// Search items are nested under data.objectList, whereas the category
						// response holds its array directly under data.
						JSONObject objectData = jo.getJSONObject("data");
						JSONArray json = objectData.getJSONArray("objectList");
						for (int i = 0; i < json.length(); i++) {
							JSONObject object = json.getJSONObject(i);
							ExceptionProject exceptionProject = gson.fromJson(
									object.toString(), ExceptionProject.class);
							exceptionProjects.add(exceptionProject);
						}
						// Redraws the pull list with the new items, or shows layEmpty when none
						// came back.
						searchAdapter.notifyDataSetChanged();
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
				// Errors also stop the refresh indicator, so a failed pull is not left spinning.
				pullListView.onRefreshComplete();
				ToastFactory.showToast(getActivity(), erroMessage);

			}

			@Override
			public void onResult(String response) {
				searchResponse(response);
			}

			private void searchResponse(String response) {

			}
		});

	}

	private void rqType() {
		// Any earlier pending category request is cancelled before the new post.
		rq_type.cancel();
		// Empty parameter map: the category query is posted with no fields.
		HashMap<String, String> maps = new HashMap<>();
		rq_type.post(maps);
	}

	private BaseAdapter searchAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is offered; recycled rows carry their
			// ViewHolder in the tag.
			ViewHolder mViewHolder = null;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.project_sort_item, null);
				mViewHolder = new ViewHolder();
				mViewHolder.initView(convertView);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			final ExceptionProject exception = getItem(position);
			mViewHolder.tvName.setText(exception.getExceptionName());
			// A fresh listener is set on every bind because a recycled row may now show a
			// different item; it captures this position's exception.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							WebViewerActivity.class);
					intent.putExtra("title",
							exception.getExceptionName());
					// The web page title is the exception name and its URL is built from the
					// exception id.
					intent.putExtra("URL",
							URL.queryDetailException(exception
									.getExceptionIdNo()));
					startActivity(intent);
				}
			});
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, consistent with no stable ids.
			return position;
		}

		@Override
		public ExceptionProject getItem(int position) {
			return exceptionProjects.get(position);
		}

		@Override
		public int getCount() {
			return exceptionProjects.size();
		}

		class ViewHolder {
			private TextView tvName;

			private void initView(View v) {
				tvName = (TextView) v.findViewById(R.id.tv_name);
			}

		}

	};

	private BaseExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void onGroupExpanded(int groupPosition) {

		}

		@Override
		public void onGroupCollapsed(int groupPosition) {

		}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		// The group row's +/- marker follows the group's current expanded state in pandListView,
		// so it updates when rows are rebuilt.
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.medicine_second_catogery, null);
			}

			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			TextView tv_marker = (TextView) convertView
					.findViewById(R.id.tv_marker);
			ExceptionClassify first = firstExceptions.get(groupPosition);
			tv_name.setText(first.getClassName());
			if (firstExceptions.size() != 0) {
				if (pandListView.isGroupExpanded(groupPosition)) {
					tv_marker.setText("-");
				} else {
					tv_marker.setText("+");
				}
			} else {
				tv_marker.setText("");
			}

			return convertView;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return firstExceptions.size();
		}

		@Override
		public ExceptionClassify getGroup(int groupPosition) {
			return firstExceptions.get(groupPosition);
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return 0;
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		// Zero for categories that onGroupClick opens directly instead of expanding.
		@Override
		public int getChildrenCount(int groupPosition) {
			return firstExceptions.get(groupPosition).getChildList().size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.medicine_third_catogery, null);
			}
			TextView tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			// Both positions index straight into firstExceptions, so they must match the data
			// mAdapter last reported.
			ExceptionClassify second = firstExceptions.get(groupPosition)
					.getChildList().get(childPosition);
			tv_name.setText(second.getClassName());
			return convertView;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public ExceptionClassify getChild(int groupPosition, int childPosition) {
			return firstExceptions.get(groupPosition).getChildList()
					.get(childPosition);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
	};

	/**
	 * Cancels any pending search, then posts pageNo, pageCount and the query text; a pull-up posts
	 * the same pageNo again.
	 */
	private void rqSearch(String searchName) {
		rq_search.cancel();
		HashMap<String, String> maps = new HashMap<>();
		maps.put("pageNo", pageNo + "");
		maps.put("pageCount", pageCount + "");
		maps.put("search", searchName);
		rq_search.post(maps);
	}

	/**
	 * Acts only when the mode changes. Starting from 1, the first search runs case 2 with
	 * searchPullMode still null, so the pull mode is left unchanged. A blank search then runs case
	 * 1, saving that mode and disabling pulls, and the next search restores the saved mode.
	 */
	private void chooseMode(int mode) {
		if (this.mode != mode) {
			switch (mode) {
			case 1:
				// Reattaching mAdapter makes the category list rebuild its rows.
				pandListView.setAdapter(mAdapter);
				searchPullMode = pullListView.getMode();
				pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
				break;
			case 2:
				if (searchPullMode != null) {
					pullListView.setMode(searchPullMode);
				}
				pullListView.setAdapter(searchAdapter);
				// The refresh listener reads the field searchName at pull time, so it always uses
				// the most recent query.
				pullListView
						.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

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
			default:
				break;
			}
			// Recorded after switching, so a repeated call with the same mode skips all the work.
			this.mode = mode;
		}

	}
}
