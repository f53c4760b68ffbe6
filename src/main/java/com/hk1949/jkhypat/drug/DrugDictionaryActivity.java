/*
 * Shows a paged, searchable list of drugs and opens a web detail page when an entry is tapped. On
 * create it sends an empty-name search for page 1. Typing a query and pressing search, or picking
 * a category in GroupMedicineActivity, reloads the shared drugLists from either the search request
 * or the by-category request. Both response handlers read the same JSON shape, clear the list on
 * page 1, append rows, move pageNo forward and set the pull directions by whether more pages
 * remain. The mode field, set by changeMode, picks the pull list's adapter and what a pull-up on
 * the recycler view reloads.
 */
package com.hk1949.jkhypat.drug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.DrugBean;
import com.hk1949.jkhypat.db.DrugDBManager;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.ui.activity.SharedWebViewer;
import com.hk1949.jkhypat.sortlistview.ClearEditText;
import com.hk1949.jkhypat.sortlistview.SideBar;
import com.hk1949.jkhypat.sortlistview.SortModel;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.KeyBoardUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.utils.StringUtil;
import com.hk1949.jkhypat.widget.PullToRefreshRecyclerView;
import com.hk1949.request.JsonRequestProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one result list, drugLists, that every list adapter except SortAdapter reads, so any
 * request that clears or appends to it changes what all of them show.
 */
public class DrugDictionaryActivity extends BaseActivity {

    private PullToRefreshListView pullListView;
    private PullToRefreshRecyclerView swipeRefreshLayout;
    private JsonRequestProxy rq_encoding;
    private JsonRequestProxy rq_search;
    /**
     * One-based number of the next page to request. Each response handler moves it forward after a
     * page loads, and every fresh load sets it back to 1 first, which is what makes the handler
     * clear the old rows.
     */
    private int pageNo = 1;
    /**
     * Page size sent as pageCount with every request, and the divisor used to work out the total
     * number of pages.
     */
    private int pageCount = 30;
    private JsonRequestProxy rq_all;
    /**
     * Shared backing list for searchByGroupAdapter, mSearchAdapter and recyclerViewAdapter. Both
     * response handlers write to it on the main callback path.
     */
    private ArrayList<DrugBean> drugLists = new ArrayList<>();
    /**
     * Category code returned by GroupMedicineActivity and sent as drugCode by rqMedicineByGroup.
     * It stays empty until a non-empty code comes back.
     */
    private String classCode = "";
    private ImageView ivDetail;
    private SortAdapter queryLocalAdapter;
    private DrugDBManager mDrugDBManager;
    private TextView tvDialog;
    private SideBar sidebar;
    /**
     * Maps a one-character string to the list position where that letter's group starts.
     * SortAdapter.getPositionForSection looks it up and gets -1 for a letter that isn't present.
     */
    private HashMap<String, Integer> mIndex = new HashMap<>();
    private ClearEditText searchClearEdit;
    /**
     * 1 means the local sorted list with the sidebar, 2 means browsing by category and 3 means
     * name search. changeMode writes it and the recycler view's pull-up callback reads it.
     */
    private int mode = 1;
    View layEmpty;

