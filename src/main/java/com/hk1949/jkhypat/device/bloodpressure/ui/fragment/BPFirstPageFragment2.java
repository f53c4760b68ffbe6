/*
 * Shows one period's blood pressure summary: the latest reading, counts per condition, maximum,
 * minimum and average values, and a line chart of daily averages with optional goal lines. The
 * host BloodPressureActivity supplies the readings and the last reading; EventBus events and
 * onActivityCreated pass them to showDatas and showLastData. Both call filterDataByRange, which
 * fills the shared fields mDatas, lastDatas, goalBean and the statistics for the range given by
 * the "index" argument minus one (-1 means every reading). showDatas then writes the text,
 * replaces mDatas with one averaged reading per day, and draws the chart. The views found in
 * initViews must exist before any of these methods run.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.common.MyYAxisValueFormatter;
import com.hk1949.jkhypat.device.bloodpressure.business.process.JudgeConditionProcessor;
import com.hk1949.jkhypat.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.BPDataAnalysisActivity;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.BPStep1Activity;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.LowingLPSchemeActivity;
import com.hk1949.jkhypat.device.db.BPGoalBean;
import com.hk1949.jkhypat.device.db.BPGoalDBManager;
import com.hk1949.jkhypat.event.RefreshBP;
import com.hk1949.jkhypat.event.ShowLastBP;
import com.hk1949.jkhypat.event.ShowRecentWeekBPDatas;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.Logger;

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

/**
 * 血压监测首页第一个fragment页面
 */
public class BPFirstPageFragment2 extends BaseFragment implements View.OnClickListener {
    /**
     * 首页最新数据展示控件
     */
    private TextView tv_shousuoyavalue;
    private TextView tv_shuzhangyavalue;
    private TextView tv_xinlvvalue;
    private TextView tvHint;
    private ImageView iv_des;
    private ViewGroup layout_data;
    private ViewGroup layoutStepDown;
    /**
     * Toggled together by showEmptyView, so exactly one of the empty hint and the content is
     * visible.
     */
    View layEmpty;
    View layContent;

    /**
     * Holds the readings in the current range after filterDataByRange. caculateEachDayAverage then
     * replaces them with one averaged reading per day, and initChart reads that list.
     */
    ArrayList<BloodPressure> mDatas = new ArrayList<>();

    /**
     * 血压分析曲线
     */
    LineChart myChart;

    /**
     * 全部血压数据
     */
    private List<BloodPressure> allBloodPressureDatas = new ArrayList<>();

    /**
     * Readings from allBloodPressureDatas that fall in the current range. showLastData takes the
     * newest of them as the reading to show; the list stays empty when the range is -1.
     */
    private List<BloodPressure> lastDatas = new ArrayList<>();

    private TextView tvLast;
    private TextView tvLastWeek;
    private TextView tvTotalHint;
    private TextView tvMaxValue;
    private TextView tvMinValue;
    private TextView tvAverValue;


    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Goal for the current range, reloaded on each filterDataByRange call; setChart draws its
     * targets as limit lines when it is not null.
     */
    BPGoalBean goalBean;

    /**
     * Orders readings by ascending measure time. It compares the long values rather than
     * subtracting them, so large gaps cannot overflow an int result.
     */
    public static class PressureComparator implements Comparator<BloodPressure> {

        @Override
        public int compare(BloodPressure lhs, BloodPressure rhs) {
            return (lhs.getMeasureDatetime() < rhs.getMeasureDatetime() ? -1
                    : (lhs.getMeasureDatetime() == rhs.getMeasureDatetime() ? 0 : 1));
        }
    }

    /**
     * 测量结果总体情况集合信息
     */
    int aver_sbp, aver_dbp, aver_pul;
    /**
     * Per-condition counters, reset and refilled by each filterDataByRange call.
     */
    int lowTimes, normalTimes, highTimes, muchhighTimes;


