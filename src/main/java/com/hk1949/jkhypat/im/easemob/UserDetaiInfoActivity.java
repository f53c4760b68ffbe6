/*
 * Shows the doctors passed in through the KEY_DOCTOR extra as a list, one row each through
 * GroupChatItemAdapter, under a title bar with default click handling. The setup steps run only
 * when that extra is present.
 */
package com.hk1949.jkhypat.im.easemob;

import android.os.Bundle;
import android.widget.ListView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.bean.DoctorBean;
import com.hk1949.jkhypat.im.ui.adapter.GroupChatItemAdapter;
import com.hk1949.jkhypat.widget.CommonTitle;

import java.util.ArrayList;
import java.util.List;

public class UserDetaiInfoActivity extends NewBaseActivity{
    public static final String KEY_DOCTOR = "key_doctor";
    private CommonTitle commonTitle;
    private ListView lvMember;
    private List<DoctorBean> doctors=new ArrayList<>();

    private GroupChatItemAdapter mGroupChatItemAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_detai_info);

        // Without the extra, the layout is shown but no view is wired.
        if (getAndVerifyLaunchParams()) {
            initView();
            initValue();
            initEvent();
            initRequest();
        }
    }
    @Override
    protected boolean getAndVerifyLaunchParams() {
        // Expects a List<DoctorBean>. A missing extra gives null, which stops the setup.
        doctors= (List<DoctorBean>) getIntent().getSerializableExtra(KEY_DOCTOR);
        return doctors != null;
    }
    @Override
    protected void initView() {
        commonTitle = (CommonTitle) findViewById(R.id.ct_title);
        lvMember= (ListView) findViewById(R.id.lv_member);
    }

    @Override
    protected void initValue() {
        // The adapter shows the same list that getAndVerifyLaunchParams read from the intent.
        mGroupChatItemAdapter=new GroupChatItemAdapter(getActivity(),doctors);
        lvMember.setAdapter(mGroupChatItemAdapter);

    }

    @Override
    protected void initEvent() {
        // The title bar uses the base activity's default click listener.
        commonTitle.setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initRequest() {

    }

}
