/*
 * Lists the physical-exam packages of one group, passed in through the launch Intent, and opens a
 * package's detail screen when a row is tapped. onCreate runs getAndVerifyLaunchParams first, and
 * only if it succeeds runs initView, initValue and initEvent in that order; otherwise it shows a
 * toast and finishes. The package list is shared by the adapter and the click handler, which
 * indexes it again to build the detail Intent.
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
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalBusinessType;
import com.hk1949.jkhypat.physicalexam.data.model.PhysicalExamService;
import com.hk1949.jkhypat.physicalexam.ui.adapter.PhysicalPackageAdapter;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.List;

/**
 * 类描述：团体机构下的体检套餐 页面
 */

public class GroupPhysicalPackageActivity extends NewBaseActivity {
    public static final String KEY_GROUP_ID_NO = "key_group_id_no";
    public static final String KEY_PHYSICAL_SERVICE = "key_physical_service";
    private ListView lvGroupPackage;
    private PhysicalPackageAdapter physicalPackageAdapter;
    private List<PhysicalExamService> physicalPackages;
    private int groupIdNo;
    private CommonTitle title;

    private View layEmpty;
    private TextView tvTitle,tvContent;
    private ImageView ivShow;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_physical_package);

        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
        } else {
            Toast.makeText(getActivity(), "缺失启动参数", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected boolean getAndVerifyLaunchParams() {
        super.getAndVerifyLaunchParams();
        physicalPackages = (List<PhysicalExamService>) getIntent().getSerializableExtra(KEY_PHYSICAL_SERVICE);
        groupIdNo = getIntent().getIntExtra(KEY_GROUP_ID_NO, 0);
        // A missing group id reads as 0 and fails the check, while an empty list passes and shows
        // the empty view.
        return physicalPackages != null && groupIdNo != 0;
    }

    @Override
    protected void initView() {
        title = (CommonTitle) findViewById(R.id.ct_title);
        lvGroupPackage = (ListView) findViewById(R.id.lv_group_package);

        layEmpty = findViewById(R.id.layEmpty);
        tvTitle = (TextView) layEmpty.findViewById(R.id.tvShowInfo);
        tvContent = (TextView) layEmpty.findViewById(R.id.tvShowInfo2);
        ivShow = (ImageView) layEmpty.findViewById(R.id.ivShowImg);
        // The empty view replaces the list whenever the adapter has no rows.
        lvGroupPackage.setEmptyView(layEmpty);
        tvTitle.setText("");
        tvContent.setText("无评估体检套餐列表");
        ivShow.setImageResource(R.drawable.no_group_exam);
    }

    @Override
    protected void initValue() {
        // The adapter gets the same list object that onItemClick indexes.
        physicalPackageAdapter = new PhysicalPackageAdapter(this, physicalPackages);
        lvGroupPackage.setAdapter(physicalPackageAdapter);
    }

    @Override
    protected void initEvent() {
        title.setOnTitleClickListener(defaultOnTitleClickListener);
        lvGroupPackage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list index is the smaller of the row position and the row id; for example,
                // position 2 with id 2 gives index 2.
                int index = Math.min(position, (int) id);
                Intent intent = new Intent(getActivity(), PhysicalExamDetailActivity.class);
                // The detail screen receives the package id as a string, the GROUP business type,
                // and the group id from the launch Intent.
                intent.putExtra("key_physical_package_id", physicalPackages.get(index).getServiceIdNo() + "");
                intent.putExtra("key_physical_business_type", PhysicalBusinessType.GROUP);
                intent.putExtra("key_group_id_no", groupIdNo);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initRequest() {

    }

}
