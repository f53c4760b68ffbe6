/*
 * Lists the youth physical-exam packages for one fixed city, fetched page by page, and opens a
 * detail screen for a tapped package. Each page request is built by setDatas and sent by
 * requestSelectTypePackage, which merges the rows into serviceDatas. Its success callback then
 * starts requestPackageByConditon, and that request's success calls initListView to build a fresh
 * adapter and refresh listener. The pageNo field is shared by the refresh listener, the query
 * builder and the failure handler. The page number and the rows therefore stay in step across
 * pull-down (reset) and pull-up (next page) gestures.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.data.model.Place;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalExamByConditionRequester;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalPackageRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetAllPackageListener;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetByFilterTypeListener;
import com.hk1949.jkhypat.physicalexam.data.model.FilterType;
import com.hk1949.jkhypat.physicalexam.data.model.PackageType;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalPackageQueryParam;
import com.hk1949.jkhypat.physicalexam.data.model.SortType;
import com.hk1949.jkhypat.physicalexam.ui.adapter.HospitalDetailAdapter;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @类描述：连云港青少年套餐
 */
public class PhysicalExamPackageActivityLYGYoung extends NewBaseActivity {
    private CommonTitle title;

    private HospitalDetailAdapter mHosDetailAdapter;
    private PullToRefreshListView pullListView;
    /**
     * Postage taken from the first loaded package's hospital info in initListView; it is null
     * until a non-empty page has arrived, and it is passed both to the adapter and to the detail
     * screen.
     */
    private Double postAge;
    private PhysicalExamByConditionRequester physicalExamByConditionRequester;
    /**
     * Backing list for the adapter built in initListView; the request callback mutates it in
     * place, so the adapter sees new rows after notifyDataSetChanged.
     */
    private ArrayList<PhysicalExamService> serviceDatas = new ArrayList<>();

    /**
     * One-based page number; 1 means replace the rows, anything higher means append them.
     */
    private int pageNo = 1;
    /**
     * Page size sent with every query.
     */
    private int pageCount = 20;
    private int hospitalIdNo;

    /**
     * Filter metadata from the condition request; the success callback replaces these references,
     * so the clear calls before the request only affect the old objects.
     */
    private Map<String, String> crowdTypeMaps = new HashMap<>();
    private List<PackageType> packageTypeLists = new ArrayList<>();
    private List<FilterType> filterTypeLists = new ArrayList<>();
    private List<SortType> orderTypeLists = new ArrayList<>();
    private View layEmpty;

    private PhysicalPackageQueryParam select;
    /**
     * Reused location object whose codes are written again by every setDatas call before it is
     * attached to the query.
     */
    private Place lianyungang = new Place();

