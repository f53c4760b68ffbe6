/*
 * Shows the medication menu, whose two entries open the current member's medication record or the
 * reminder list. The screen loads no data of its own, so initValue and initRequest do nothing.
 */
package com.hk1949.jkhypat.home.medicine.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.NewBaseActivity;
import com.hk1949.jkhypat.widget.CommonTitle;

/**
 * 用药: the medication entry of Home, of the medication task and of the medicine push. It opens
 * the current member's medication record and the medication reminders.
 */
public class MedicineActivity extends NewBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView and initEvent, because both look up views by id.
        setContentView(R.layout.activity_medicine);
        initView();
        initValue();
        initEvent();
        initRequest();
    }

    @Override
    protected void initView() {
        ((CommonTitle) findViewById(R.id.ct_title)).setOnTitleClickListener(defaultOnTitleClickListener);
    }

    @Override
    protected void initValue() {
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.lay_medicine_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MedicineRecordActivity.class);
                // The record screen is told whose records to show through KEY_PERSON_ID, here the
                // signed-in user's person id from the inherited user manager.
                intent.putExtra(MedicineRecordActivity.KEY_PERSON_ID, mUserManager.getPersonId());
                startActivity(intent);
            }
        });
        findViewById(R.id.lay_medicine_remind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reminder screen is opened without extras.
                startActivity(new Intent(getActivity(), MedicineRemindActivity.class));
            }
        });
    }

    @Override
    protected void initRequest() {
    }
}
