/*
 * Shows the subtree of one level-1 drug category as an expandable list: level-2 classes are groups
 * and level-3 classes are their children. It requests the same week-cached class list as
 * GroupMedicineActivity and filters it with the code that newInstance passes in. onCreate must
 * read that code before onCreateView starts the request, because the response filter uses it.
 * Tapping a leaf (a group with no children, or any child) sets RESULT_OK with classCode and
 * className on the host activity and finishes it.
 */
package com.hk1949.jkhypat.drug;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.bean.SecondCatogery;
import com.hk1949.jkhypat.bean.SecondCatogery.ThirdCatogery;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二个二级分类的药品信息展示
 */
public class GroupMedictionFragment extends Fragment {
    private JsonRequestProxy rq_medicine;
    /**
     * Code of the parent level-1 class, read from the arguments in onCreate.
     */
    private String code;
    private ExpandableListView pandListView;
    /**
     * Level-2 groups shown by the adapter; each holds its level-3 entries in childs.
     */
    private ArrayList<SecondCatogery> secondDatas = new ArrayList<SecondCatogery>();
    /**
     * A flat list of every level-3 entry added; the adapter reads children from each group's
     * childs list instead.
     */
    private ArrayList<ThirdCatogery> thirdDatas = new ArrayList<SecondCatogery.ThirdCatogery>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        View view = inflater.inflate(R.layout.fragment_medicine_list, null);
        initView(view);
        // The proxy must exist before rqAllCatogery posts, and the click listeners are attached
        // after the request starts, since they only read secondDatas when tapped.
        initRQs();
        rqAllCatogery();
        initListView();
        return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only set by newInstance, so creating the fragment any other way makes
        // this line throw.
        code = getArguments().getString("code");
    }
    
    private void initView(View v) {
        pandListView = (ExpandableListView)v.findViewById(R.id.listview);
        pandListView.setGroupIndicator(null);
    }
    
    /**
     * Factory that stores the level-1 code under the "code" key, which onCreate reads back.
     */
    public static GroupMedictionFragment newInstance(String code) {
        GroupMedictionFragment medictionFragment = new GroupMedictionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        medictionFragment.setArguments(bundle);
        return medictionFragment;
    }
    
    private void initRQs() {
        // Same URL and cache name as the activity's request, so within a week this can be served
        // from the cache.
        rq_medicine = new JsonRequestProxy(getActivity(), URL.queryAllClass());
        rq_medicine.setCache(true);
        rq_medicine.setCacheName("cache_drug_group");
        rq_medicine.setCacheTime(DateUtils.WEEK_IN_MILLIS);
        rq_medicine.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            
            @Override
            public void onResult(String response) {
                // A null result means the response was not accepted and the list stays as it was.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        JSONArray json = jo.getJSONArray("data");
                        
                        // Both lists are cleared so that a repeated response rebuilds the tree
                        // rather than appending to it.
                        secondDatas.clear();
                        thirdDatas.clear();
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject object = json.getJSONObject(i);
                            // 获取不同的级别的ID
                            String classCode = object.getString("classCode");
                            String className = object.getString("className");
                            String parentCode = object.getString("parentCode");
                            int codeLevel = object.getInt("codeLevel");
                            // The value is discarded, but a missing or non-boolean "endSign" still
                            // throws and aborts the whole parse.
                            object.getBoolean("endSign");
                            
                            // 如果是二级并且是classCode是以code开头的(一级发过来的)
                            if (classCode.startsWith(code)) {
                                if (codeLevel == 2) {
                                    SecondCatogery second = new SecondCatogery();
                                    second.classCode = classCode;
                                    second.className = className;
                                    secondDatas.add(second);
                                }
                            }
                            // A level-3 entry is attached only to a group already seen, so the
                            // list relies on each parent coming before its children in the array;
                            // an entry that comes first, or has no matching group, is dropped.
                            for (SecondCatogery second : secondDatas) {
                                if (second.classCode.equals(parentCode)) {
                                    // 三级
                                    if (codeLevel == 3) {
                                        ThirdCatogery third = new ThirdCatogery();
                                        third.classCode = classCode;
                                        third.className = className;
                                        second.childs.add(third);
                                        thirdDatas.add(third);
                                    }
                                    
                                }
                                
                            }
                            
                        }
                        
                        // 使用自定义的Adapter
                        mAdapter.notifyDataSetChanged();
                        // Re-setting the adapter after each response makes the list rebuild its
                        // rows from secondDatas.
                        pandListView.setAdapter(mAdapter);
                    } catch (JSONException e) {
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
            }
            
        });
        
    }
    
    /** 请求所有的药品分类 */
    private void rqAllCatogery() {
        rq_medicine.cancel();
        HashMap<String, String> params = new HashMap<String, String>();
        rq_medicine.post(params);
    }
    
    /** 二级分类的所有数据填充 */
    private BaseExpandableListAdapter mAdapter = new BaseExpandableListAdapter() {
        
        // Observers are neither stored nor removed, so notifyDataSetChanged on this adapter
        // reaches no listeners.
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
            // Reports non-empty even when there are no groups.
            return false;
        }
        
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
        
        @Override
        public boolean hasStableIds() {
            // No stable ids; every group and child id below is 0.
            return false;
        }
        
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // Reuses a recycled row when given one and inflates the level-2 layout only when none
            // is passed in.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.medicine_second_catogery, null);
            }
            TextView tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            final TextView tv_marker = (TextView)convertView.findViewById(R.id.tv_marker);
            
            SecondCatogery second = secondDatas.get(groupPosition);
            tv_name.setText(second.className);
            // Logs the number of children each time a group row is drawn.
            Logger.e("mAdapter", " getGroupView " + second.childs.size());
            // The marker is "-" when the group is expanded, "+" when it is collapsed, and blank
            // for groups with no children, which act as selectable leaves.
            if (!second.childs.isEmpty()) {
                
                // 如果是展开的：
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
            
            return 0;
        }
        
        @Override
        public int getGroupCount() {
            
            return secondDatas.size();
        }
        
        @Override
        public Object getGroup(int groupPosition) {
            
            // Returns null; the click listeners read secondDatas directly instead of asking the
            // adapter for items.
            return null;
        }
        
        @Override
        public long getCombinedGroupId(long groupId) {
            return 0;
        }
        
        @Override
        public long getCombinedChildId(long groupId, long childId) {
            return 0;
        }
        
        @Override
        public int getChildrenCount(int groupPosition) {
            
            // Child counts come straight from each group's childs list, built in onResult.
            return secondDatas.get(groupPosition).childs.size();
        }
        
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
            // Reuses a recycled row when one is passed in; otherwise it inflates the level-3
            // layout.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.medicine_third_catogery, null);
            }
            TextView tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            SecondCatogery second = secondDatas.get(groupPosition);
            ThirdCatogery t = second.childs.get(childPosition);
            tv_name.setText(t.className);
            return convertView;
        }
        
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            
            return 0;
        }
        
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            
            return null;
        }
        
        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }
    };
    
    private void initListView() {
        pandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click so a leaf group does not try to expand; groups
                // with children return false and expand or collapse as usual.
                boolean flag = false;
                // 当前二级下没有三级，那么点击二级后就实现逻辑效果
                if (secondDatas.get(groupPosition).childs.size() == 0) {
                    // 点击的那个二级下没得三级
                    Intent intent = new Intent();
                    intent.putExtra("classCode", secondDatas.get(groupPosition).classCode);
                    intent.putExtra("className", secondDatas.get(groupPosition).className);
                    // The chosen class goes back to the host activity's caller as RESULT_OK with
                    // classCode and className extras, and finish closes the picker.
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    flag = true;
                }
                return flag;
            }
        });
        
        pandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                long id) {
                Intent intent = new Intent();
                // Reads the tapped level-3 entry from its group's childs list by position.
                intent.putExtra("classCode", secondDatas.get(groupPosition).childs.get(childPosition).classCode);
                intent.putExtra("className", secondDatas.get(groupPosition).childs.get(childPosition).className);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                // Consumes the click; the activity is already finishing.
                return true;
            }
        });
        
    }
}
