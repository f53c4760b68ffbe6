/*
 * Shows blood pressure analysis as four tabs over one container: a log list, a curve chart, a
 * badge page and a report page. initFragments creates each tab's fragment once. The fragment is
 * added to R.id.tabframe the first time its tab is chosen, and after that it is only hidden or
 * shown, so its state is kept across tab switches. setTabSelection resets all four labels, hides
 * every added fragment, then highlights one label and shows its fragment in a single transaction.
 * Activity results are also passed to UMShareAPI, which is released when the activity is
 * destroyed.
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
import com.hk1949.jkhypat.device.badge.BadgeFragment;
import com.hk1949.jkhypat.device.bloodpressure.ui.fragment.BPCurveFragment2;
import com.hk1949.jkhypat.device.bloodpressure.ui.fragment.BPLogFragment;
import com.hk1949.jkhypat.device.report.ReportFragment;
import com.hk1949.jkhypat.factory.DrawableFactory;
import com.hk1949.jkhypat.utils.DensityUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.umeng.socialize.UMShareAPI;

public class BPDataAnalysisActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvChart, tvLine, tvReport, tv_badge;
    private FragmentManager fragmentManager;
    private BPLogFragment logFragment;
    private BPCurveFragment2 curveFragment2;
    private ReportFragment reportFragment;
    private BadgeFragment badgeFragment;
    int aver_sbp, aver_dbp, aver_pul;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpdata_charts);
        initFragments();
        fragmentManager = getSupportFragmentManager();
        initViews();
        // Uses the TextViews from initViews and the fragments from initFragments, so it must run
        // after both; the screen opens on the log tab.
        setTabSelection(1);
        setListeners();
    }

    private void initFragments() {
        logFragment = new BPLogFragment();
        curveFragment2 = new BPCurveFragment2();
        reportFragment = new ReportFragment();
        badgeFragment = new BadgeFragment();
        Bundle bundle = new Bundle();
        // The report and badge fragments each get their own Bundle, both with reportType 1.
        bundle.putInt("reportType", 1);
        reportFragment.setArguments(bundle);
        Bundle bundle1 = new Bundle();
        bundle1.putInt("reportType", 1);
        badgeFragment.setArguments(bundle1);
    }

    private void initViews() {
        setLeftImageButtonListener(finishActivity);
        tvChart = (TextView) findViewById(R.id.tv_chart);
        tvLine = (TextView) findViewById(R.id.tv_line);
        tvReport = (TextView) findViewById(R.id.tv_report);
        tv_badge = (TextView) findViewById(R.id.tv_badge);
        setTitle("血压数据分析");
    }

    /**
     * Does not call super, so nothing is written to outState, including the fragment state the
     * support library would normally save.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // If the system does restore this activity, it finishes the activity returned by
        // getActivity instead of rebuilding the tabs.
        this.getActivity().finish();
    }

    /**
     * 根据传入的index参数来设置选中的tab页。
     */
    private void setTabSelection(int index) {
        int selectColor = getResources().getColor(R.color.blue_1);
        // -1 is the ARGB int for opaque white; the chosen tab's label uses it as its text colour.
        int unSelectColor = -1;
        // 每次选中之前先清楚掉上次的选中状态
        float dimiss = DensityUtil.fromDpToPx(5);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // 开启一个Fragment事务

        tvChart.setTextColor(selectColor);
        tvChart.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(unSelectColor, dimiss, 0, 0, dimiss, 1, selectColor));
        tvLine.setTextColor(selectColor);
        tvLine.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(unSelectColor, 0, 1, selectColor));

        tv_badge.setTextColor(selectColor);
        tv_badge.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(unSelectColor, 0, dimiss, dimiss, 0, 1, selectColor));

        tvReport.setTextColor(selectColor);
        tvReport.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(unSelectColor, 0, 1, selectColor));
        // 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
        hideAllFragments(fragmentTransaction);
        // The right-hand icon is hidden for every tab, and only the badge and report cases set it
        // again.
        getRightImageView().setVisibility(View.GONE);
        // onClick maps the views to these indexes: 1 for chart and log, 2 for line and curve, 3
        // for badge, 4 for report. Any other index leaves every fragment hidden but still commits.
        switch (index) {
            case 1:
                tvChart.setTextColor(unSelectColor);
                tvChart.setBackgroundDrawable(DrawableFactory.makeNoStrokeGradientDrawable(selectColor, dimiss, 0, 0, dimiss));

                // On the first visit the fragment is added to the container, and on later visits
                // it is only shown, so the same fragment is never added twice.
                if (!logFragment.isAdded()) {
                    fragmentTransaction.add(R.id.tabframe, logFragment);
                } else {
                    fragmentTransaction.show(logFragment);
                }
                break;
            case 2:
                tvLine.setTextColor(unSelectColor);
                tvLine.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(selectColor, 0, 1, unSelectColor));
                Logger.test("asdas");
                if (!curveFragment2.isAdded()) {
                    fragmentTransaction.add(R.id.tabframe, curveFragment2);

                } else {
                    fragmentTransaction.show(curveFragment2);
                    // onRefreshData is called only when the curve tab is visited again; the first
                    // visit, which adds the fragment, makes no refresh call.
                    curveFragment2.onRefreshData();
                }
                break;
            case 3:
                tv_badge.setTextColor(unSelectColor);
                setRightImg(R.drawable.icon_fenxiang, badgeFragment);
                tv_badge.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(selectColor, 0, dimiss, dimiss, 0, 1, unSelectColor));
                if (!badgeFragment.isAdded()) {
                    fragmentTransaction.add(R.id.tabframe, badgeFragment);
                } else {
                    fragmentTransaction.show(badgeFragment);
                }
                break;
            case 4:
                tvReport.setTextColor(unSelectColor);
                tvReport.setBackgroundDrawable(DrawableFactory.makeStrokeGradientDrawable(selectColor, 0, 1, unSelectColor));
                setRightImg(R.drawable.icon_fenxiang, reportFragment);
                if (!reportFragment.isAdded()) {
                    fragmentTransaction.add(R.id.tabframe, reportFragment);
                } else {
                    fragmentTransaction.show(reportFragment);
                }
                break;

            default:
                break;
        }
        // The label changes above take effect at once, but the queued hide, add and show
        // operations run later, when the committed transaction executes.
        fragmentTransaction.commit();
        // 提交事务
    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // Only fragments that are already added are hidden, and this happens in the same
        // transaction that then adds or shows the chosen fragment.
        if (curveFragment2 != null && curveFragment2.isAdded()) {
            transaction.hide(curveFragment2);
        }
        if (logFragment != null && logFragment.isAdded()) {
            transaction.hide(logFragment);
        }
        if (reportFragment != null && reportFragment.isAdded()) {
            transaction.hide(reportFragment);
        }
        if (badgeFragment != null && badgeFragment.isAdded()) {
            transaction.hide(badgeFragment);
        }
    }

    @Override
    public void onClick(View view) {
        // The report view maps to index 4 and the badge view to 3, to match the cases in
        // setTabSelection.
        switch (view.getId()) {
            case R.id.tv_chart:
                setTabSelection(1);
                break;
            case R.id.tv_line:
                setTabSelection(2);
                break;
            case R.id.tv_report:
                setTabSelection(4);
                break;
            case R.id.tv_badge:
                setTabSelection(3);
                break;
            default:
                break;
        }
    }

    private void setListeners() {
        tvChart.setOnClickListener(this);
        tvLine.setOnClickListener(this);
        tvReport.setOnClickListener(this);
        tv_badge.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is also handed to UMShareAPI, which receives results for this activity only
        // through this call.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets UMShareAPI drop whatever it holds for this activity once the activity is destroyed.
        UMShareAPI.get(this).release();

    }


}
