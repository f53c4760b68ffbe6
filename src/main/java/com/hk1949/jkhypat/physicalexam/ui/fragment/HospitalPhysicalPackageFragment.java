/*
 * Lists every exam package of one hospital, with a sidebar of package types kept in step with the
 * package list. onCreateView wires the views, adapters, listeners and requester, then asks for all
 * packages in a single page. On success it refills the type list and the raw package list and
 * selects the first type. Tapping a type selects it and smooth-scrolls the package list to that
 * type's first row. Scrolling the package list by hand reselects the type of the top visible row.
 * manualClickType stops the scroll started by a tap from changing the selection until the user
 * touches the list.
 */
package com.hk1949.jkhypat.physicalexam.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseFragment;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.physicalexam.business.process.PhysicalExamProcessor;
import com.hk1949.jkhypat.physicalexam.business.request.PhysicalPackageRequester;
import com.hk1949.jkhypat.physicalexam.business.response.OnGetAllPackageListener;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalPackageQueryParam;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.jkhypat.physicalexam.ui.adapter.PhysicalPackageSimpleAdapter;
import com.hk1949.jkhypat.physicalexam.ui.adapter.PhysicalPackageTypeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 某医院套餐
 */
public class HospitalPhysicalPackageFragment extends NewBaseFragment{

    /**
     * The type currently flagged as selected. It is changed only through select, and stays null
     * until the first successful load.
     */
    private PhysicalExamService selectedType;
    private Hospital hospital;
    private ListView typeListView, physicalPackageListView;
    /**
     * One entry per type, built from the loaded packages and shared with typeAdapter.
     */
    private List<PhysicalExamService> physicalTypes;
    /**
     * Packages in server order, shared with physicalPackageAdapter. scrollToCurrentType regroups
     * them when it needs row positions.
     */
    private List<PhysicalExamService> unclassifyPackages;
    private PhysicalPackageTypeAdapter typeAdapter;
    private PhysicalPackageSimpleAdapter physicalPackageAdapter;
    private PhysicalPackageRequester physicalPackageRequester;

    /** ListView中第一个可以显示的项目的索引 */
    private int currentFirstVisibleItem;