    private PhysicalPackageRequester physicalPackageRequester;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_package_young_lyg);
        // Falls back to -1 when the launching intent carries no hospitalIdNo extra.
        hospitalIdNo = getActivity().getIntent().getIntExtra("hospitalIdNo", -1);
        initView();
        initValue();
        initEvent();
        initRequest();
        // The first page is loaded at once; the list adapter and refresh listener only exist after
        // this request and the follow-up condition request both succeed.
        requestSelectTypePackage();
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        pullListView = (PullToRefreshListView) findViewById(R.id.listview);

        layEmpty = findViewById(R.id.layEmpty);
        ImageView ivShowImg = (ImageView)layEmpty.findViewById(R.id.ivShowImg);
        TextView tvShowInfo = (TextView)layEmpty.findViewById(R.id.tvShowInfo);
        TextView tvShowInfo2 = (TextView)layEmpty.findViewById(R.id.tvShowInfo2);

        ivShowImg.setImageResource(R.drawable.no_exam);
        tvShowInfo.setText("暂无预约套餐");
        tvShowInfo2.setText("暂时没有可供预约的体检套餐");
        pullListView.setEmptyView(layEmpty);
    }

    @Override
    protected void initValue() {

    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        pullListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The smaller of the adapter position and the row id is used as the index into
                // serviceDatas, so the result must fall inside the loaded rows.
                int minIndex = Math.min(position, (int) id);
                Intent intent = new Intent(getActivity(), PhysicalExamDetailActivity.class);
                intent.putExtra("phyHosInfo", (Serializable) serviceDatas.get(minIndex));
                intent.putExtra("postAge", postAge);
                // Tags the detail screen with the business type for this city's youth packages.
                intent.putExtra("key_physical_business_type", PhysicalBusinessType.YOUNG_LYG);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {
        physicalExamByConditionRequester = new PhysicalExamByConditionRequester();
        physicalPackageRequester = new PhysicalPackageRequester();
    }

    /**
     * Runs after every successful page load, so each page also refetches the filter lists and ends
     * by rebuilding the adapter through initListView.
     */
    private void requestPackageByConditon() {
        packageTypeLists.clear();
        filterTypeLists.clear();
        orderTypeLists.clear();
        crowdTypeMaps.clear();
        physicalExamByConditionRequester.queryPackageByFilter(mUserManager.getToken(), new OnGetByFilterTypeListener() {
            @Override
            public void onGetByFilterTypeSuccess(List<PackageType> packageTypes, List<FilterType> filterTypes, List<SortType> orderTypes, Map<String, String> crowdTypes) {
                packageTypeLists = packageTypes;
                filterTypeLists = filterTypes;
                orderTypeLists = orderTypes;
                crowdTypeMaps = crowdTypes;
                initListView();
            }
            @Override
            public void onGetByFilterTypeFail(Exception e) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    private void requestSelectTypePackage() {
        showProgressDialog("加载中");
        setDatas();
        physicalPackageRequester.querySelectTypePackage(mUserManager.getToken(), select, new OnGetAllPackageListener() {
            @Nullable
            @Override
            public void onGetAllPackageSuccess(long totalCount, List<PhysicalExamService> packageModels) {
                hideProgressDialog();
                // The list is cleared in place, not reassigned, because initListView hands this
                // same list object to the adapter. The first page replaces the old rows; later
                // pages are appended to them.
                if (pageNo == 1) {
                    serviceDatas.clear();
                }
                pullListView.onRefreshComplete();
                serviceDatas.addAll(packageModels);
                if (mHosDetailAdapter != null) {
                    mHosDetailAdapter.notifyDataSetChanged();
                }
                // Chained here, so the adapter is first built only after the package rows have
                // arrived.
                requestPackageByConditon();
            }

            @Override
            public void onGetAllPackageFail(Exception e) {
                hideProgressDialog();
                pullListView.onRefreshComplete();
                // Undoes the increment made by pull-up, so the next pull-up asks for the same page
                // again; for example, pageNo 2 becomes 3 on pull-up and returns to 2 if that
                // request fails.
                if (pageNo > 1) {
                    pageNo--;
                }
                ToastFactory.showToast(getActivity(), e.getMessage());
            }
        });
    }

    /**
     * Builds a new query object on every request so it carries the current pageNo; the type
     * dictionary value and the city and province codes are fixed.
     */
    private void setDatas() {
        select = new PhysicalPackageQueryParam();
        select.setPageCount(pageCount);
        select.setPageNo(pageNo);
        select.setPhysicalTypeDictValue("05");
        lianyungang.setCityCode("320700");
        lianyungang.setProvinceCode("320000");
        lianyungang.setPhysicalServiceSign(true);
        select.setLocation(lianyungang);
    }

    /**
     * Creates a new adapter on each call; with rows it gets serviceDatas, the crowd type map and
     * the postage, and with no rows it gets only the context, so the empty view is shown.
     */
    private void initListView() {
        if (!serviceDatas.isEmpty()) {
            postAge = serviceDatas.get(0).getHospitalBasicInfo().getPostage();
            mHosDetailAdapter = new HospitalDetailAdapter(getActivity(), serviceDatas, crowdTypeMaps, postAge);
        } else {
            mHosDetailAdapter = new HospitalDetailAdapter(getActivity());
        }
        // Setting the listener again on each call replaces the previous one; pull-down resets to
        // the first page and pull-up advances one page before reloading.
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo = 1;
                requestSelectTypePackage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageNo++;
                requestSelectTypePackage();
            }
        });
        pullListView.setAdapter(mHosDetailAdapter);
        mHosDetailAdapter.notifyDataSetChanged();
    }

    /**
     * Cancels any request still in flight so its callbacks do not touch this finished screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (physicalExamByConditionRequester != null) {
            physicalExamByConditionRequester.cancelAllRequest();
        }
        if (physicalPackageRequester != null) {
            physicalPackageRequester.cancelAllRequest();
        }
    }
}