    /**
     * List adapter for category results. One click listener is shared by every row and finds its
     * drug through the row's tag.
     */
    private BaseAdapter searchByGroupAdapter = new BaseAdapter() {
        private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the ViewHolder that getView attached, and getView refreshes drug_id
                // and drug_name on each bind, so a recycled row opens the drug it shows now.
                ViewHolder mViewHolder = (ViewHolder) v.getTag();
                Intent mIntent = new Intent(getActivity(), SharedWebViewer.class);
                mIntent.putExtra("type", "Drug");
                mIntent.putExtra("id", mViewHolder.drug_id);
                mIntent.putExtra("title", mViewHolder.drug_name);
                // The detail page is loaded from the drug detail URL with the numeric id appended
                // as a query parameter, for example id 42 gives "?id=42".
                mIntent.putExtra("URL", URL.getDrugDetailURL() + "?id=" + mViewHolder.drug_id);
                startActivity(mIntent);
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.medicine_listview_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.initViews(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            DrugBean bean = getItem(position);
            mViewHolder.drug_id = bean.getDrugIdNo();
            mViewHolder.drug_name = bean.getDrugName();
            mViewHolder.tvTitle.setText(bean.getDrugName());
            // A blank company name is replaced with an empty string, so a recycled row doesn't
            // keep the previous drug's company.
            if (!isNull(bean.getProduceCorporation())) {
                mViewHolder.tvCompany.setText(bean.getProduceCorporation());
            } else {
                mViewHolder.tvCompany.setText("");
            }
            // Attaching the same listener instance on every bind is enough, because it reads the
            // holder, not a captured bean.
            convertView.setOnClickListener(mOnItemClickListener);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public DrugBean getItem(int position) {
            return drugLists.get(position);
        }

        @Override
        public int getCount() {
            return drugLists.size();
        }

        // Caches the row's text views and also the id and name of the bound drug for the shared
        // click listener.
        class ViewHolder {
            public TextView tvCompany;
            public TextView tvTitle;
            public int drug_id;
            public String drug_name;

            public void initViews(View rootView) {
                tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
                tvCompany = (TextView) rootView.findViewById(R.id.tv_company);
            }
        }
    };

    /**
     * List adapter used in search mode. Unlike the category adapter, it builds a new click
     * listener on each bind that captures the bound bean.
     */
    private BaseAdapter mSearchAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.medicine_listview_item, null);
                mViewHolder = new ViewHolder();
                mViewHolder.intiViews(convertView);
                convertView.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) convertView.getTag();
            }
            final DrugBean bean = drugLists.get(position);
            mViewHolder.tvTitle.setText(bean.getDrugName());
            // The company text is set here, then set again below with an empty-string fallback
            // when the value is blank.
            mViewHolder.tvContent.setText(bean.getProduceCorporation());
            if (!isNull(bean.getProduceCorporation())) {
                mViewHolder.tvContent.setText(bean.getProduceCorporation());
            } else {
                mViewHolder.tvContent.setText("");
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(getActivity(), SharedWebViewer.class);
                    mIntent.putExtra("type", "Drug");
                    mIntent.putExtra("id", bean.getDrugIdNo());
                    mIntent.putExtra("title", bean.getDrugName());
                    mIntent.putExtra("URL", URL.getDrugDetailURL() + "?id=" + bean.getDrugIdNo());
                    startActivity(mIntent);
                }
            });
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return drugLists.get(position);
        }

        @Override
        public int getCount() {
            return drugLists.size();
        }


        class ViewHolder {
            public TextView tvTitle;
            public TextView tvContent;

            public void intiViews(View rootView) {
                tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
                tvContent = (TextView) rootView.findViewById(R.id.tv_company);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drug_dictionary);
        initView();
        initRQs();
        init();
    }


    /**
     * Wires the title bar, the recycler view, the sidebar's letter popup and the search box's
     * keyboard action.
     */
    private void initView() {
        setLeftImageButtonListener(finishActivity);
        setTitle("药典字典");
        // The right-hand icon opens the category picker with request code 1, which
        // onActivityResult checks before using the result.
        setRightImg(R.drawable.icon_liebiao_jibingbaike, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getActivity(), GroupMedicineActivity.class);
                startActivityForResult(mIntent, 1);
            }
        });

        initRecyclerView();
        sidebar = (SideBar) findViewById(R.id.sidebar);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        ivDetail = (ImageView) findViewById(R.id.iv_top_right);
        ivDetail.setBackgroundResource(R.drawable.icon_liebiao_jibingbaike);
        tvDialog = (TextView) findViewById(R.id.dialog);
        // The popup that shows the touched sidebar letter gets a translucent black background
        // (alpha 0x44).
        tvDialog.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(Color.parseColor("#44000000")));
        sidebar.setTextView(tvDialog);
        searchClearEdit = (ClearEditText) findViewById(R.id.filter_edit);
        searchClearEdit.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(Color.WHITE, 0, (int) DensityUtil.fromDpToPx(1), Color.parseColor("#AFAFAF")));
        searchClearEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts both to the soft keyboard's search action and to a hardware search key.
                // The event can be null for keyboard actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    String searchName = searchClearEdit.getText().toString();
                    // Every new search starts again from page 1, so the response handler clears
                    // the old rows instead of appending.
                    pageNo = 1;
                    if (!TextUtils.isEmpty(searchName)) {
                        pageNo = 1;
                        showProgressDialog();
                        changeMode(3);
                        rqSearch(searchName);
                    } else {
                        String emptyName = "";
                        changeMode(3);
                        rqSearch(emptyName);
                    }
                    KeyBoardUtil.hideKeyBoard(getActivity(), searchClearEdit);
                    // Returning true consumes the action after the keyboard is hidden. Other
                    // editor actions return false and keep their default handling.
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * Sets up the pull-to-refresh recycler view whose adapter reads drugLists, and routes its pull
     * gestures to the two request methods.
     */
    private void initRecyclerView() {
        swipeRefreshLayout = (PullToRefreshRecyclerView) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.getRecyclerView().setHasFixedSize(true);
        swipeRefreshLayout.getRecyclerView().setAdapter(recyclerViewAdapter);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Moves the refresh spinner 24dp down. applyDimension turns that into pixels, so on a
        // screen with density 2.0 the offset is 48px.
        swipeRefreshLayout.setProgressViewOffset(false,0, (int) TypedValue
                        .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                                .getDisplayMetrics()));
        swipeRefreshLayout.setOnPullCallBack(new PullToRefreshRecyclerView.OnPullCallBack() {
            @Override
            public void onPullUp() {
                // A pull-up loads the next page (pageNo already points past the last loaded page)
                // through whichever request matches the current mode. In mode 1 nothing is
                // requested.
                switch (mode) {
                    case 2:
                        swipeRefreshLayout.setRefreshing(true);
                        rqMedicineByGroup();
                        break;
                    case 3:
                        swipeRefreshLayout.setRefreshing(true);
                        rqSearch(searchClearEdit.getText().toString());
                        break;
                }
            }

            @Override
            public void onPullDown() {
                // A pull-down resets to page 1 and always reloads by category with the current
                // classCode, whatever the mode. The proxy is created on first use.
                pageNo = 1;
                if (rq_encoding == null) {
                    initRQByGroups();
                }
                // The cache is cleared first so the reload fetches fresh data instead of the
                // stored response.
                rq_encoding.clearCache();
                rqMedicineByGroup();
            }
        });
    }

    /**
     * First load: switch to search mode and ask for page 1 with an empty name.
     */
    private void init() {
        pageNo = 1;
        changeMode(3);
        rqSearch("");
    }


    private void initRQs() {
        rq_search = new JsonRequestProxy(URL.searchDrug());
        rq_search.setCache(true);
        rq_search.setCacheName("cache_drug_info");
        // Cache lifetime in milliseconds: 1000 * 60 * 60 * 24 * 7 = 604,800,000, which is seven
        // days and still fits in an int.
        rq_search.setCacheTime(1000 * 60 * 60 * 24 * 7);
        rq_search.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                // On a failed request only the recycler view spinner is stopped, and a
                // load-failure toast is shown.
                swipeRefreshLayout.setRefreshing(false);
                ToastFactory.showToast(getActivity(), "加载失败");
            }

            @Override
            public void onResponseLocal(String response) {

            }

            // All parsing is done here. The success and local callbacks above are empty.
            @Override
            public void onResult(String response) {
                // Every loading indicator is stopped before parsing, so they also stop when the
                // body turns out to be unusable.
                hideProgressDialog();
                swipeRefreshLayout.setRefreshing(false);
                pullListView.onRefreshComplete();
                // JsonUtil.getSuccess gives null when the response is not usable, and then nothing
                // is parsed.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        JSONObject object = jo.getJSONObject("data");
                        int totalRecord = object.getInt("totalRecord");
                        // The cast to double keeps the remainder. With 65 records and a page size
                        // of 30, 65/30.0 is about 2.17, which rounds up to 3 pages, whereas
                        // integer division would give 2.
                        int totalPage = (int) Math.ceil((double) totalRecord / pageCount);
                        // Page 1 replaces the list and later pages append, so the clear has to run
                        // before the new rows are added.
                        if (pageNo == 1) {
                            drugLists.clear();
                        }
                        // Since pageNo names the page just loaded, after page 1 of 3 it becomes 2
                        // and both pull directions are enabled. After page 3, 3 < 3 fails, pageNo
                        // stays 3 and only pull-down is left.
                        if (pageNo < totalPage) {
                            pageNo++;
                            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                            swipeRefreshLayout.setMode(PullToRefreshRecyclerView.Mode.BOTH);
                        } else {
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            swipeRefreshLayout.setMode(PullToRefreshRecyclerView.Mode.PULL_DOWN);
                        }
                        JSONArray json = object.getJSONArray("objectList");
                        if (json.length() != 0) {
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject datas = json.getJSONObject(i);
                                // optInt and optString give 0 and "" when a key is missing.
                                // getString throws, which sends a row without produceCorporation
                                // to the parse-failure toast.
                                int drugIdNo = datas.optInt("drugIdNo");
                                String drugName = datas.optString("drugName");
                                String produceCorporation = datas.getString("produceCorporation");
                                DrugBean drug = new DrugBean();
                                drug.setDrugIdNo(drugIdNo);
                                drug.setDrugName(drugName);
                                drug.setProduceCorporation(produceCorporation);
                                drugLists.add(drug);
                            }
                        } else {
                            // An empty page shows a no-results toast. The list was already cleared
                            // if this was page 1.
                            ToastFactory.showToast(getActivity(), "未搜索到相关药品");
                        }
                        // Only the recycler view adapter is notified of the changed rows.
                        recyclerViewAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败" + e.toString());
                        e.printStackTrace();
                    }


                }
            }
        });
    }

    /**
     * Posts one page of name search using the current pageNo. Callers set pageNo before calling
     * when they want a fresh first page.
     */
    private void rqSearch(String drugName) {
        // Any earlier search on this proxy is cancelled before a new one is posted, so a slow
        // earlier page is not handled after the new request starts.
        rq_search.cancel();
        HashMap<String, String> maps = new HashMap<>();
        maps.put("drugName", drugName);
        maps.put("pageCount", pageCount + "");
        maps.put("pageNo", pageNo + "");
        rq_search.post(maps);
    }

    /**
     * Posts one page of the category listing for classCode and creates the request proxy on first
     * use, so it can be called before initRQByGroups has run.
     */
    private void rqMedicineByGroup() {
        if (rq_encoding == null) {
            initRQByGroups();
        }
        rq_encoding.cancel();
        HashMap<String, String> params = new HashMap<>();
        params.put("drugCode", classCode);
        params.put("pageCount", pageCount + "");
        params.put("pageNo", pageNo + "");
        rq_encoding.post(params);
    }


    /**
     * Handles the category picker started with request code 1. A cancelled result or an empty
     * classCode leaves the current list as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String classCode = data.getStringExtra("classCode");
            String className = data.getStringExtra("className");

            if (!TextUtils.isEmpty(classCode)) {
                this.classCode = classCode;
                Logger.e("回调类目 " + classCode + " 名称 " + className);
                // The pending search is cancelled, so its response can't overwrite the category
                // results that follow.
                rq_search.cancel();
                pageNo = 1;
                // Clearing the search box means later search-mode pulls send an empty name, not
                // the old query.
                searchClearEdit.setText("");
                searchClearEdit.clearFocus();
                // pageNo was reset just before, so the group handler treats this response as page
                // 1, clears the list and switches to mode 2.
                rqMedicineByGroup();
            }
        }
    }

    /**
     * Builds the category request proxy with its own seven-day cache. Its handler works like the
     * search handler, apart from the mode switch.
     */
    private void initRQByGroups() {
        rq_encoding = new JsonRequestProxy(URL.queryDrugByGroup());
        rq_encoding.setCache(true);
        rq_encoding.setCacheName("cache_drug_group");
        rq_encoding.setCacheTime(1000 * 60 * 60 * 24 * 7);
        rq_encoding.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                swipeRefreshLayout.setRefreshing(false);
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        // Only the first page of a category switches to mode 2. Later pages keep
                        // the adapters and listeners changeMode set up.
                        if (pageNo == 1) {
                            drugLists.clear();
                            changeMode(2);
                        }
                        JSONObject json = jo.getJSONObject("data");
                        int totalRecord = json.getInt("totalRecord");
                        // Same page arithmetic as the search handler: totalRecord 30 gives exactly
                        // 1 page, so no pull-up is offered after it.
                        int totalPage = (int) Math.ceil((double) totalRecord / pageCount);
                        if (pageNo < totalPage) {
                            pageNo++;
                            pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                            swipeRefreshLayout.setMode(PullToRefreshRecyclerView.Mode.BOTH);
                        } else {
                            pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            swipeRefreshLayout.setMode(PullToRefreshRecyclerView.Mode.PULL_DOWN);
                        }
                        JSONArray object = json.getJSONArray("objectList");
                        // An empty objectList just adds no rows here. Unlike search, no no-results
                        // toast is shown.
                        for (int i = 0; i < object.length(); i++) {
                            JSONObject datas = object.getJSONObject(i);
                            int drugIdNo = datas.optInt("drugIdNo");
                            String drugName = datas.optString("drugName");
                            String produceCorporation = datas.getString("produceCorporation");
                            DrugBean drug = new DrugBean();
                            drug.setDrugIdNo(drugIdNo);
                            drug.setDrugName(drugName);
                            drug.setProduceCorporation(produceCorporation);
                            drugLists.add(drug);
                        }
                        recyclerViewAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        ToastFactory.showToast(getActivity(), "解析失败" + e.toString());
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
                swipeRefreshLayout.setRefreshing(false);
                ToastFactory.showToast(getActivity(), "加载失败");
            }
        });


    }


    /**
     * Records the mode, then swaps the pull list's adapter and refresh listeners to match it.
     * Modes other than 1 to 3 only set the field.
     */
    private void changeMode(final int mode) {
        this.mode = mode;
        switch (mode) {
            case 1:
                sidebar.setVisibility(View.VISIBLE);
                pullListView.setAdapter(queryLocalAdapter);
                pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                break;
            case 2:
                sidebar.setVisibility(View.GONE);
                pullListView.setAdapter(searchByGroupAdapter);
                // In category mode a pull-down clears the cache and reloads page 1, and a pull-up
                // asks for pageNo, which the handler has already moved to the next page.
                pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        pageNo = 1;
                        // rq_encoding is used directly here. Mode 2 is set only from the category
                        // response handler, so the proxy already exists by then.
                        rq_encoding.clearCache();
                        rqMedicineByGroup();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        rqMedicineByGroup();
                    }
                });

                break;
            case 3:
                sidebar.setVisibility(View.GONE);
                pullListView.setAdapter(mSearchAdapter);
                // In search mode both pulls reuse the current text of the search box, so the query
                // typed last is the one paged through.
                pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                        pageNo = 1;
                        rqSearch(searchClearEdit.getText().toString());
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        rqSearch(searchClearEdit.getText().toString());
                    }
                });
                // The recycler view's own refresh listener is replaced only in search mode, where
                // it restarts the search at page 1.
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        pageNo = 1;
                        rqSearch(searchClearEdit.getText().toString());
                    }
                });


                break;
        }
    }


    /**
     * Row holder for SortAdapter rows: the letter header, title, company, bottom divider and
     * content area.
     */
    private class ViewHolder {
        View lay_catalog;
        TextView tvLetter;
        TextView tvTitle;
        TextView tvCompany;
        View v_bottom_border;
        View layoutContent;
    }


    /**
     * Adapter for the letter-sorted local list. It gets its rows and count from mDrugDBManager by
     * position, and uses the first pinyin letter of each drug as its section.
     */
    public class SortAdapter extends BaseAdapter implements SectionIndexer {
        private Context mContext;

        public SortAdapter(Context mContext) {
            this.mContext = mContext;

        }

        /**
         * Takes a list but ignores it and only asks the view to refresh, so the rows still come
         * from the database manager.
         */
        public void updateListView(List<SortModel> list) {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mDrugDBManager.getTotalCount();
        }

        @Override
        public DrugBean getItem(int position) {
            return mDrugDBManager.queryDrugByDefaultIndex(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup arg2) {
            ViewHolder viewHolder;
            // The item is loaded before the holder check, because both header logic and click
            // handling need it on every bind.
            final DrugBean mContent = getItem(position);
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(mContext).inflate(R.layout.medicinedictionary_item, null);
                viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
                viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
                viewHolder.tvCompany = (TextView) view.findViewById(R.id.tv_company);
                viewHolder.lay_catalog = view.findViewById(R.id.lay_catalog);
                viewHolder.v_bottom_border = view.findViewById(R.id.v_bottom_border);
                viewHolder.layoutContent = view.findViewById(R.id.layout_content);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            int section = getSectionForPosition(position);
            int first_appear_position = getPositionForSection(section);
            // A row starts a letter group when its position equals the index stored for its
            // letter. Only that row shows the header, with the pinyin's first character in upper
            // case.
            if (position == first_appear_position) {
                Logger.e("当前位置 " + position + " 首字母位置 " + first_appear_position + " 是首位置");
                viewHolder.lay_catalog.setVisibility(View.VISIBLE);
                viewHolder.tvLetter.setText(getItem(position).getPinyin().subSequence(0, 1).toString().toUpperCase());
            } else {
                viewHolder.lay_catalog.setVisibility(View.GONE);
                Logger.e("当前位置 " + position + " 首字母位置 " + first_appear_position + " 不是首位置");
            }
            // 下个条目是新首字母的首位时隐藏底部边框，否则显示。
            if (position+1 < getCount()) {
                int next_section = getSectionForPosition(position + 1);
                if (position + 1 == getPositionForSection(next_section)) {
                    viewHolder.v_bottom_border.setVisibility(View.GONE);
                } else {
                    viewHolder.v_bottom_border.setVisibility(View.VISIBLE);
                }
            }
            viewHolder.tvTitle.setText(mContent.getDrugName());
            Logger.e("当前位置 " + position + " getProduceCorporation " + mContent.getProduceCorporation());
            if (!StringUtil.isNull(mContent.getProduceCorporation())) {
                viewHolder.tvCompany.setText(mContent.getProduceCorporation());
            } else {
                viewHolder.tvCompany.setText("");
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(getActivity(), SharedWebViewer.class);
                    mIntent.putExtra("type", "Drug");
                    mIntent.putExtra("id", mContent.getDrugIdNo());
                    mIntent.putExtra("title", mContent.getDrugName());
                    mIntent.putExtra("URL", URL.getDrugDetailURL() + "?id=" + mContent.getDrugIdNo());
                    startActivity(mIntent);
                }
            });
            return view;
        }


        /**
         * The section is the character code of the first pinyin character. A pinyin starting with
         * "a" gives section 97, and getPositionForSection turns 97 back into "a".
         */
        @Override
        public int getSectionForPosition(int position) {
            return getItem(position).getPinyin().charAt(0);
        }


        @Override
        public int getPositionForSection(int section) {
            char value = (char) section;
            Logger.e("getPositionForSection " + String.valueOf(value));
            // Looks up the one-character string in mIndex and gives -1 when the letter has no
            // entry, so no row position matches it and no header is shown for it.
            Integer pos = mIndex.get(String.valueOf(value));
            return pos != null ? pos : -1;
        }

        /**
         * Returns no section labels. SideBar uses the mIndex map instead.
         */
        @Override
        public Object[] getSections() {
            return null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    int lastVisibleItem = 0;

    /**
     * Adapter for the recycler view. Both response handlers notify it when drugLists changes.
     */
    private RecyclerView.Adapter recyclerViewAdapter = new RecyclerView.Adapter() {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is inflated without a parent, so the layout is used without parent-based
            // layout parameters.
            View convertView = getLayoutInflater().inflate(R.layout.medicine_listview_item, null);
            return new DrugViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binds straight from drugLists by position, and the click listener captures the bean,
            // so a tap opens the row's own drug.
            final DrugBean bean = drugLists.get(position);
            DrugViewHolder mViewHolder = (DrugViewHolder) holder;
            mViewHolder.tvTitle.setText(bean.getDrugName());
            if (!isNull(bean.getProduceCorporation())) {
                mViewHolder.tvContent.setText(bean.getProduceCorporation());
            } else {
                mViewHolder.tvContent.setText("");
            }
            mViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(getActivity(), SharedWebViewer.class);
                    mIntent.putExtra("type", "Drug");
                    mIntent.putExtra("id", bean.getDrugIdNo());
                    mIntent.putExtra("title", bean.getDrugName());
                    mIntent.putExtra("URL", URL.getDrugDetailURL() + "?id=" + bean.getDrugIdNo());
                    startActivity(mIntent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return drugLists.size();
        }

        // Holds the title and company text views found once when the row is created.
        class DrugViewHolder extends RecyclerView.ViewHolder {
            public TextView tvTitle;
            public TextView tvContent;

            public DrugViewHolder(View itemView) {
                super(itemView);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
                tvContent = (TextView) itemView.findViewById(R.id.tv_company);
            }
        }
    };
}
