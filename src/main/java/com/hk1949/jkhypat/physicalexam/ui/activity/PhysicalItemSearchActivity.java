/*
 * Searches bookable exam packages by name and shows them in a pull-to-refresh list. A search from
 * the keyboard resets to page 1 and requests up to 100 packages. Each successful page then
 * requests the crowd map, and that answer rebuilds the adapter, refresh listener and click
 * listener in initListView. Pulling down reloads page 1, pulling up loads the next page, and a
 * failed page rolls the page counter back. Tapping a row opens PhysicalExamDetailActivity with
 * that package and the postage value.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamByConditionRequester;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalPackageRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetAllPackageListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetPackageCrowdListener;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.ui.adapter.HospitalDetailAdapter;
import com.hk1949.jkhypat.sortlistview.ClearEditText;
import com.hk1949.jkhypat.utils.KeyBoardUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 体检项目搜索
 */
public class PhysicalItemSearchActivity extends BaseActivity {
    private ClearEditText etSearch;
    private PullToRefreshListView listview;
    private PhysicalExamByConditionRequester physicalExamByConditionRequester;
    private PhysicalPackageRequester physicalPackageRequester;
    private String searchName;
    private View layEmpty;
    /**
     * Postage read from the first result's hospital info and passed to the adapter and to the
     * detail screen; when results are empty it keeps its previous value.
     */
    private double postAge;
    /**
     * Crowd map from the last crowd request, handed to the adapter along with the rows.
     */
    Map<String, String> crowds = new HashMap<String, String>();
    private List<PhysicalExamService> serviceDatas = new ArrayList<>();
    private HospitalDetailAdapter mHosDetailAdapter;
    /**
     * 1-based page number sent with each request; pageCount is the page size.
     */
    private int pageNo = 1;
    private int pageCount = 100;
    private PhysicalExamService service;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initRequest runs first, so the requesters exist by the time the search listener can
        // fire.
        initRequest();
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.activity_search_exam_list);
        setLeftImageButtonListener(finishActivity);
        etSearch = (ClearEditText) findViewById(R.id.et_search);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Handles the keyboard's search action or a hardware search key; returning true
                // only then leaves other editor actions to their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
                    flag = true;
                    searchName = etSearch.getText().toString();
                    pageNo = 1; //将pageNo置为初始状态1
                    // An empty query sends no request and leaves the current rows as they are.
                    if (!TextUtils.isEmpty(searchName)) {
                        //如果搜索框中不为空，根据搜索框中的内容过滤数据，显示数据
                        requestPackage();
                    }else {
                        searchName = "";
                    }
                    KeyBoardUtil.hideKeyBoard(getActivity(),etSearch);
                }
                return flag;
            }
        });

        etSearch.requestFocus();
        KeyBoardUtil.showKeyBoard(getActivity(),etSearch);

        //空提示信息
        layEmpty = findViewById(R.id.layEmpty);
        TextView tvShowInfo = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ImageView ivShowImg = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        ivShowImg.setImageResource(R.drawable.no_exam);
        tvShowInfo.setText("暂无预约套餐");
        tvShowInfo2.setText("暂时没有可供预约的体检套餐");
        listview.setEmptyView(layEmpty);
    }

    private void initRequest() {
        physicalExamByConditionRequester = new PhysicalExamByConditionRequester();
        physicalPackageRequester = new PhysicalPackageRequester();
    }

    private void requestPackageCrowd() {
        physicalExamByConditionRequester.queryPackageCrowd(mUserManager.getToken(), new OnGetPackageCrowdListener() {
            @Override
            public void onGetPackageCrowdSuccess(Map<String, String> crowdMaps) {
                hideProgressDialog();
                crowds.clear();
                // The field now points at the returned map, which goes to the adapter in
                // initListView when there are rows.
                crowds = crowdMaps;
                initListView();
            }

            @Override
            public void onGetPackageCrowdFail(Exception exception) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(),exception.getMessage());
            }
        });
    }

    private void requestPackage() {
        setDatas();
        // service is rebuilt by setDatas just before each request, so it carries the current
        // searchName and pageNo.
        physicalPackageRequester.queryAllPackage(mUserManager.getToken(), service, new OnGetAllPackageListener() {
            @Nullable
            @Override
            public void onGetAllPackageSuccess(long totalRecord, List<PhysicalExamService> packages) {
                listview.onRefreshComplete();
                if (pageNo == 1) {
                    serviceDatas.clear();
                }
                // Page 1 replaces the previous rows; later pages are added to them.
                serviceDatas.addAll(packages);
                // On the first search there is no adapter yet; it is created later, in
                // initListView, after the crowd request succeeds.
                if (mHosDetailAdapter != null) {
                    mHosDetailAdapter.notifyDataSetChanged();
                }
                // The crowd map is fetched after every successful page, and its answer rebuilds
                // the list adapter.
                requestPackageCrowd();
            }

            @Override
            public void onGetAllPackageFail(Exception exception) {
                listview.onRefreshComplete();
                // Rolling back keeps the counter on the last loaded page: if page 3 fails, pageNo
                // returns to 2 and the next pull-up asks for page 3 again.
                if (pageNo > 1) {
                    pageNo--;
                }
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), exception.getMessage());
            }
        });
    }

    private void setDatas() {
        service = new PhysicalExamService();
        service.setSearchName(searchName);
        service.setPageNo(pageNo);
        service.setPageCount(pageCount);
    }

    private void initListView() {
        // With rows, the adapter gets the data, crowd map and postage; with none, the
        // single-argument constructor is used.
        if (!serviceDatas.isEmpty()) {
            postAge = serviceDatas.get(0).getHospitalBasicInfo().getPostage();
            mHosDetailAdapter = new HospitalDetailAdapter(getActivity(), serviceDatas, crowds, postAge);
        } else {
            mHosDetailAdapter = new HospitalDetailAdapter(getActivity());
        }

        // The listeners and the adapter are set again on each call, replacing the previous ones.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down starts again from page 1. Pull-up requests the next page.
                pageNo = 1; // 将pageNo置为初始状态1
                requestPackage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo++;
                requestPackage();
            }
        });

        listview.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int index = Math.min(position, (int) id);
                Intent mIntent = new Intent(getActivity(), PhysicalExamDetailActivity.class);
                mIntent.putExtra("phyHosInfo", (Serializable) serviceDatas.get(index));
                mIntent.putExtra("postAge", postAge);
                startActivity(mIntent);
            }
        });
        listview.setAdapter(mHosDetailAdapter);
        mHosDetailAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both requesters were created in onCreate; any request still open on either is cancelled
        // here.
        if (physicalExamByConditionRequester != null) {
            physicalExamByConditionRequester.cancelAllRequest();
        }
        if (physicalPackageRequester != null) {
            physicalPackageRequester.cancelAllRequest();
        }
    }
}
