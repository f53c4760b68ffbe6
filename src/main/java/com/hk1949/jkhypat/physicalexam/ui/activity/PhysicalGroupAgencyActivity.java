/*
 * Lists the hospitals that the group screen passes in, and opens the package list for whichever
 * hospital is tapped. Launch parameters are checked first. A group id of 0 or a missing hospital
 * list shows a toast and closes the screen before any view setup. A tap forwards that hospital's
 * services and the group id.
 */
package com.hk1949.jkhypat.physicalexam.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.global.data.model.Hospital;
import com.hk1949.jkhypat.physicalexam.ui.adapter.GroupHospitalAdapter;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.io.Serializable;
import java.util.List;

public class PhysicalGroupAgencyActivity extends NewBaseActivity {
    /**
     * Key names shared with PhysicalGroupActivity, which fills them.
     */
    public static final String KEY_PHYSICAL_GROUP_ID = "key_physical_group_id";
    public static final String KEY_HOSPITAL = "key_hospital";

    private CommonTitle commonTitle;//标题栏
    private ListView lvPhysicalHospital;//机构列表

    private GroupHospitalAdapter groupHospitalAdapter;
    private List<Hospital> hospitalLists;
    private int groupId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physical_group_agency);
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
        // A default of 0 marks the id as missing.
        groupId = getIntent().getIntExtra(KEY_PHYSICAL_GROUP_ID, 0);
        // The list is null when the extra is absent; the cast is unchecked.
        hospitalLists = (List<Hospital>) getIntent().getSerializableExtra(KEY_HOSPITAL);

        // An empty list passes this check; only a null list fails.
        if (groupId == 0 || hospitalLists == null) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void initView() {
        commonTitle = findViewById(R.id.ct_title);
        lvPhysicalHospital = findViewById(R.id.lv_physical_hospital);
    }

    @Override
    protected void initValue() {
        groupHospitalAdapter = new GroupHospitalAdapter(getActivity(), hospitalLists);
        lvPhysicalHospital.setAdapter(groupHospitalAdapter);
    }

    @Override
    protected void initEvent() {
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
        lvPhysicalHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GroupPhysicalPackageActivity.class);
                // The position indexes hospitalLists directly, the same list the adapter was built
                // on.
                intent.putExtra("key_physical_service", (Serializable) hospitalLists.get(position).getServices());
                intent.putExtra("key_group_id_no", groupId);
                startActivity(intent);
            }
        });
    }

    /**
     * Nothing to request, because all data arrives through the Intent.
     */
    @Override
    protected void initRequest() {

    }
}
