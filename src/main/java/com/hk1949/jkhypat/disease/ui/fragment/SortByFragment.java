/*
 * Shows every examination item in a list with letter section headers and a side letter bar, and
 * opens a web page for a tapped item. The data comes from a server request whose response is
 * cached for a week. The response handler rebuilds phyLists, which the adapter shares, and mIndex,
 * which maps each lower-case first letter to the position where a run of that letter begins. The
 * header rows, the border lines and the side-bar jumps all look positions up in mIndex, so they
 * rely on the server returning items already grouped by pinyin.
 */
package com.hk1949.jkhypat.disease.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortByFragment extends Fragment {
    private ClearEditText searchClearEdit;
    private JsonRequestProxy rq_exam;
    private SideBar sideBar;
    private TextView tvDialog;
    private PullToRefreshListView pullListView;
    private String searchName;
    private SortAdapter sortAdapter;
    private String tabName;
    /**
     * ArrayList该类提供了List接口，允许任何类型的所有数据元素
     */
    private ArrayList<PhysicalBean> phyLists = new ArrayList<>();
    /**
     * handler方便线程之间传递消息
     */
    private Handler mHandler = new Handler();
    /**
     * Maps a lower-case first letter such as "a" to the position of the first item in the latest
     * run of that letter; it is rebuilt on every result.
     */
    private HashMap<String, Integer> mIndex = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Expects the arguments Bundle set by newInstance; without it, getArguments() returns null
        // and this line throws.
        tabName = getArguments().getString("tabName");
        View view = inflater.inflate(R.layout.pull_examination_items, container, false);
        initView(view);
        sideBar = (SideBar) view.findViewById(R.id.sidebar);
        tvDialog = (TextView) view.findViewById(R.id.dialog);
        /**
         * 将字母提示框的背景设置为半透明
         */
        tvDialog.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#44000000")));
        sideBar.setTextView(tvDialog);
        initRQs();
        // Has to follow the sideBar lookup, because its init call registers the side-bar listener
        // and creates sortAdapter, which examResponse notifies.
        initListView(view);
        // The request is sent last, after the list view and the adapter it updates both exist.
        rqExam();
        return view;
    }

    /**
     * Stores tabName in the arguments Bundle, which the framework keeps when it re-creates the
     * fragment and onCreateView reads back.
     */
    public static SortByFragment newInstance(String tabName) {
        SortByFragment sortFragment = new SortByFragment();
        Bundle bundle = new Bundle();
        bundle.putString("tabName", tabName);
        sortFragment.setArguments(bundle);
        return sortFragment;
    }

    private void initView(View v) {
        searchClearEdit = (ClearEditText) v.findViewById(R.id.filter_edit);
        searchClearEdit.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE,
                0, (int) DensityUtil.fromDpToPx(1), Color.parseColor("#AFAFAF")));
        searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles only the keyboard search action or a hardware search key, consuming it
                // by returning true; other actions return false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    //处理事件
                    searchName = searchClearEdit.getText().toString();
                    if (TextUtils.isEmpty(searchName)) {
                        searchName = "";
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * JsonRequestProxy 对网络连接通讯的封装类
     */
    private void initRQs() {
        rq_exam = new JsonRequestProxy(getActivity(), URL.queryPhyAllExams());
        // The response is cached under its own name for 1000*60*60*24*7 ms, that is 604,800,000 ms
        // or seven days.
        rq_exam.setCache(true);
        rq_exam.setCacheName("cache_exam_project");
        rq_exam.setCacheTime(1000L * 60 * 60 * 24 * 7);
        rq_exam.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
            public void onResponseError(String erroMessage) {
                ToastFactory.showToast(getActivity(), erroMessage);
            }

            @Override
            public void onResponseLocal(String response) {
            }

            @Override
            public void onResult(String response) {
                examResponse(response);
            }

            @SuppressLint("DefaultLocale")
            private void examResponse(String response) {
                // Ends the pull animation before parsing, so it stops even when the response is
                // rejected or cannot be parsed.
                pullListView.onRefreshComplete();
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        // Here data is the item array itself, not an object that wraps it.
                        JSONArray json = jo.getJSONArray("data");
                        // 重新加载时清空旧数据和索引，避免列表重复
                        phyLists.clear();
                        mIndex.clear();
                        // Holds the previous item's first letter; starting at 0 makes the first
                        // item open a section.
                        char firstSection = 0;
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject object = json.getJSONObject(i);
                            // getInt and getString throw JSONException when a field is missing,
                            // which ends the loop and leaves only the items read so far.
                            int physicalIdNo = object.getInt("physicalIdNo");
                            String physicalClass = object.getString("physicalClass");
                            if (physicalClass.startsWith("01")) {
                            }
                            String physicalName = object.getString("physicalName");
                            int modifyDateTime = object.getInt("modifyDateTime");
                            String pinyin = object.getString("pinyin");
                            // A blank pinyin, or the text "null" that org.json's getString returns
                            // for a JSON null, becomes "#", so such items group under "#".
                            if (TextUtils.isEmpty(pinyin) || "null".equals(pinyin)) {
                                pinyin = "#";
                            }
                            Logger.e("pinyin " + pinyin + " pos " + i);
                            // Lower-casing puts "A" and "a" in the same section and matches the
                            // side-bar handler, which lower-cases the touched letter as well.
                            pinyin = pinyin.toLowerCase();
                            Logger.e("charAt" + pinyin.charAt(0));
                            // A section starts only where the letter differs from the previous
                            // item's; for example, pinyin b, b, c, b gives b→0 and c→2, then b→3
                            // overwrites the earlier run.
                            if (firstSection != pinyin.charAt(0)) {//根据此首字母作为索引
                                firstSection = pinyin.charAt(0);
                                Logger.e("String.valueOf(firstSection) " + String.valueOf(firstSection) +
                                        " Integer.valueOf(i) " + Integer.valueOf(i));
                                //将字母 添加到索引
                                mIndex.put(String.valueOf(firstSection), Integer.valueOf(i));
                            }
                            PhysicalBean phy = new PhysicalBean();
                            phy.modifyDateTime = modifyDateTime;
                            phy.physicalClass = physicalClass;
                            phy.physicalIdNo = physicalIdNo;
                            phy.physicalName = physicalName;
                            phy.pinyin = pinyin;
                            // Items keep the server's order, since nothing here sorts them.
                            phyLists.add(phy);
                        }
                        Logger.e("total " + phyLists.size());
                        Set<String> keys = mIndex.keySet();
                        //遍历
                        for (String key : keys) {
                            Logger.e("key " + key + " value " + mIndex.get(key));
                        }
                        sortAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // The adapter is still notified on a parse error, because the list may
                        // already have been cleared or partly refilled.
                        sortAdapter.notifyDataSetChanged();
                        ToastFactory.showToast(getActivity(), "解析错误");
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    private void rqExam() {
        // Cancels any pending request so that overlapping pulls do not both rebuild the list; the
        // posted map is empty, so no paging or search values are sent.
        rq_exam.cancel();
        HashMap<String, String> maps = new HashMap<>();
        rq_exam.post(maps);
    }

    /**
     * Needs sideBar and pullListView already looked up, since it registers the side-bar listener
     * and attaches the adapter to the list.
     */
    private void init() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            /**
             * 当字母发生变化时，进行处理
             */
            @Override
            public void onTouchingLetterChanged(String letter) {
                letter = letter.toLowerCase();
                // 该字母首次出现的位置
                int position = sortAdapter.getPositionForSection(letter.charAt(0));
                if (position != -1) {
                    Logger.e("pos " + position);
                    // The stored index is shifted by one before it goes to the inner ListView, so
                    // index 0 selects ListView row 1.
                    position = position + 1;
                    pullListView.getRefreshableView().setSelection(position);

                }
            }
        });
        // 设置适配器
        sortAdapter = new SortAdapter(getActivity(), phyLists);
        pullListView.setAdapter(sortAdapter);

    }

    // 普通排序的ListView的适配器
    private class SortAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * Set to the fragment's phyLists in the constructor, so the adapter sees each refill of
         * that list.
         */
        private ArrayList<PhysicalBean> phyLists = new ArrayList<>();

        public SortAdapter(Context context, ArrayList<PhysicalBean> phyLists) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.phyLists = phyLists;

        }

        @Override
        public int getCount() {
            return phyLists.size();
        }

        @Override
        public PhysicalBean getItem(int position) {
            return phyLists.get(position);
        }

        @Override
        public long getItemId(int position) {

            // The position doubles as the item id.
            return position;
        }

        private LayoutInflater inflater;
        private Context context;

        public void updateListView(List<SortModel> list) {
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder vHolder;
            // A row is inflated only when no view is offered for reuse; the ViewHolder kept in the
            // tag saves repeating the findViewById lookups.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.project_exam_item, null);
                vHolder = new ViewHolder();
                vHolder.initView(convertView);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }
            // The section is the first char of the row's pinyin, and the header shows only on the
            // row that mIndex records as that letter's start; with b→0 and c→2, row 2 shows header
            // C and row 1 shows none.
            int section = getSectionForPosition(position);
            int first_appear_position = getPositionForSection(section);
            if (position == first_appear_position) {
                Logger.e("当前位置 " + position + " 首字母位置 " + first_appear_position + " 是首位置");
                vHolder.layoutCat.setVisibility(View.VISIBLE);
                // The header text is the first pinyin char in upper case, so items whose pinyin is
                // "#" show "#".
                vHolder.tvCatalog.setText(getItem(position).getPinyin().subSequence(0, 1).toString().toUpperCase());
            } else {
                vHolder.layoutCat.setVisibility(View.GONE);
                Logger.e("当前位置 " + position + " 首字母位置 " + first_appear_position + " 不是首位置");
            }
            // The bottom border is hidden when the next row opens a new section, and it is shown
            // within a section and on the last row.
            if (position + 1 < getCount()) {
                int next_section = getSectionForPosition(position + 1);
                if ((position + 1) == getPositionForSection(next_section)) {
                    vHolder.vBottom.setVisibility(View.GONE);
                } else {
                    vHolder.vBottom.setVisibility(View.VISIBLE);
                }
            } else {
                vHolder.vBottom.setVisibility(View.VISIBLE);
            }
            final PhysicalBean phy = getItem(position);
            vHolder.tvTitle.setText(phy.getPhysicalName());
            // A new click listener on each call keeps a reused row pointing at its current item.
            convertView.setOnClickListener(new View.OnClickListener() {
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

        private class ViewHolder {
            private TextView tvCatalog, tvTitle;
            private View layoutCat, vBottom;

            private void initView(View v) {
                tvCatalog = (TextView) v.findViewById(R.id.tv_catalog);
                tvTitle = (TextView) v.findViewById(R.id.tv_title);
                layoutCat = v.findViewById(R.id.lay_catalog);
                vBottom = v.findViewById(R.id.v_bottom_border);
            }
        }

        @Override
        public Object[] getSections() {
            return null;
        }

        // 根据首字母查找其首次出现的位置，没有则返回 -1
        @Override
        public int getPositionForSection(int section) {
            // The int is narrowed back to a char and looked up as a one-letter string key, which
            // is how mIndex stores its keys.
            char value = (char) section;
            Logger.e("getPositionForSection " + String.valueOf(value));
            Integer pos = mIndex.get(String.valueOf(value));
            if (pos != null) {
                return pos;
            }
            return -1;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the char code of the first pinyin letter, which getPositionForSection turns
            // back into a key; pinyin is never empty here because blank values were replaced by
            // "#".
            return getItem(position).getPinyin().charAt(0);
        }
    }

    private void initListView(View v) {
        pullListView = (PullToRefreshListView) v.findViewById(R.id.ptrlv_project_list);
        // Both pull directions reload the whole list through the same request.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqExam();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                rqExam();
            }
        });
        // Runs after pullListView is found, so the adapter can be attached to it.
        init();
    }

}
