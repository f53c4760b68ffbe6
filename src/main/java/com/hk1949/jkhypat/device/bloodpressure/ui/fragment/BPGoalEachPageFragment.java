/*
 * Shows and edits one period's blood pressure goals (systolic, diastolic and heart rate) for the
 * current person. The period comes from the arguments set by newInstance and is read in
 * onActivityCreated. Each onResume loads that period's goal row from BPGoalDBManager and fills the
 * three text views, leaving them blank when no row exists. Tapping a row opens
 * BPGoalSettingActivity with request code 1, 2 or 3. The UpdateBpDes handler uses the same codes
 * to write one value into the row and save it.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.BPGoalSettingActivity;
import com.hk1949.jkhypat.device.db.BPGoalBean;
import com.hk1949.jkhypat.device.db.BPGoalDBManager;
import com.hk1949.jkhypat.event.UpdateBpDes;
import com.hk1949.jkhypat.utils.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BPGoalEachPageFragment extends BaseFragment implements View.OnClickListener {
    TextView tvDesSBP;
    TextView tvDesDBP;
    TextView tvDesBPM;
    /**
     * Selects which stored goal row this page shows and edits; it stays 0 until onActivityCreated
     * reads the argument.
     */
    int period;
    /**
     * Goal row for this period and person, or null when none is saved; reloaded in onResume and in
     * the event handler.
     */
    BPGoalBean bean;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so a page that is paused or off screen
        // still receives events and updates its stored row.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateBpDes(UpdateBpDes obj) {
        // Several pages for different periods can be registered at once; this check keeps one
        // event from being written into every page.
        if(period == obj.period){
            bean = BPGoalDBManager.getInstance().queryByPeriod(period,mUserManager.getPersonId());
            // With no saved row yet, an empty one is inserted first so that the updateBean call
            // below has a stored row to change.
            if(bean == null){
                bean = new BPGoalBean();
                bean.period = period;
                bean.personId = mUserManager.getPersonId();
                BPGoalDBManager.getInstance().insert(bean);
            }
            // Codes match onClick: 1 is systolic, 2 diastolic, 3 heart rate; any other code
            // changes no field but the row is still saved. parseInt throws NumberFormatException
            // if the value is not an integer string.
            switch (obj.requestCode) {
                case 1:
                    bean.desSBP = Integer.parseInt(obj.value);
                    tvDesSBP.setText(obj.value);
                    break;
                case 2:
                    bean.desDBP = Integer.parseInt(obj.value);
                    tvDesDBP.setText(obj.value);
                    break;
                case 3:
                    bean.desBPM = Integer.parseInt(obj.value);
                    tvDesBPM.setText(obj.value);
                    break;
            }
            BPGoalDBManager.getInstance().updateBean(bean);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static BPGoalEachPageFragment newInstance(int period){
        BPGoalEachPageFragment fragment = new BPGoalEachPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("period",period);
        fragment.setArguments(bundle);
        return  fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments is null unless the fragment was built through newInstance, which would
        // throw here.
        period = getArguments().getInt("period");
        Logger.e("period "+ period);
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_bp_goal_eachpage);
        findViewById(R.id.laySBPGoal).setOnClickListener(this);
        findViewById(R.id.layDBPGoal).setOnClickListener(this);
        findViewById(R.id.layBPMGoal).setOnClickListener(this);
        tvDesSBP = (TextView) findViewById(R.id.tvDesSBP);
        tvDesDBP = (TextView) findViewById(R.id.tvDesDBP);
        tvDesBPM = (TextView) findViewById(R.id.tvDesBPM);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows values saved by events while the page was not visible.
        bean = BPGoalDBManager.getInstance().queryByPeriod(period,mUserManager.getPersonId());

        if(bean == null){
            tvDesBPM.setText("");
            tvDesDBP.setText("");
            tvDesSBP.setText("");

        } else{
            Logger.e("onResume beanId "+bean.goalId+" person "+bean.personId +
                    " period "+bean.period + " sbp "+bean.desSBP+
                    " dbp "+bean.desDBP+" bpm "+bean.desBPM);
          // Each int is joined with "" to make text, because setText(int) would treat the number
          // as a string resource id.
          tvDesBPM.setText(bean.desBPM+"");
          tvDesDBP.setText(bean.desDBP+"");
          tvDesSBP.setText(bean.desSBP+"");
        }

    }

    @Override
    public void initRQs() {

    }

    @Override
    public void onClick(View v) {
        // One intent carries the title, label, allowed range and current value; defValue is 0 when
        // no row is saved.
        Intent intent = new Intent(getActivity(),BPGoalSettingActivity.class);
        switch (v.getId()){
            case R.id.laySBPGoal:
                intent.putExtra("title","收缩压设置");
                intent.putExtra("label","收缩压(mmHg)");
                intent.putExtra("label","收缩压(mmHg)");
                intent.putExtra("max",180);
                intent.putExtra("min",30);
                intent.putExtra("defValue",bean != null? bean.desSBP:0);
                // Started from the host activity, so the result reaches the activity's
                // onActivityResult rather than this fragment; the request code tells which field
                // was edited.
                getActivity().startActivityForResult(intent,1);
                break;
            case R.id.layDBPGoal:
                intent.putExtra("title","舒张压设置");
                intent.putExtra("label","舒张压(mmHg)");
                intent.putExtra("max",180);
                intent.putExtra("min",30);
                intent.putExtra("defValue",bean != null? bean.desDBP:0);
                getActivity().startActivityForResult(intent,2);
                break;
            case R.id.layBPMGoal:
                intent.putExtra("title","心率设置");
                intent.putExtra("label","心率(BPM)");
                intent.putExtra("max",220);
                intent.putExtra("min",0);
                intent.putExtra("defValue",bean != null? bean.desBPM:0);
                getActivity().startActivityForResult(intent,3);
                break;
        }
    }
}
