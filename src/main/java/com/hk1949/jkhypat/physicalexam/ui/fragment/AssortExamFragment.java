/*
 * Shows physical-exam categories as an expandable two-level list, and swaps in a flat list of
 * search results when the user submits a query. onCreateView finds the views and builds both JSON
 * requests, and onActivityCreated then posts the category request, so the requests must exist
 * before that call. The category response is grouped by code prefix into categoryLists, which
 * mAdapter reads, while the search response fills phyLists, which searchAdapter reads. chooseMode
 * and the mode field decide which adapter is wired to which list. Tapping a child opens an item
 * list, and tapping a search result opens a web detail page.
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
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.PhysicalBean;
import com.hk1949.jkhypat.bean.ProjectCategoryBean;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.WebViewerActivity;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalItemListActivity;
import com.hk1949.jkhypat.sortlistview.ClearEditText;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类目：体检项目
 */
public class AssortExamFragment extends Fragment {
    private ExpandableListView pandListView;
    private PullToRefreshListView pullListView;
    private ClearEditText searchClearEdit;

    private JsonRequestProxy rq_type;
    private JsonRequestProxy rq_search;

    /**
     * Flat collection of every child entry added under any category, in parse order; it is cleared
     * together with categoryLists on each category response.
     */
    private ArrayList<ProjectCategoryBean.ProjectInfoBean> totalLists = new ArrayList<>();
    /**
     * Top-level categories, each holding its children in infoLists; the index in this list is the
     * group position used by mAdapter and by the child click handler.
     */
    private ArrayList<ProjectCategoryBean> categoryLists = new ArrayList<>();
    /**
     * Results of the latest search response, rebuilt from empty on every response.
     */
    private ArrayList<PhysicalBean> phyLists = new ArrayList<>();

