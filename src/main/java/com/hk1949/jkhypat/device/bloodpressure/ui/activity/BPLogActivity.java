/*
 * Shows blood pressure statistics as two tabs, a log list and a curve chart, that share one
 * container in the layout. onCreate builds both fragments, gets the fragment manager, looks up the
 * tab views and opens the log tab, and only then wires the clicks; setTabSelection needs the
 * manager and both views to be set first. Each tab switch hides every added fragment in one
 * transaction, then adds or shows the chosen one and restyles both tab labels. Activity results
 * and teardown are passed on to the Umeng share API.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.device.bloodpressure.ui.fragment.BPCurveFragment2;
import com.hk1949.jkhypat.device.bloodpressure.ui.fragment.BPLogFragment;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.umeng.socialize.UMShareAPI;

/**
 * 血压统计
 *
 */
public class BPLogActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Fragment manager used for every tab switch; it is assigned in onCreate before the first
     * setTabSelection call.
     */
    private FragmentManager fragmentManager;
    private BPLogFragment logFragment;
    private BPCurveFragment2 curveFragment2;
    private TextView tvChart, tvLine, tv_badge;

    private TextView tvReport;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bp_log);
        initFragments();
        fragmentManager = getSupportFragmentManager();
        initViews();
        setTabSelection(1);
        setListeners();
    }

    /**
     * Both fragments are created once per activity instance and reused across tab switches, so
     * hiding and showing them keeps their views and state.
     */
    private void initFragments() {
        logFragment = new BPLogFragment();
        curveFragment2 = new BPCurveFragment2();
    }

    private void initViews() {
        setLeftImageButtonListener(finishActivity);
        tvChart = (TextView) findViewById(R.id.tv_chart);
        tvLine = (TextView) findViewById(R.id.tv_line);
    }

    /**
     * Once state has been restored, the activity finishes at once, so a recreated instance does
     * not stay on screen.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getActivity().finish();
    }

    /**
     * Index 1 selects the log tab and 2 the curve tab; any other value hides both fragments and
     * selects neither. Both labels are first reset to the unselected style (blue fill, white
     * stroke and text), then the chosen one is restyled.
     */
    private void setTabSelection(int index) {
        int onFocusedColor = getResources().getColor(R.color.white);
        int notOnFocusedColor = getResources().getColor(R.color.blue_1);
        float radius = DensityUtil.fromDpToPx(5);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        tvChart.setTextColor(onFocusedColor);
        // The chart label's drawable rounds the first and fourth corner arguments and the line
        // label's the second and third, so the two tabs mirror each other.
        tvChart.setBackgroundDrawable(
                DrawableFactory.makeStrokeGradientDrawable(
                        notOnFocusedColor, radius, 0, 0, radius, 1, onFocusedColor));
        tvLine.setTextColor(onFocusedColor);
        tvLine.setBackgroundDrawable(
                DrawableFactory.makeStrokeGradientDrawable(
                        notOnFocusedColor, 0, radius, radius, 0, 1, onFocusedColor));
        hideAllFragments(transaction);
        getRightImageView().setVisibility(View.GONE);
        switch (index) {
            case 1:
                tvChart.setTextColor(notOnFocusedColor);
                tvChart.setBackgroundDrawable(
                        DrawableFactory.makeNoStrokeGradientDrawable(
                                onFocusedColor, radius, 0, 0, radius));
                // A fragment is added the first time its tab opens and only shown after that,
                // since adding an already added fragment throws.
                if (!logFragment.isAdded()) {
                    transaction.add(R.id.tabframe, logFragment);
                } else {
                    transaction.show(logFragment);
                }
                break;
            case 2:
                tvLine.setTextColor(notOnFocusedColor);
                tvLine.setBackgroundDrawable(
                        DrawableFactory.makeStrokeGradientDrawable(
                                onFocusedColor, 0, radius, radius, 0, 1, notOnFocusedColor));
                Logger.test("asdas");
                if (!curveFragment2.isAdded()) {
                    transaction.add(R.id.tabframe, curveFragment2);
                } else {
                    transaction.show(curveFragment2);
                    // The curve refresh runs only when an already added fragment is shown again;
                    // no refresh call is made here on its first add.
                    curveFragment2.onRefreshData();
                }
                break;
        }
        // The hide, add and show steps all take effect together when this commit runs.
        transaction.commit();
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // Only fragments already added are hidden; a fragment that is not yet in the manager has
        // nothing to hide.
        if (curveFragment2 != null && curveFragment2.isAdded()) {
            transaction.hide(curveFragment2);
        }
        if (logFragment != null && logFragment.isAdded()) {
            transaction.hide(logFragment);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_chart:
                setTabSelection(1);
                break;
            case R.id.tv_line:
                setTabSelection(2);
                break;
        }
    }

    private void setListeners(){
        tvChart.setOnClickListener(this);
        tvLine.setOnClickListener(this);
    }

    /**
     * 回调反馈
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are also passed to the share SDK, so it receives the results of activities it
        // started from this screen.
        super.onActivityResult(requestCode, resultCode, data);
        //系统默认分享返回
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share SDK's hold on this activity once the activity is destroyed.
        UMShareAPI.get(this).release();
    }
}
