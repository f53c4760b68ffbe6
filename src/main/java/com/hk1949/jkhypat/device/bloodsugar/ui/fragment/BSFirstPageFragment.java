/*
 * Shows a blood sugar summary page for one measuring condition, chosen by the "index" argument
 * minus one, where -1 means every condition. It reads the user's stored readings through
 * BSDBManager and the readings and last reading held by the host BloodSugarActivity. EventBus
 * events from elsewhere trigger a redraw. showDatas filters by condition, shows the mean,
 * collapses readings into daily averages and plots them. showLastData shows one latest reading
 * with a simulated glycated value and a range icon. Both write into views found in initViews, so
 * those lookups must already have happened.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.common.MyYAxisValueFormatter;
import com.hk1949.jkhypat.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BSGoal;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.jkhypat.device.bloodsugar.ui.activity.BSDataChartsActivity;
import com.hk1949.jkhypat.device.bloodsugar.ui.activity.BloodSugarActivity;
import com.hk1949.jkhypat.device.bloodsugar.ui.activity.LowingBSchemeActivity;
import com.hk1949.jkhypat.device.bloodsugar.ui.activity.PrepareConnectBSDeviceActivity;
import com.hk1949.jkhypat.event.RefreshBS;
import com.hk1949.jkhypat.event.ShowLastBS;
import com.hk1949.jkhypat.event.ShowRecentWeekBSDatas;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BSFirstPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds the readings kept by filterDataByRange; caculateEachDayAverage then replaces them in
     * place with one averaged entry per day, which updateChart sorts and plots.
     */
    ArrayList<BloodSugar> mIndexDatas = new ArrayList<BloodSugar>();
    /**
     * Mean glucose of the filtered readings, reset to 0 on each filter and left at 0 when nothing
     * matches.
     */
    float avgBG;
    int lowTimes, highTimes, normalTimes, muchhighTimes;
    float maxBG, minBG;

    /**
     * Orders readings by measure time, oldest first; it compares with < and > instead of
     * subtracting, so a large time gap cannot overflow an int result.
     */
    public static class BloodSugarComparator implements Comparator<BloodSugar> {

        @Override
        public int compare(BloodSugar lhs, BloodSugar rhs) {
            return (lhs.getMeasureDatetime() < rhs.getMeasureDatetime() ? -1
                    : (lhs.getMeasureDatetime() > rhs.getMeasureDatetime() ? 1
                    : 0));
        }

    }
    private TextView tv_bs_value;
    private TextView tv_value;
    private TextView tv_condition;
    private ImageView iv_des;
    private TextView tv_aver;
    PieChart pieChart;
    LineChart lineChart;
    float sugar_aver_value = 0;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Formats the x-axis day labels of the line chart.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("MM.dd");
    private TextView tvDate;
    private TextView tvWeekTime;
    /**
     * One decimal place with no forced leading digit, so 0.5 formats as ".5"; df2 does the same
     * with two decimals.
     */
    DecimalFormat df = new DecimalFormat(".0");
    DecimalFormat df2 = new DecimalFormat(".00");
    private View layEmpty;
    private View layoutInfo;
    /**
     * Every stored reading for the current person, loaded from the database on activity creation
     * and on RefreshBS; showLastData sorts it in place.
     */
    private List<BloodSugar> allBloodSugarDatas = new ArrayList<BloodSugar>();
    /**
     * Stored readings whose condition matches this page; rebuilt only when filterDataByRange runs
     * for a specific condition, and used both for the empty view and to pick the reading shown as
     * latest.
     */
    private List<BloodSugar> lastDatas = new ArrayList<BloodSugar>();
    private ImageView ivIcon;
    private TextView tvFat;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the subscriber methods below receive events
        // for the fragment's whole life.
        EventBus.getDefault().register(this);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The database list must be loaded first, because filterDataByRange builds lastDatas from
        // it and showLastData sorts and reads it.
        allBloodSugarDatas.clear();
        allBloodSugarDatas.addAll(
                BSDBManager.getInstance(getActivity()).queryAll(mUserManager.getPersonId()));
        // The casts mean this fragment only works inside a BloodSugarActivity.
        showDatas(((BloodSugarActivity) getActivity()).getAllData());
        showLastData(((BloodSugarActivity) getActivity()).getLastBS());
    }

    @Override public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onShowLastBS(ShowLastBS obj) {
        showLastData(((BloodSugarActivity) getActivity()).getLastBS());
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onShowRecentWeekBSDatas(
            ShowRecentWeekBSDatas obj) {
        showDatas(((BloodSugarActivity) getActivity()).getAllData());
    }

    /**
     * Only reloads the database list; nothing on screen changes until a ShowLastBS or
     * ShowRecentWeekBSDatas event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onShowBSDatas(RefreshBS bs) {
        allBloodSugarDatas.clear();
        allBloodSugarDatas.addAll(
                BSDBManager.getInstance(getActivity()).queryAll(mUserManager.getPersonId()));
    }

    /**
     * On a null or empty list nothing is redrawn, so the previous average and chart stay. A page
     * created with index 3 filters on condition 2; index 0 gives -1 and keeps all readings.
     */
    private void showDatas(ArrayList<BloodSugar> arrayList) {
        if (arrayList != null && !arrayList.isEmpty()) {
            ArrayList<BloodSugar> allData = arrayList;
            if (allData != null && !allData.isEmpty()) {
                Logger.e("gjj1", " index 1:" + (getArguments().getInt("index") - 1));
                filterDataByRange(getArguments().getInt("index") - 1, allData);
                updateAver();
                // Must run before updateChart, which plots whatever mIndexDatas holds, so the
                // chart shows one point per day.
                caculateEachDayAverage();
                updateChart();
            }
        }
    }

    /**
     * With range -1 every reading is kept; otherwise only those whose measure condition equals
     * range. The mean is the sum divided by the count, e.g. readings 5.0 and 7.0 give 6.0. Only
     * the specific-condition branch rebuilds lastDatas and sets the empty view.
     */
    private void filterDataByRange(int range, List<BloodSugar> mDatas) {
        mIndexDatas.clear();
        avgBG = 0f;
        lowTimes = 0;
        highTimes = 0;
        normalTimes = 0;
        maxBG = 0;
        minBG = 0;
        muchhighTimes = 0;
        if (range == -1) {
            Logger.e("gjj2", " index 2:" + range);
            for (BloodSugar bean : mDatas) {
                mIndexDatas.add(bean);
                avgBG += bean.getBloodGlucose();
            }
            // Guards against dividing by zero, leaving avgBG at 0 for an empty list.
            if (mIndexDatas.size() != 0) {
                avgBG /= mIndexDatas.size();
            }
        } else {
            Logger.e("gjj3", " index 3:" + range);

            for (BloodSugar bean : mDatas) {
                if (range == bean.getMeasureCondition()) {
                    mIndexDatas.add(bean);
                    avgBG += bean.getBloodGlucose();
                }
            }
            if (mIndexDatas.size() != 0) {
                avgBG /= mIndexDatas.size();
            }

            lastDatas.clear();
            for (BloodSugar lastBloodSugar : allBloodSugarDatas) {
                if (range == lastBloodSugar.getMeasureCondition()) {
                    lastDatas.add(lastBloodSugar);
                }
            }
            // The empty view depends on the stored readings for this condition, not on the list
            // passed in.
            showEmptyView(lastDatas);
        }
    }

    private void showLastData(BloodSugar bean) {
        // Sets the empty view from the whole database list first; for a specific condition,
        // filterDataByRange below sets it again from that condition's readings.
        showEmptyView(allBloodSugarDatas);
        if (bean != null) {
            // Called to rebuild lastDatas and avgBG; it also overwrites mIndexDatas with the raw
            // stored readings for this condition.
            filterDataByRange(getArguments().getInt("index") - 1, allBloodSugarDatas);
            Collections.sort(allBloodSugarDatas, new BloodSugarComparator());
            // With no stored reading for this page's condition, the activity's last reading is
            // shown instead. Otherwise the latest stored entry is shown, but only when its
            // condition matches this page.
            if (lastDatas.isEmpty()) {
                setBloodSugarValues(bean);
            } else if (getArguments().getInt("index") - 1
                    == lastDatas.get(0).getMeasureCondition()) {
                // Sorting oldest first puts the most recent matching reading at the end of the
                // list.
                Collections.sort(lastDatas, new BloodSugarComparator());
                setBloodSugarValues(lastDatas.get(lastDatas.size() - 1));
            }
        }
    }

    private void setBloodSugarValues(BloodSugar bloodSugar) {
        final float bsValue = bloodSugar.getBloodGlucose();
        Logger.e("bsValue", " bsValue value " + bsValue);
        tv_bs_value.setText(
                Html.fromHtml("血糖值<font color ='#6FB86F'>" + df.format(bsValue) + "mmol/L</font>"));
        tvDate.setText(
                "最近一次(" + DateUtil.getFormatDate(bloodSugar.getMeasureDatetime(), "yyyy-MM-dd")
                        + ")");
        // Simulated glycated value from glucose, e.g. 7.0 gives (7.0 + 4.29) / 1.98 ≈ 5.70, shown
        // as "5.70%".
        float sweetValue = (float) ((bsValue + 4.29) / 1.98);
        Logger.e("模拟糖化", " sweetValue " + sweetValue);
        tv_value.setText(Html.fromHtml("模拟糖化 <font color ='#6FB86F' size = '18dp'>" + df2.format(
                sweetValue) + "%</font>"));
        tv_condition.setText(bloodSugar.getConditionDes());
        // Condition 2 uses three bands split at 3.9 and 10; every other condition uses four,
        // adding a split at 6.1. For example, 8.0 picks biao under condition 2 and biao3
        // otherwise.
        if (bloodSugar.getMeasureCondition() == 2) {
            if (bsValue < 3.9) {
                iv_des.setImageResource(R.drawable.biao2);
            } else if (bsValue < 10f) {
                iv_des.setImageResource(R.drawable.biao);
            } else {
                iv_des.setImageResource(R.drawable.biao3);
            }
        } else {
            if (bsValue < 3.9) {
                iv_des.setImageResource(R.drawable.biao2);
            } else if (bsValue < 6.1) {
                iv_des.setImageResource(R.drawable.biao);
            } else if (bsValue < 10f) {
                iv_des.setImageResource(R.drawable.biao3);
            } else {
                iv_des.setImageResource(R.drawable.biao4);
            }
        }
    }

    @Override public void initViews() {
        rootView = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_bs_firstpage, null);

        tv_bs_value = (TextView) findViewById(R.id.tv_bs_value);
        tv_value = (TextView) findViewById(R.id.tv_value);
        iv_des = (ImageView) findViewById(R.id.iv_des);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvWeekTime = (TextView) findViewById(R.id.tvWeekTime);
        layEmpty = findViewById(R.id.layEmpty);
        layoutInfo = findViewById(R.id.layoutInfo);
        tv_aver = (TextView) findViewById(R.id.tv_aver);
        tv_condition = (TextView) findViewById(R.id.tv_condition);
        pieChart = (PieChart) findViewById(R.id.bloodSugerMonitorChart1);
        lineChart = (LineChart) findViewById(R.id.bloodSugerMonitorChart2);
        tvFat = (TextView) findViewById(R.id.tv_fat);
        tvFat.setText("降糖方案");
        lineChart.setNoDataText("最近一周您没有血糖数据");

        ivIcon.setImageResource(R.drawable.p_bs_plan);
        // All three tiles share onClick, which tells them apart by view id.
        findViewById(R.id.layout_record).setOnClickListener(this);
        findViewById(R.id.layout_data).setOnClickListener(this);
        findViewById(R.id.layout_fat).setOnClickListener(this);

        // The range runs from one week back plus one day to today, seven days inclusive: if today
        // is the 10th, the start is the 4th.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        String nowDate = format.format(cal.getTime());
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        cal.add(Calendar.DATE, 1);
        String lastSevenDayDate = format.format(cal.getTime());
        tvWeekTime.setText("最近一周(" + lastSevenDayDate + "~" + nowDate + ")");
    }

    /**
     * Groups readings by calendar day (yyyyMMdd), with the measure time formatted as epoch
     * milliseconds. Each group becomes a new BloodSugar carrying the mean glucose and the time of
     * the group's first reading; for example, 5.0 and 6.0 on one day become a single 5.5 entry.
     * HashMap iteration leaves the result unordered, which updateChart corrects by sorting.
     */
    private void caculateEachDayAverage() {
        HashMap<String, ArrayList<BloodSugar>> map = new HashMap<String, ArrayList<BloodSugar>>();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        for (BloodSugar bean : mIndexDatas) {
            String date = format.format(bean.getMeasureDatetime());
            ArrayList<BloodSugar> array = map.get(date);
            if (array == null) {
                array = new ArrayList<BloodSugar>();
                map.put(date, array);
            }
            array.add(bean);
        }

        // Clearing is safe here because every reading is already held in the map's lists.
        mIndexDatas.clear();
        for (String date : map.keySet()) {
            ArrayList<BloodSugar> array = map.get(date);
            float totalBG = 0;
            for (BloodSugar bean : array) {
                totalBG += bean.getBloodGlucose();
            }
            BloodSugar averBean = new BloodSugar();
            averBean.setBloodGlucose(totalBG / array.size());
            Logger.e("totalBG",
                    "totalBG" + totalBG + " averBean " + averBean.getBloodGlucose());
            averBean.setMeasureDatetime(array.get(0).getMeasureDatetime());
            mIndexDatas.add(averBean);
        }
    }

    @Override public void initRQs() {
    }

    /**
     * Starting a measurement opens unconditionally; history and the scheme page open only when
     * jumpLogin returns false.
     */
    @Override public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.layout_record:
            //开始采集血糖
            intent.setClass(getActivity(), PrepareConnectBSDeviceActivity.class);
            startActivity(intent);
            break;
        case R.id.layout_data:
            //采集历史
            if (!((BloodSugarActivity) getActivity()).jumpLogin()) {
                intent.setClass(getActivity(), BSDataChartsActivity.class);
                startActivity(intent);
            }
            break;
        case R.id.layout_fat:
            //降糖方案
            if (!((BloodSugarActivity) getActivity()).jumpLogin()) {
                intent.setClass(getActivity(), LowingBSchemeActivity.class);
                startActivity(intent);
            }
            break;

        }
    }

    /**
     * Shows the empty layout when the list is null or empty, or when the activity has no last
     * reading; otherwise it shows the info layout.
     */
    public void showEmptyView(List<BloodSugar> bloodSugars) {
        if ((bloodSugars == null || bloodSugars.isEmpty())
                || (((BloodSugarActivity) getActivity()).getLastBS() == null)) {
            layEmpty.setVisibility(View.VISIBLE);
            layoutInfo.setVisibility(View.GONE);
        } else {
            layEmpty.setVisibility(View.GONE);
            layoutInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds 2n+1 x slots for n values, with entry i at x = 2i+1. For 3 values there are 7 slots,
     * with values and labels at 1, 3 and 5 and blanks around them.
     */
    private void setLineChart(LineChart lineChart, double[] doubles, String[] labels) {
        int[] colors = new int[] { Color.parseColor("#FF9900"), Color.WHITE };

        // Each label is preceded by an empty slot; values sit on the odd x indices
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < labels.length; i++) {
            xVals.add("");
            xVals.add(labels[i]);
        }
        xVals.add("");

        ArrayList<Entry> yVals = new ArrayList<Entry>();
        for (int i = 0; i < doubles.length; i++)
            yVals.add(new Entry((float) doubles[i], i * 2 + 1));

        LineDataSet lineDataSet = new LineDataSet(yVals, "血糖(mmol/L)");

        lineDataSet.setColor(colors[0]);
        lineDataSet.setCircleColor(colors[1]);
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setCircleSize(3.5f);
        lineDataSet.setDrawValues(true);
        lineDataSet.setValueTextSize(8);
        lineDataSet.setLineWidth(2);

        LineData lineData = new LineData(xVals, lineDataSet);
        lineChart.setData(lineData);

        XAxis xl = lineChart.getXAxis();
        xl.setDrawGridLines(true);
        xl.setDrawAxisLine(true);
        xl.setGridColor(Color.WHITE);
        xl.setTextColor(Color.WHITE);
        xl.setTextSize(12);
        xl.setSpaceBetweenLabels(1);
        xl.setAvoidFirstLastClipping(true);
        xl.setLabelsToSkip(0);

        xl.setPosition(XAxis.XAxisPosition.BOTTOM);

        lineChart.getAxisRight().setEnabled(false);
        YAxis yAxis = lineChart.getAxisLeft();

        // A dashed target line is drawn only when BSGoal returns a positive goal for this page's
        // condition.
        float targetF = BSGoal.getGoal(getArguments().getInt("index") - 1);
        if (targetF > 0) {
            LimitLine llSBP = new LimitLine(targetF, "目标血糖");
            llSBP.setLineColor(colors[0]);
            llSBP.setLineWidth(1f);
            llSBP.setTextColor(colors[0]);
            llSBP.setTextSize(8);
            llSBP.enableDashedLine(1f, 1f, 1f);
            yAxis.addLimitLine(llSBP);
        }

        // The y range is fixed at 0 to 20 with 7 evenly spaced labels, so values above 20 fall
        // outside the axis.
        yAxis.setStartAtZero(false);
        yAxis.setAxisMaxValue(20f);
        yAxis.setAxisMinValue(0);
        yAxis.setDrawAxisLine(true);
        yAxis.setDrawGridLines(true);
        yAxis.setGridColor(Color.WHITE);
        yAxis.setGridLineWidth(1f);
        yAxis.setLabelCount(7, true);
        yAxis.setTextSize(12);
        yAxis.setTextColor(Color.WHITE);
        yAxis.setDrawGridLines(true);
        yAxis.setValueFormatter(new MyYAxisValueFormatter());

        lineChart.setDescription("");
        lineChart.getLegend().setFormSize(12f);
        lineChart.setScaleEnabled(false);
        lineChart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
        lineChart.setGridBackgroundColor(0);
        lineChart.notifyDataSetChanged();
        // With more than seven points the chart is zoomed so that about seven fit on screen, e.g.
        // 14 days gives a 2x zoom, and dragging reaches the rest.
        lineChart.setScaleMinima(doubles.length <= 7 ? 1 : doubles.length / 7.f, 1f);
        lineChart.zoom(doubles.length <= 7 ? 1 : doubles.length / 7.f, 1, 10000, 0);
    }

    protected void updateChart() {
        lineChart.setDragEnabled(true);
        lineChart.setScaleXEnabled(true);

        // Puts the daily entries in time order, because caculateEachDayAverage leaves them
        // unordered.
        Collections.sort(mIndexDatas, new Comparator<BloodSugar>() {

            @Override public int compare(BloodSugar o1, BloodSugar o2) {
                return o1.getMeasureDatetime() - o2.getMeasureDatetime() > 0 ? 1
                        : (o1.getMeasureDatetime() == o2.getMeasureDatetime() ? 0 : -1);
            }
        });

        String[] labels = new String[mIndexDatas.size()];
        double[] values = new double[mIndexDatas.size()];
        for (int i = 0; i < mIndexDatas.size(); ++i) {
            BloodSugar bean = mIndexDatas.get(i);
            long time = bean.getMeasureDatetime();
            String label = sdf2.format(new Date(time));
            labels[i] = label;
            values[i] = bean.getBloodGlucose();
        }

        setLineChart(lineChart, values, labels);
    }

    private void updateAver() {
        // Shows the mean with one decimal, e.g. 5.96 as "6.0", using the default locale's number
        // format.
        tv_aver.setText(String.format("%.1f", avgBG));
    }

    /**
     * Stores pos as "index"; every page reads index minus one as its condition, so pos 0 gives the
     * all-conditions page.
     */
    public static Fragment getInstance(int pos) {
        Fragment newInstance = new BSFirstPageFragment();
        Bundle args = new Bundle();
        args.putInt("index", pos);
        newInstance.setArguments(args);
        return newInstance;
    }

}