    /**
     * Page number sent with each search; pull-down sets it back to 1, and nothing here changes it
     * otherwise.
     */
    private int pageNo = 1;
    /**
     * Page size large enough that one search returns all its matches in a single page.
     */
    private int pageCount = 1000000;
    /**
     * 1 means the category list is wired and 2 means the search list is wired; it starts at 1, so
     * an early chooseMode(1) does nothing.
     */
    private int mode = 1;
    /**
     * Last submitted query, kept so that pull-to-refresh can send it again.
     */
    private String searchName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pull_sort_examination_items, null);
        // Views are found before initRQs because the response listeners refer to pullListView and
        // pandListView.
        initView(rootView);
        initRQs();
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initRQs has already built rq_type by this point.
        rqType();
    }

    private void initView(View v) {
        pandListView = (ExpandableListView) v.findViewById(R.id.listview);
        pullListView = (PullToRefreshListView) v.findViewById(R.id.lv_listView);
        pandListView.setGroupIndicator(null);
        searchClearEdit = (ClearEditText) v.findViewById(R.id.filter_edit);
        searchClearEdit.setHint("请输入体检项目名称:如肝功能");
        searchClearEdit.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, 0, (int) DensityUtil.fromDpToPx(1), Color.parseColor("#AFAFAF")));
        searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME actions often arrive with a null event, hence the null check before the key
                // code is read; the hardware search key is accepted as well.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    searchName = searchClearEdit.getText().toString();
                    // The result list is shown up front and is switched back below only when the
                    // query is empty.
                    pullListView.setVisibility(View.VISIBLE);
                    pandListView.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(searchName)) {
                        chooseMode(2);
                        rqSearch(searchName);
                    } else {
                        searchName = "";
                        pullListView.setVisibility(View.GONE);
                        pandListView.setVisibility(View.VISIBLE);
                        chooseMode(1);
                    }
                    KeyBoardUtil.hideKeyBoard(getActivity(),searchClearEdit);
                    // Returning true consumes the action, so the editor does no default handling
                    // of it.
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * 可伸缩列表点击功能
     */
    private void listView() {
        // Returning false leaves expanding and collapsing to the ExpandableListView itself.
        pandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return false;
            }
        });
        pandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group and child positions index straight into categoryLists and infoLists, the
                // same lists mAdapter draws from.
                ProjectCategoryBean.ProjectInfoBean info = categoryLists.get(groupPosition).infoLists.get(childPosition);
                Intent intent = new Intent(getActivity(), PhysicalItemListActivity.class);
                intent.putExtra("physicalItemClass", info.physicalClassCode);
                intent.putExtra("physicalClassName", info.physicalClassName);
                startActivity(intent);
                return true;
            }
        });
    }

    private BaseExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {
        // Observers are dropped, so notifyDataSetChanged on this adapter reaches no view; the list
        // shows new categories when setAdapter is called again, as typeResponse and chooseMode(1)
        // do.
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getGroupCount() {
            return categoryLists.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return categoryLists.get(groupPosition).infoLists.size();
        }

        @Override
        public ProjectCategoryBean getGroup(int groupPosition) {
            return categoryLists.get(groupPosition);
        }

        @Override
        public ProjectCategoryBean.ProjectInfoBean getChild(int groupPosition, int childPosition) {
            return categoryLists.get(groupPosition).infoLists.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.medicine_second_catogery, null);
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tv_marker = (TextView) convertView.findViewById(R.id.tv_marker);
            ProjectCategoryBean first = categoryLists.get(groupPosition);
            Logger.e("dev", "--first.className--" + first.physicalClassName);
            tv_name.setText(first.physicalClassName);
            Logger.e("dev", "--categoryLists.size()--" + categoryLists.size() + "--pand true or false--" + pandListView.isGroupExpanded(groupPosition));
            if (categoryLists.size() != 0) {
                // The marker is worked out each time the row is drawn: "-" for an expanded group
                // and "+" for a collapsed one.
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
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.medicine_third_catogery, null);
            }
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            ProjectCategoryBean.ProjectInfoBean second = categoryLists.get(groupPosition).infoLists.get(childPosition);
            Logger.e("dev", "--child name--" + second.physicalClassName + " " + second.physicalClassCode);
            tv_name.setText(second.physicalClassName);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {

        }

        @Override
        public void onGroupCollapsed(int groupPosition) {

        }

        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }

        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    };

    private BaseAdapter searchAdapter = new BaseAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            // A new row gets a ViewHolder stored as its tag, and recycled rows reuse it, so
            // findViewById runs once per row view.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.project_sort_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.initView(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            final PhysicalBean physical = getItem(position);

            mViewHolder.tvName.setText(physical.physicalName);

            // The listener is set again on every bind, so a recycled row opens the item it shows
            // now; a view reused from position 0 for position 12 opens position 12's physicalIdNo.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), WebViewerActivity.class);
                    intent.putExtra("title",physical.physicalName);
                    intent.putExtra("URL", URL.queryDetailExams(physical.physicalIdNo));
                    startActivity(intent);
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public PhysicalBean getItem(int position) {
            return phyLists.get(position);
        }

        @Override
        public int getCount() {
            return phyLists.size();
        }

        class ViewHolder {
            private TextView tvName;

            private void initView(View v) {
                tvName = (TextView) v.findViewById(R.id.tv_name);
            }
        }
    };

    private void initRQs() {
        // rq_type is given the activity as context, while rq_search is built without one.
        rq_type = new JsonRequestProxy(getActivity(), URL.queryProjectAllType());
        rq_type.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                pullListView.onRefreshComplete();
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResult(String response) {
                typeResponse(response);
            }

            private void typeResponse(String response) {
                // Ends any running pull refresh before parsing, so the spinner stops even if the
                // response is not usable.
                pullListView.onRefreshComplete();
                // When getSuccess returns null, nothing below runs and the current lists stay as
                // they are.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        categoryLists.clear();
                        totalLists.clear();
                        JSONArray array = jo.getJSONArray("data");
                        int i;
                        // Two-character codes become top-level groups, and a longer code is
                        // attached to each group already seen whose code prefixes it. For example,
                        // "01" followed by "0102" puts "0102" under "01", but if "0102" came first
                        // there would be no group yet and it would be dropped, so parents must
                        // precede their children in the data.
                        for (i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String physicalClassCode = object.optString("physicalClassCode");
                            String physicalClassName = object.optString("physicalClassName");
                            if (physicalClassCode.length() == 2) {
                                ProjectCategoryBean bean = new ProjectCategoryBean();
                                bean.physicalClassCode = physicalClassCode;
                                bean.physicalClassName = physicalClassName;
                                categoryLists.add(bean);
                                Logger.e("FirstType", "--categoryLists size--" + categoryLists.size() + "==" + categoryLists.get(0).physicalClassName);

                            }
                            for (ProjectCategoryBean par : categoryLists) {
                                // The length check keeps a top-level code from being added as a
                                // child of itself.
                                if (physicalClassCode.startsWith(par.physicalClassCode) && physicalClassCode.length() > 2) {
                                    ProjectCategoryBean.ProjectInfoBean sub = new ProjectCategoryBean.ProjectInfoBean();
                                    sub.physicalClassCode = physicalClassCode;
                                    sub.physicalClassName = physicalClassName;
                                    par.infoLists.add(sub);
                                    totalLists.add(sub);
                                }
                            }
                        }
                        for (i = 0; i < totalLists.size(); i++) {
                            ProjectCategoryBean.ProjectInfoBean bean = totalLists.get(i);
                            Logger.e("tag", "--bean className value-- " + bean.physicalClassName);
                        }

                        // setAdapter rebuilds the expandable list with the new groups, and
                        // listView then wires the click listeners; both steps repeat on every
                        // category response.
                        mAdapter.notifyDataSetChanged();
                        pandListView.setAdapter(mAdapter);
                        listView();
                    } catch (JSONException e) {
                        // On a parse error the lists can be left partly filled with the entries
                        // read before the failure.
                        ToastFactory.showToast(getActivity(), "解析失败");
                        e.printStackTrace();
                    }

                }
            }
        });
        rq_search = new JsonRequestProxy(URL.searchExamByCon());
        rq_search.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
                pullListView.onRefreshComplete();
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        phyLists.clear();
                        pullListView.onRefreshComplete();
                        // Results sit under data.objectList, whereas in the category response data
                        // is the array itself.
                        JSONArray array = jo.getJSONObject("data").getJSONArray("objectList");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // getInt and getString throw on a missing key or a wrong type. That
                            // ends the loop in the catch, which still notifies the adapter.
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
                            phyLists.add(phy);
                        }
                        searchAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // Entries parsed before the failing one stay in phyLists and are still
                        // shown.
                        searchAdapter.notifyDataSetChanged();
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
        rq_type.cancel();
        HashMap<String, String> maps = new HashMap<>();
        rq_type.post(maps);
    }

    private void rqSearch(String searchName) {
        rq_search.cancel();
        HashMap<String, String> maps = new HashMap<>();
        // Every parameter is sent as a string; a query for "肝功能" posts pageNo=1, pageCount=1000000
        // and search=肝功能.
        maps.put("pageNo", "" + pageNo);
        maps.put("pageCount", "" + pageCount);
        maps.put("search", searchName);
        rq_search.post(maps);
    }

    private void chooseMode(int mode) {
        // Rewiring happens only when the mode changes, so repeated searches in mode 2 just post
        // new requests over the same adapter and listener.
        if (this.mode != mode) {
            switch (mode) {
                case 1:
                    // Going back to categories re-attaches mAdapter and turns pulling off on the
                    // search list.
                    pandListView.setAdapter(mAdapter);
                    pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    break;
                case 2:
                    pullListView.setAdapter(searchAdapter);
                    // PULL_FROM_START enables only pull-down, so onPullDownToRefresh is the
                    // handler that fires in this mode.
                    pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                        @Override
                        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                            pageNo = 1;
                            rqSearch(searchName);
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                            rqSearch(searchName);
                        }
                    });
                    break;

            }
            this.mode = mode;
        }

    }


}