    /** 是否手动点击了类型。决定是否引起视图滚动 */
    private boolean manualClickType = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_hospital_physical_package, container, false);
        initView(v);
        initValue();
        initEvent();
        initRequest();
        // This must run after initValue and initRequest, since it needs the hospital, the lists
        // and the requester.
        requestPhysicalPackages();// 请求医院体检类型和套餐信息
        return v;
    }

    @Override
    protected void initView(View view) {
        physicalPackageListView = (ListView) view.findViewById(R.id.physical_packages);
        typeListView = (ListView) view.findViewById(R.id.physical_types);
    }

    @Override
    protected void initValue() {
        hospital = (Hospital) getArguments().getSerializable("key_hospital");

        unclassifyPackages = new ArrayList<>();
        physicalPackageAdapter = new PhysicalPackageSimpleAdapter(getActivity(), unclassifyPackages);
        physicalPackageListView.setAdapter(physicalPackageAdapter);

        physicalTypes = new ArrayList<>();
        typeAdapter = new PhysicalPackageTypeAdapter(getActivity(), physicalTypes);
        typeListView.setAdapter(typeAdapter);
    }

    @Override
    protected void initEvent() {
        physicalPackageAdapter.setOnPackagesListener(new PhysicalPackageSimpleAdapter.OnPackagesListener() {
            @Override
            public void onPackagesClick(PhysicalExamService packages) {
                Intent i = new Intent(getActivity(), PhysicalExamDetailActivity.class);
                i.putExtra("phyHosInfo", packages);

                // The postage extra is added only when the package carries basic hospital info.
                if(packages.getHospitalBasicInfo()!=null){
                    i.putExtra("postAge", packages.getHospitalBasicInfo().getPostage());
                }
                startActivity(i);
            }
        });

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This is set before scrolling, so onScroll ignores the rows passed during the
                // smooth scroll, which would otherwise reselect intermediate types.
                manualClickType = true;
                select(physicalTypes.get(position));
                scrollToCurrentType();
            }
        });

        physicalPackageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a touch-driven scroll clears the flag. Fling or idle state changes from the
                // smooth scroll leave it set.
                if (manualClickType && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    manualClickType = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!manualClickType && currentFirstVisibleItem != firstVisibleItem) {
                    currentFirstVisibleItem = firstVisibleItem;
                    if (physicalPackageAdapter.getClassifyPackages() != null
                            && !physicalPackageAdapter.getClassifyPackages().isEmpty()) {
                        // The list's row position indexes the adapter's classified list. For
                        // example, top row 5 looks up the sixth entry there and compares its type.
                        PhysicalExamService pkg = physicalPackageAdapter.getClassifyPackages().get(firstVisibleItem);
                        if (!pkg.getPhysicalType().equals(selectedType.getPhysicalType())) {
                            // The sidebar switches to the first type with a matching name. If no
                            // type matches, the selection stays as it was.
                            for (int i = 0; i < physicalTypes.size(); i++) {
                                if (physicalTypes.get(i).getPhysicalType()
                                        .equals(pkg.getPhysicalType())) {
                                    select(physicalTypes.get(i));
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 滚动到当前选择的类型的起点
     */
    private void scrollToCurrentType(){
        // The grouping is rebuilt from the raw packages on each call. The index found is the first
        // row of the selected type, and offset 0 places that row at the top edge.
        List<PhysicalExamService> classifyPackages = PhysicalExamProcessor
                .getClassifyPackages(unclassifyPackages);
        int index = PhysicalExamProcessor.getTypeIndexOfClassifyPackages(
                selectedType, classifyPackages);
        physicalPackageListView.smoothScrollToPositionFromTop(index, 0);
    }

    @Override
    protected void initRequest() {
        physicalPackageRequester = new PhysicalPackageRequester();
    }

    @Nullable
    @Override
    public String getTitle() {
        return "套餐信息";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(physicalPackageRequester!=null){
            physicalPackageRequester.cancelAllRequest();
        }
    }

    private void requestPhysicalPackages(){
        showProgressDialog("加载中...");
        // The session token from mUserManager is sent with the hospital query.
        physicalPackageRequester.querySelectTypePackage(mUserManager.getToken(), getQueryParams(), new OnGetAllPackageListener() {

            @Nullable
            @Override
            public void onGetAllPackageSuccess(long totalRecord, List<PhysicalExamService> packages) {
                hideProgressDialog();

                // clear and addAll keep the same list instances the adapters hold, so
                // notifyDataSetChanged shows the new data.
                physicalTypes.clear();
                physicalTypes.addAll(PhysicalExamProcessor.getPhysicalTypes(packages));
                typeAdapter.notifyDataSetChanged();

                unclassifyPackages.clear();
                unclassifyPackages.addAll(packages);
                physicalPackageAdapter.notifyDataSetChanged();

                // The default selection runs only after both lists are filled, because select and
                // onScroll read them.
                defaultSelectType();
            }

            @Override
            public void onGetAllPackageFail(Exception exception) {
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), exception.getMessage());
            }
        });
    }

    private PhysicalPackageQueryParam getQueryParams() {
        PhysicalPackageQueryParam params = new PhysicalPackageQueryParam();
        params.setHospitalIdNo(hospital.getHospitalIdNo());
        params.setPageNo(1);
        // Page 1 with a page size of Integer.MAX_VALUE requests every package at once, so there is
        // no paging here.
        params.setPageCount(Integer.MAX_VALUE);
        return params;
    }

    /**
     * 默认选择
     */
    private void defaultSelectType() {
        // With no types nothing is selected, and selectedType stays null.
        if (physicalTypes == null || physicalTypes.size() == 0) {
            return;
        }
        select(physicalTypes.get(0));
    }

    /**
     * 切换选择类型
     */
    private void select(PhysicalExamService type) {
        // Clearing every flag before marking the new one leaves exactly one type selected. For
        // example, tapping the third type after the first unflags the first and flags the third.
        unselectAllType();
        selectedType = type;
        selectedType.setSelected(true);
        typeAdapter.notifyDataSetChanged();
    }

    /**
     * 全部取消选择
     */
    private void unselectAllType() {
        for (int i = 0; i < physicalTypes.size(); i++) {
            physicalTypes.get(i).setSelected(false);
        }
    }
}
