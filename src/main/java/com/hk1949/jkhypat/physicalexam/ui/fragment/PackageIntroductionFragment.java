/*
 * Shows the introduction tab of a physical-exam package: its image, description, suitable crowd,
 * hospital name and address, plus a selectable list of recommended items. onCreate reads the
 * PhysicalExamService from the fragment arguments and builds the recommended-items adapter.
 * onCreateView then finds the views, fills them and attaches that adapter. Selecting or
 * unselecting a recommended item notifies the price monitor that the host registers through
 * setOnPriceChangedMonitor.
 */
package com.hk1949.jkhypat.physicalexam.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseFragment;
import com.hk1949.jkhypat.physicalexam.business.process.PhysicalExamProcessor;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalItem;
import com.hk1949.jkhypat.physicalexam.ui.activity.PhysicalExamDetailActivity;
import com.hk1949.jkhypat.physicalexam.ui.adapter.RecommendExamAdapter;
import com.hk1949.jkhypat.utils.ImageLoader;
import com.hk1949.jkhypat.utils.ScreenUtil;
import com.hk1949.jkhypat.utils.ViewUtil;

public class PackageIntroductionFragment extends NewBaseFragment {
    /**
     * Arguments key under which the host passes a Serializable PhysicalExamService.
     */
    public static final String KEY_PHYSICAL_EXAM_SERVICE = "key_physical_exam_service";

    private PhysicalExamService examService;

    private View layoutRecommend;
    private ImageView ivPackage;
    private TextView tvPackageIntroduce;
    private TextView tvSuitableCrowd;
    private TextView tvServiceAgency;
    private ListView lvRecommendItem;
    private RecommendExamAdapter itemAdapter;
    /**
     * Set by the host and possibly still null, so the adapter callbacks check it before use.
     */
    private PhysicalExamDetailActivity.OnPriceChangedMonitor onPriceChangedMonitor;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter is built only when the service argument is present. Otherwise a toast
        // reports the missing parameter and itemAdapter stays null.
        if (getAndVerifyLaunchParams()) {
            createAdapter();
        } else {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_LONG).show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_package_introduce, container, false);
        // Order matters: initValue writes into the views that initView has just found.
        initView(rootView);
        initValue();
        initEvent();
        initRequest();

        return rootView;
    }

    private void createAdapter() {
        // The list comes from PhysicalExamProcessor.getRecommendItems, the same source initValue
        // checks when deciding whether to show the recommended section.
        itemAdapter = new RecommendExamAdapter(getActivity(), PhysicalExamProcessor.getRecommendItems(examService));
        itemAdapter.setCallBack(new RecommendExamAdapter.CallBack() {
            // Select and unselect both fire the same onPriceChanged call; the position and item
            // are not passed on.
            @Override
            public void select(int pos, PhysicalItem bean) {
                if (onPriceChangedMonitor != null) {
                    onPriceChangedMonitor.onPriceChanged();
                }
            }

            @Override
            public void unSelect(int pos, PhysicalItem bean) {
                if (onPriceChangedMonitor != null) {
                    onPriceChangedMonitor.onPriceChanged();
                }
            }
        });
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        // Returns true only when arguments exist and hold a non-null service under
        // KEY_PHYSICAL_EXAM_SERVICE, and sets examService as a side effect.
        boolean result = false;
        Bundle params = getArguments();
        if (params != null) {
            examService = (PhysicalExamService) getArguments().getSerializable(KEY_PHYSICAL_EXAM_SERVICE);
            result = examService != null;
        }
        return result;
    }

    @Override
    protected void initView(final View rootView) {
        layoutRecommend = rootView.findViewById(R.id.layout_recommend);
        ivPackage = (ImageView) rootView.findViewById(R.id.iv_package);
        tvPackageIntroduce = (TextView) rootView.findViewById(R.id.tv_package_introduce);
        tvSuitableCrowd = (TextView) rootView.findViewById(R.id.tv_suitable_crowd);
        tvServiceAgency = (TextView) rootView.findViewById(R.id.tv_service_agency);
        lvRecommendItem = (ListView) rootView.findViewById(R.id.lv_items);
    }

    @Override
    protected void initValue() {
        // Without a service the views stay unfilled and no adapter is attached to the list.
        if (examService == null) {
            return;
        }
        // The recommended section is hidden when the package has no recommended items.
        if (PhysicalExamProcessor.getRecommendItems(examService).isEmpty()) {
            layoutRecommend.setVisibility(View.GONE);
        } else {
            layoutRecommend.setVisibility(View.VISIBLE);
        }

        lvRecommendItem.setAdapter(itemAdapter);
        ImageLoader.displayImage(examService.getPackagePic(), ivPackage, ImageLoader.getCommon());
        tvPackageIntroduce.setText(examService.getPackageDetail());
        tvSuitableCrowd.setText(examService.getAppropriateCrowdLabel());
        // The service agency shows the hospital name and the address on two lines.
        tvServiceAgency.setText(examService.getHospitalBasicInfo().getHospitalName() + "\n" + examService.getHospitalBasicInfo().getAddress());
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initRequest() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resizes the package image from the current screen width on every resume, through
        // ViewUtil.setViewSize.
        ViewUtil.setViewSize(ivPackage, ScreenUtil.getScreenWidth(getActivity()), 1, 0.5f);
    }

    @Nullable
    @Override
    public String getTitle() {
        return "套餐介绍";
    }

    public void setOnPriceChangedMonitor(PhysicalExamDetailActivity.OnPriceChangedMonitor onPriceChangedMonitor) {
        this.onPriceChangedMonitor = onPriceChangedMonitor;
    }
}
