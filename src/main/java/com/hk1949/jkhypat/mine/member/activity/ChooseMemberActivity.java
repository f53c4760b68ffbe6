/*
 * Hosts a ChooseMemberFragment for picking a person. The left button finishes the activity. Unless
 * the launching intent sets KEY_BUY_DOCTOR_ORDER to true, a right-hand text button also opens
 * AddFriendsActivity.
 */
package com.hk1949.jkhypat.mine.member.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

public class ChooseMemberActivity extends BaseFragmentActivity {

    private ChooseMemberFragment mChooseMemberFragment;
    /**
     * Boolean intent extra; when absent it reads as false, and the add-friend button is shown.
     */
    public static final String KEY_BUY_DOCTOR_ORDER = "key_buy_doctor_order";
    private boolean isBugDoctorOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLeftImageButtonListener(finishActivity);
        setTitle("选择人员");

        isBugDoctorOrder=getIntent().getBooleanExtra(KEY_BUY_DOCTOR_ORDER,false);
        // When true, the screen offers only the existing choices, with no way to add a friend from
        // here.
        if(!isBugDoctorOrder){
            setRightText("添加好友", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), AddFriendsActivity.class);
                    startActivity(intent);
                }
            });
        }

    }

    @Override
    public Fragment getBindFragment() {
        // A new fragment is made each time the base class asks, and the field keeps the latest
        // one.
        mChooseMemberFragment = new ChooseMemberFragment();
        return mChooseMemberFragment;
    }

}