    /**
     * The maxima start at 0 and the minima at 200 on every filter pass, so a range with no
     * readings shows 0 as the maximum and 200 as the minimum.
     */
    int max_dbp, max_pul, max_sbp;
    int min_dbp, min_pul, min_sbp;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscribers below receive events
        // for the fragment's whole life.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        //解除注册
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowLastBP(ShowLastBP obj) {
        // Delivered on the main thread, so updating views here is allowed; the cast requires the
        // host to be BloodPressureActivity.
        showLastData(((BloodPressureActivity) getActivity()).getLastBP());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowRecentWeekBPDatas(ShowRecentWeekBPDatas obj) {
        showDatas(((BloodPressureActivity) getActivity()).getAllData());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowBPDatas(RefreshBP bp) {
        // Only reloads the stored list; nothing is redrawn until a later show event or
        // showLastData call uses it.
        allBloodPressureDatas.clear();
        allBloodPressureDatas.addAll(BloodPressureDBManager.getInstance()
                .queryAll(mUserManager.getPersonId()));
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The full stored list must be loaded before showLastData, because that method filters and
        // sorts this list.
        allBloodPressureDatas.clear();
        allBloodPressureDatas.addAll(BloodPressureDBManager.getInstance()
                .queryAll(mUserManager.getPersonId()));
        showDatas(((BloodPressureActivity) getActivity()).getAllData());
        showLastData(((BloodPressureActivity) getActivity()).getLastBP());
    }

    public void showEmptyView(List<BloodPressure> bloodPressures) {
        // The empty view also appears when the list has readings but the activity has no last
        // reading.
        if (bloodPressures == null || (bloodPressures.isEmpty()) || ((BloodPressureActivity) getActivity()).getLastBP() == null) {
            layEmpty.setVisibility(View.VISIBLE);
            layContent.setVisibility(View.GONE);
        } else {
            layEmpty.setVisibility(View.GONE);
            layContent.setVisibility(View.VISIBLE);
        }
    }

    private void showLastData(BloodPressure bloodPressure) {
        // Visibility is first set from the full list; for a concrete range, filterDataByRange then
        // sets it again from that range's readings.
        showEmptyView(allBloodPressureDatas);
        if (bloodPressure != null) {
            // Resets the statistics, goal and lastDatas for this page's range; for example, index
            // 0 gives range -1, lastDatas stays empty, and the activity's last reading is shown.
            filterDataByRange(getArguments().getInt("index") - 1, allBloodPressureDatas);
            Collections.sort(allBloodPressureDatas, new PressureComparator());
            if (lastDatas.isEmpty()) {
                setBloodPressureValue(bloodPressure);
            } else {
                Collections.sort(lastDatas, new PressureComparator());
                // Every entry in lastDatas has this range's day range, so the check holds whenever
                // the list is not empty.
                if (getArguments().getInt("index") - 1 == lastDatas.get(0).
                        getDayRangeByTime()) {
                    // After the ascending sort, the last element is the newest reading in the
                    // range.
                    setBloodPressureValue(lastDatas.get(lastDatas.size() - 1));
                }
            }
        }
    }

    private void setBloodPressureValue(BloodPressure bp) {
        // Concatenating with "" turns the int into text; passing a bare int to setText would be
        // read as a string resource id.
        tv_shousuoyavalue.setText("" + bp.getSbp());
        tv_shuzhangyavalue.setText("" + bp.getDbp());
        tv_xinlvvalue.setText("" + bp.getPulseRate());
        JudgeConditionProcessor.setBPImageView(bp, iv_des);
        tvLast.setText("最近一次(" + DateUtil.getFormatDate(bp.getMeasureDatetime(),
                "yyyy-MM-dd HH:mm") + ")");
    }

    /**
     * Widens the running extremes with one reading; correct only after filterDataByRange has reset
     * the fields.
     */
    private void getMaxORMin(BloodPressure bean) {
        max_dbp = bean.getDbp() > max_dbp ? bean.getDbp() : max_dbp;
        max_sbp = bean.getSbp() > max_sbp ? bean.getSbp() : max_sbp;
        max_pul = bean.getPulseRate() > max_pul ? bean.getPulseRate() : max_pul;
        min_dbp = bean.getDbp() < min_dbp ? bean.getDbp() : min_dbp;
        min_sbp = bean.getSbp() < min_sbp ? bean.getSbp() : min_sbp;
        min_pul = bean.getPulseRate() < min_pul ? bean.getPulseRate() : min_pul;
    }

    private void filterDataByRange(int range, List<BloodPressure> datas) {

        // The goal is looked up with the same range value, so -1 asks for the goal of the
        // whole-data view.
        goalBean = BPGoalDBManager.getInstance().queryByPeriod(range, mUserManager
                .getPersonId());
        Logger.e("goalBean is null?" + (goalBean == null) + " range " + range);

        lastDatas.clear();
        mDatas.clear();
        // The statistic fields accumulate across readings, so they must be cleared before each
        // pass or an earlier range's totals would leak in.
        aver_sbp = aver_pul = aver_dbp = lowTimes = highTimes = normalTimes = muchhighTimes =
                max_dbp = max_pul = max_sbp = 0;
        // 200 is the starting minimum, so readings at or above 200 never lower these values.
        min_dbp = min_sbp = min_pul = 200;
        // Range -1 takes every reading; any other value keeps only readings whose day range equals
        // it.
        if (range == -1) {
            //表示全部数据
            mDatas.addAll(datas);
            for (BloodPressure bean : datas) {
                aver_dbp += bean.getDbp();
                aver_sbp += bean.getSbp();
                aver_pul += bean.getPulseRate();
                getMaxORMin(bean);
                // A condition outside these four cases is added to the sums and extremes but to no
                // counter.
                int condition = JudgeConditionProcessor.judgeCondition(bean);
                switch (condition) {
                    case JudgeConditionProcessor.LOW:
                        lowTimes++;
                        break;
                    case JudgeConditionProcessor.NORMAL:
                        normalTimes++;
                        break;
                    case JudgeConditionProcessor.HIGH:
                        highTimes++;
                        break;
                    case JudgeConditionProcessor.SUPER_HIGH:
                        muchhighTimes++;
                        break;
                }
            }
            // Integer division truncates; for example, systolic readings of 120 and 125 sum to 245
            // and average to 122. The size check avoids dividing by zero on an empty range.
            if (mDatas.size() != 0) {
                aver_dbp /= mDatas.size();
                aver_sbp /= mDatas.size();
                aver_pul /= mDatas.size();
            }
        } else {
            for (BloodPressure bean : datas) {
                // The readings summarised here come from the list passed in, while lastDatas below
                // comes from the stored list.
                if (range == bean.getDayRangeByTime()){
                    mDatas.add(bean);
                    aver_dbp += bean.getDbp();
                    aver_sbp += bean.getSbp();
                    aver_pul += bean.getPulseRate();
                    getMaxORMin(bean);
                    int condition = JudgeConditionProcessor.judgeCondition(bean);
                    switch (condition) {
                        case JudgeConditionProcessor.LOW:
                            lowTimes++;
                            break;
                        case JudgeConditionProcessor.NORMAL:
                            normalTimes++;
                            break;
                        case JudgeConditionProcessor.HIGH:
                            highTimes++;
                            break;
                        case JudgeConditionProcessor.SUPER_HIGH:
                            muchhighTimes++;
                            break;
                    }
                }
            }
            if (mDatas.size() != 0) {
                aver_dbp /= mDatas.size();
                aver_sbp /= mDatas.size();
                aver_pul /= mDatas.size();
            }

            // lastDatas is drawn from the stored list loaded from the database, not from the list
            // passed in.
            for (BloodPressure lastBloodPressure : allBloodPressureDatas) {
                if (range == lastBloodPressure.getDayRangeByTime()) {
                    lastDatas.add(lastBloodPressure);
                }
            }
            // This overrides the visibility set by showLastData, based only on the readings in
            // this range.
            showEmptyView(lastDatas);
        }
    }

    /**
     * The position is stored as "index"; every range lookup subtracts one, so position 0 is the
     * all-data page.
     */
    public static Fragment getInstance(int pos) {
        Fragment mFragment = new BPFirstPageFragment2();
        Bundle mBundle = new Bundle();
        mBundle.putInt("index", pos);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void initViews() {
        // Inflated without a parent, so the layout's root layout parameters are not applied here.
        rootView = getActivity().getLayoutInflater().inflate(R.layout
                .fragment_bp_firstpage2, null);
        tv_shousuoyavalue = (TextView) findViewById(R.id.tv_shousuoyavalue);
        tv_shuzhangyavalue = (TextView) findViewById(R.id.tv_shuzhangyavalue);
        tvHint = (TextView) findViewById(R.id.tvHint);
        tv_xinlvvalue = (TextView) findViewById(R.id.tv_xinlvvalue);
        layout_data = (ViewGroup) findViewById(R.id.layout_data);
        layoutStepDown = (ViewGroup) findViewById(R.id.layout_fat);
        iv_des = (ImageView) findViewById(R.id.iv_des);
        myChart = (LineChart) findViewById(R.id.bloodPressureAnalysisMonitor);
        layEmpty = findViewById(R.id.layEmpty);
        layContent = findViewById(R.id.layContent);
        tvLast = (TextView) findViewById(R.id.tvLast);
        tvLastWeek = (TextView) findViewById(R.id.tvLastWeek);
        tvTotalHint = (TextView) findViewById(R.id.tvTotalHint);
        tvMaxValue = (TextView) findViewById(R.id.tvMaxValue);
        tvMinValue = (TextView) findViewById(R.id.tvMinValue);
        tvAverValue = (TextView) findViewById(R.id.tvAverValue);

        // All clicks go to onClick, which tells them apart by view id.
        layout_data.setOnClickListener(this);
        layoutStepDown.setOnClickListener(this);
        findViewById(R.id.layout_record).setOnClickListener(this);
        findViewById(R.id.btnMeasure1).setOnClickListener(this);

        // Today minus one week plus one day gives a seven-day span that includes today, shown as
        // month-day at both ends.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        Calendar cal = Calendar.getInstance();
        String nowDate = format.format(cal.getTime());
        cal.add(Calendar.WEEK_OF_YEAR, -1);
        cal.add(Calendar.DATE, 1);
        String lastSevenDayDate = format.format(cal.getTime());
        tvLastWeek.setText("最近一周(" + lastSevenDayDate + "~" + nowDate + ")");


        // Shown by the chart while no data has been set.
        myChart.setNoDataText("最近一周您没有血压数据");

    }

    private void showDatas(ArrayList<BloodPressure> datas) {
        // On null or empty input, the method returns early and leaves the previous text and chart
        // as they were.
        if (datas == null || datas.isEmpty()) {
            return;
        }
        ArrayList<BloodPressure> allData = datas;
        if (allData == null || allData.isEmpty()) {
            return;
        }
        Collections.sort(mDatas, new PressureComparator());
        // Refills mDatas and the statistics for this page's range before any text is built from
        // them.
        filterDataByRange(getArguments().getInt("index") - 1, allData);
        // 设置值以及说明
        StringBuffer buffer = new StringBuffer();
        // Only non-zero counts are listed, in the order normal, high, low, very high; "其中:" is
        // added only when readings exist.
        buffer.append("本周共进行" + mDatas.size() + "次血压测量\n");
        if (!mDatas.isEmpty()) {
            buffer.append("其中:");
        }
        if (normalTimes > 0) {
            buffer.append("正常" + normalTimes + "次 ");
        }
        if (highTimes > 0) {
            buffer.append("偏高" + highTimes + "次 ");
        }
        if (lowTimes > 0) {
            buffer.append("偏低" + lowTimes + "次 ");
        }
        if (muchhighTimes > 0) {
            buffer.append("过高" + muchhighTimes + "次 ");
        }
        tvTotalHint.setText(buffer.toString());

        // Each value shows systolic/diastolic mmHg with the pulse rate on a second line.
        tvMaxValue.setText(max_sbp + "/" + max_dbp + " mmHg" + "\n心率" + max_pul);
        tvMinValue.setText(min_sbp + "/" + min_dbp + " mmHg"+ "\n心率" + min_pul);
        tvAverValue.setText(aver_sbp + "/" + aver_dbp + " mmHg"+ "\n心率" + aver_pul);

        // Daily averaging replaces mDatas, so it must come after the summary, which reads the raw
        // reading count; the chart then draws the averages.
        caculateEachDayAverage();
        initChart();
    }

    /**
     * 计算出一个日期的平均值， 按天的平均值
     */
    private void caculateEachDayAverage() {
        // Readings are grouped by calendar day in the default time zone, using the yyyyMMdd text
        // as the key.
        HashMap<String, ArrayList<BloodPressure>> map = new HashMap<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");

        for (BloodPressure bean : mDatas) {
            String date = format.format(new Date(bean.getMeasureDatetime()));
            ArrayList<BloodPressure> array = map.get(date);
            if (array == null) {
                array = new ArrayList<>();
                map.put(date, array);
            }
            array.add(bean);
        }

        // Cleared only after grouping, because the map holds the raw readings that are averaged
        // below.
        mDatas.clear();

        for (String date : map.keySet()) {
            ArrayList<BloodPressure> array = map.get(date);

            int totalSBP = 0;
            int totalDBP = 0;
            int totalBPM = 0;

            for (BloodPressure bean : array) {
                totalBPM += bean.getPulseRate();
                totalSBP += bean.getSbp();
                totalDBP += bean.getDbp();
            }

            BloodPressure averBean = new BloodPressure();

            // Integer averages, for example diastolic 80, 85 and 83 give 248 / 3 = 82. Each
            // average takes the time of the first reading in its group.
            averBean.setDbp(totalDBP / array.size());
            averBean.setSbp(totalSBP / array.size());
            averBean.setPulseRate(totalBPM / array.size());
            averBean.setMeasureDatetime(array.get(0).getMeasureDatetime());

            mDatas.add(averBean);
        }

        // HashMap key order is undefined, so this sort restores the day order used by the chart
        // labels.
        Collections.sort(mDatas, new PressureComparator());
    }

    private void initChart() {
        // Row 0 holds systolic and row 1 diastolic values, one column per day in mDatas order.
        double[][] values = new double[2][mDatas.size()];
        String[] labels = new String[mDatas.size()];

        for (int i = 0; i < mDatas.size(); i++) {
            BloodPressure bean = mDatas.get(i);
            values[0][i] = bean.getSbp();
            values[1][i] = bean.getDbp();
            long measureDatetime = bean.getMeasureDatetime();
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            String sDate = sdf.format(new Date(measureDatetime));
            labels[i] = sDate;
        }


        setChart(myChart, values, labels);

    }

    private void setChart(LineChart myChart, double[][] values, String[] labels) {
        // X轴成分
        ArrayList<String> dataLabels = new ArrayList<String>();
        // Labels alternate with blanks: n days give 2n+1 slots with day i at slot 2i+1; for
        // example, 3 days give "", a, "", b, "", c, "".
        for (int i = 0; i < labels.length; i++) {
            dataLabels.add("");
            dataLabels.add(labels[i]);
        }
        dataLabels.add("");

        // Y轴成分
        ArrayList<ArrayList<Entry>> dataEntries = new ArrayList<ArrayList<Entry>>();
        for (int i = 0; i < values.length; i++) {
            ArrayList<Entry> entries = new ArrayList<Entry>();
            for (int j = 0; j < values[i].length; j++) {
                // The x index j*2+1 puts each point on its day's label slot, leaving blank slots
                // between points.
                entries.add(new Entry((float) values[i][j], j * 2
                        + 1));
            }
            dataEntries.add(entries);
        }

        // 数据列表
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(new LineDataSet(dataEntries.get(0), "收缩压"));
        dataSets.add(new LineDataSet(dataEntries.get(1), "舒张压"));

        // colors[0] and colors[1] style the systolic and diastolic lines, and the goal lines below
        // reuse them.
        int[] colors = new int[]{Color.parseColor("#FF9900"), Color.parseColor("#39B7CE"), Color.parseColor("#D4851F")};
        for (int i = 0; i < dataSets.size(); i++) {
            ((LineDataSet) dataSets.get(i)).setColor(colors[i]);
            ((LineDataSet) dataSets.get(i)).setDrawCircleHole(true);
            ((LineDataSet) dataSets.get(i)).setCircleColor(Color.WHITE);
            ((LineDataSet) dataSets.get(i)).setCircleSize(3.5f);
            dataSets.get(i).setDrawValues(true);
            dataSets.get(i).setValueTextSize(8);
            ((LineDataSet) dataSets.get(i)).setLineWidth(2f);
            dataSets.get(i).setValueTextColor(Color.BLACK);
        }

        // 整合
        LineData lineData = new LineData(dataLabels, dataSets);
        myChart.setData(lineData);
        // X坐标轴设置
        XAxis xAxis = myChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//x轴显示在底部
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(false);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setLabelsToSkip(0);
        xAxis.setTextSize(12f);

        // 右端Y轴设置
        myChart.getAxisRight().setEnabled(false);

        // 左y轴设置
        YAxis leftAxis = myChart.getAxisLeft();
        leftAxis.setStartAtZero(false);//最小刻度是否从0开始
        leftAxis.setDrawGridLines(true);//网状线是否显示
        // A fixed 30–210 range with seven forced labels gives ticks every 30 (30, 60, … 210).
        leftAxis.setAxisMinValue(30);
        leftAxis.setAxisMaxValue(210);
        leftAxis.setGridColor(Color.WHITE);

        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextSize(12f);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setLabelCount(7, true);
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());

        // Cleared first so repeated setChart calls do not stack goal lines from earlier ranges.
        leftAxis.removeAllLimitLines();
        if (goalBean != null) {
            // A target is drawn only when it is positive, so a goal with an unset value adds no
            // line.
            if (goalBean.desSBP > 0) {
                LimitLine llSBP = new LimitLine(goalBean.desSBP, "目标收缩压");
                llSBP.setLineColor(colors[0]);
                llSBP.setLineWidth(0.5f);
                llSBP.setTextColor(colors[0]);
                llSBP.setTextSize(8f);
                llSBP.enableDashedLine(1f, 1f, 1f);
                leftAxis.addLimitLine(llSBP);
            }
            if (goalBean.desDBP > 0) {
                LimitLine llDBP = new LimitLine(goalBean.desDBP, "目标舒张压");
                llDBP.setLineColor(colors[1]);
                llDBP.setLineWidth(0.5f);
                llDBP.setTextColor(colors[1]);
                llDBP.setTextSize(8f);
                llDBP.enableDashedLine(1f, 1f, 1f);
                leftAxis.addLimitLine(llDBP);
            }
        }


        myChart.setDescription("");

        myChart.setScaleEnabled(false);

        Legend mLegend = myChart.getLegend(); // 图例
        mLegend.setFormSize(12f);// 样式

        // Both axes animate linearly over 2000 ms.
        myChart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
        myChart.notifyDataSetChanged();//更新数据

        myChart.setDragEnabled(true);//设置是否可以拖拽
        myChart.setScaleXEnabled(true);//设置X轴缩放

        myChart.setGridBackgroundColor(Color.TRANSPARENT);//设置网状区域背景颜色

        Logger.e("values[0].length " + values[0].length);
        // This value is only logged; the scaling below uses the float form.
        int scaleX = (values[0].length <= 7 ? 1 : values[0].length / 7);
        Logger.e("scaleX " + scaleX);
        // 每屏最多显示7天
        myChart.setScaleMinima(values[0].length <= 7 ? 1 : values[0].length / 7f, 1);

        // Zooms to that scale with the centre far to the right, so the view opens on the latest
        // days; 7 or fewer days stay unzoomed.
        myChart.zoom(values[0].length <= 7 ? 1 : values[0].length / 7f, 1, 10000.0f, 0.0f);
    }


    @Override
    public void onClick(View v) {
        // Measuring needs no login check, while the data analysis and plan screens return early
        // when jumpLogin reports true.
        switch (v.getId()) {
            case R.id.layout_record:// 测量、立即测量
                Intent intent = new Intent(getActivity(), BPStep1Activity.class);
                startActivity(intent);
                break;
            case R.id.layout_data:// 本周测量结果详情
                if (((BloodPressureActivity) getActivity()).jumpLogin())
                    return;
                intent = new Intent(getActivity(), BPDataAnalysisActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_fat:// 血压达标方案
                if (((BloodPressureActivity) getActivity()).jumpLogin())
                    return;
                intent = new Intent(getActivity(), LowingLPSchemeActivity.class);
                startActivity(intent);
                break;
            case R.id.btnMeasure1:
                intent = new Intent(getActivity(), BPStep1Activity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Required by BaseFragment; this fragment does nothing here.
     */
    @Override
    public void initRQs() {

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {

        }

    }

}
