/*
 * Hosts a MemberFragment under a title bar titled for adding a friend, with the left button
 * finishing the activity.
 */
package com.hk1949.jkhypat.mine.member.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hk1949.jkhypat.base.BaseFragmentActivity;

public class AddFriendsActivity extends BaseFragmentActivity {

    private MemberFragment memberFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already set for anything the base class
        // does while creating.
        setTranslucent = false;
        super.onCreate(savedInstanceState);
        setLeftImageButtonListener(finishActivity);
        setTitle("新增好友");
    }

    @Override
    public Fragment getBindFragment() {
        memberFragment = new MemberFragment();
        return memberFragment;
    }
}
