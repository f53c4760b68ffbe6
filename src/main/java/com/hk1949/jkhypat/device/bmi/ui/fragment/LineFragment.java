/*
 * Draws a line chart of one body-composition metric per day, picked from a horizontal strip of
 * seven metric icons. onActivityCreated loads every record for the current person from the
 * database, fills the icon list, copies the records into mDatas and collapses them into one
 * averaged record per calendar day sorted by time, then draws weight. Tapping an icon marks it
 * selected and redraws. updateChart picks each day's value for the chosen metric and an MM.dd
 * label, and setChart builds the chart data, the y-axis range, an optional goal-weight line and
 * horizontal zoom.
 */
package com.hk1949.jkhypat.device.bmi.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.adapter.HorizontalListViewAdapter;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.BodyFatTypeBean;
import com.hk1949.jkhypat.common.MyYAxisValueFormatter;
import com.hk1949.jkhypat.device.bmi.business.process.WeightGoal;
import com.hk1949.jkhypat.device.bmi.data.db.BmiDBManager;
import com.hk1949.jkhypat.device.bmi.data.model.BMI;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.jkhypat.widget.HorizontalListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

@SuppressLint("SimpleDateFormat")
public class LineFragment extends BaseFragment implements View.OnClickListener {

    LineChart lineChart;

    /**
     * One entry per metric icon; an entry's index is the position passed to updateChart, so its
     * order must match the switch there.
     */
    ArrayList<BodyFatTypeBean> types = new ArrayList<BodyFatTypeBean>();

    HorizontalListView horizon_listview;
    HorizontalListViewAdapter mHorizontalAdapter;

    /**
     * Per-day averaged records that the chart draws, rebuilt by filterData.
     */
    ArrayList<BMI> mDatas = new ArrayList<>();
    /**
     * Raw records for the current person as returned by the database query.
     */
    ArrayList<BMI> beans;

    @SuppressLint("SimpleDateFormat")
    SimpleDateFormat sdfData = new SimpleDateFormat("yyyy-MM-dd");

    BmiDBManager mBodyFatDBManager;
    /**
     * Formats each day's timestamp into the month.day x-axis label.
     */
    SimpleDateFormat sdf2 = new SimpleDateFormat("MM.dd");

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBodyFatDBManager = BmiDBManager.getInstance(getActivity());
        // Loads the person's records once; the chart is never reloaded from the database
        // afterwards.
        beans = mBodyFatDBManager.queryAll(mUserManager.getPersonId());

        //默认刷新体重数据
        initListview();
        initTypeData();
        filterData(beans);
        // Position 0 is weight, which matches the setSelectIndex(0) in initViews so the
        // highlighted icon and the drawn metric agree.
        updateChart(0);
    }

    @Override
    public void initViews() {
        setRootView(inflate(R.layout.fragment_line));
        lineChart = (LineChart) findViewById(R.id.linechart);
        horizon_listview = (HorizontalListView) findViewById(R.id.horizon_listview);
        // The adapter receives the types list while it is still empty; initTypeData fills that
        // list later in onActivityCreated.
        mHorizontalAdapter = new HorizontalListViewAdapter(getActivity(), types);
        mHorizontalAdapter.setSelectIndex(0);
    }

    @Override
    public void initRQs() {

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Builds seven beans from three parallel arrays, which must keep the same length and order
     * because index i becomes the list position that updateChart maps to a metric.
     */
    private void initTypeData() {
        types.clear();
        int[] drawables = new int[]{R.drawable.tizhong,
                R.drawable.rentizhifang, R.drawable.shuifen,
                R.drawable.rentijirou, R.drawable.jichudaixie,
                R.drawable.guge, R.drawable.bmi};
        int[] selectDrawables = new int[]{R.drawable.tizhong2,
                R.drawable.rentizhifang2, R.drawable.shuifen2,
                R.drawable.rentijirou2, R.drawable.jichudaixie2,
                R.drawable.guge2, R.drawable.bmi2};
        String[] names = new String[]{"体重", "人体脂肪", "人体水分", "人体肌肉",
                "基础代谢", "人体骨骼", "BMI"};
        for (int i = 0; i < drawables.length; i++) {
            BodyFatTypeBean bean = new BodyFatTypeBean();
            bean.drawableResId = drawables[i];
            bean.selectDrawableResId = selectDrawables[i];
            bean.ivName = names[i];
            types.add(bean);
        }
    }

    private void initListview() {
        horizon_listview.setAdapter(mHorizontalAdapter);
        horizon_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Updates the highlight, redraws for the tapped metric, then refreshes the strip
                // so the selected icon image changes.
                mHorizontalAdapter.setSelectIndex(position);
                updateChart(position);
                mHorizontalAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Copies every record unchanged, then averages per day; clearing first stops a repeat call
     * from adding records twice.
     */
    private void filterData(ArrayList<BMI> datas) {
        mDatas.clear();
        Iterator<BMI> it = datas.iterator();
        while (it.hasNext()) {
            BMI bean = it.next();
            mDatas.add(bean);
        }
        caculateEachDayAverage();
    }

    // Replaces mDatas with one averaged record per calendar day, sorted by time
    private void caculateEachDayAverage() {
        HashMap<String, ArrayList<BMI>> map = new HashMap<>();
        // Grouping key is the local calendar day, so records taken at 08:00 and 20:00 on the same
        // date fall into one group.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        for (BMI bean : mDatas) {
            String date = format.format(new Date(bean.getMeasureDatetime()));
            ArrayList<BMI> array = map.get(date);
            if (array == null) {
                array = new ArrayList<>();
                map.put(date, array);
            }
            array.add(bean);
        }

        // Safe to clear here because the map still holds every record, grouped by day.
        mDatas.clear();

        // HashMap iteration order is arbitrary, which is why the result is sorted at the end.
        for (String date : map.keySet()) {
            ArrayList<BMI> array = map.get(date);
            double totalWeight = 0;
            double totalBMI = 0;
            double totalFat = 0;
            double totalWater = 0;
            double totalMuscle = 0;
            double totalBasic = 0;
            double totalgu = 0;

            for (BMI bean : array) {
                totalWeight += bean.getWeight();
                totalFat += bean.getFatPrecentage();
                totalWater += bean.getMoisturePrecentage();
                totalMuscle += bean.getMuscleWeight();
                totalBasic += bean.getBasicMetabolism();
                totalgu += bean.getSkeletonWeight();
                totalBMI += bean.getBmi();
            }

            // Each metric becomes the plain mean of the day's records; for example weights 70 and
            // 72 give 71. A group is never empty because it is created only when a record is
            // added.
            BMI averBean = new BMI();
            averBean.setWeight(totalWeight / array.size());
            averBean.setFatPrecentage(totalFat / array.size());
            averBean.setBasicMetabolism(totalBasic / array.size());
            averBean.setBmi(totalBMI / array.size());
            averBean.setMoisturePrecentage(totalWater / array.size());
            averBean.setMuscleWeight(totalMuscle / array.size());
            averBean.setSkeletonWeight(totalgu / array.size());
            // The averaged record takes the timestamp of the first record added to the group,
            // which still falls on that day and so sorts correctly.
            averBean.setMeasureDatetime(array.get(0).getMeasureDatetime());
            mDatas.add(averBean);
        }
        Collections.sort(mDatas, new BodyFatComparator());
    }

    /**
     * Orders records by measure timestamp, earliest first, comparing the long values directly
     * instead of subtracting them into an int.
     */
    public class BodyFatComparator implements Comparator<BMI> {
        @Override
        public int compare(BMI lhs, BMI rhs) {
            return lhs.getMeasureDatetime() > rhs.getMeasureDatetime() ? 1
                    : (lhs.getMeasureDatetime() < rhs.getMeasureDatetime() ? -1 : 0);
        }
    }

    private void updateChart(int position) {
        lineChart.setNoDataText("");
        lineChart.setDragEnabled(true);// 是否可以拖拽
        lineChart.setScaleEnabled(true);// 是否可以缩放
        // values and labels are parallel arrays with one slot per averaged day.
        double[] values = new double[mDatas.size()];
        //标签
        String labels[] = new String[mDatas.size()];
        HashMap<Integer, Integer> ageMap = new HashMap<>();
        for (int i = 0; i < mDatas.size(); i++) {
            double value = 0;
            BMI bean = mDatas.get(i);
            // A position outside 0–6 leaves the value at 0.
            switch (position) {
                case 0:
                    value = bean.getWeight();
                    break;
                case 1:
                    value = bean.getFatPrecentage();
                    break;
                case 2:
                    value = bean.getMoisturePrecentage();
                    break;
                case 3:
                    value = bean.getMuscleWeight();
                    break;
                case 4:
                    value = bean.getBasicMetabolism();
                    break;
                case 5:
                    value = bean.getSkeletonWeight();
                    break;
                case 6:
                    value = bean.getBmi();
                    break;
            }
            values[i] = value;
            long time = bean.getMeasureDatetime();
            String label = sdf2.format(new Date(time));
            labels[i] = label;
        }
        setChart(lineChart, values, labels, position);
    }

    private void setChart(LineChart mLineChart, double[] lineData, String[] labels, int pos) {
        int[] colors = {Color.argb(255, 11, 209, 80), Color.argb(255, 249, 153, 38),
                Color.argb(255, 75, 189, 210), Color.argb(205, 30, 250, 30),
                Color.argb(205, 250, 30, 30),
                Color.argb(255, 30, 30, 30), Color.argb(255, 244, 170, 103),
                Color.argb(255, 180, 180, 180)};
        ArrayList<String> labelsArr = new ArrayList<String>();
        // Every date label is preceded by an empty slot; entries sit at the odd x indexes
        for (int i = 0; i < labels.length; i++) {
            labelsArr.add("");
            labelsArr.add(labels[i]);

        }
        labelsArr.add("");
        ArrayList<Entry> yValues = new ArrayList<>();
        for (int i = 0; i < lineData.length; i++) {
            // With three days the labels become "", d1, "", d2, "", d3, "" and the entries sit at
            // x 1, 3 and 5, so each point lines up with its date and has blank space at both ends.
            yValues.add(new Entry((float) lineData[i], i * 2 + 1));
        }
        LineDataSet lineDataSet = new LineDataSet(yValues, "");
        lineDataSet.setDrawCircleHole(false);
        lineDataSet.setCircleSize(0f);
        lineDataSet.setDrawValues(true);
        lineDataSet.setLineWidth(3f);
        lineDataSet.setValueTextSize(12f);
        // This tag label is replaced by the metric name in the switch below for positions 0–7.
        lineDataSet.setLabel(getTag());
        ArrayList<LineDataSet> dataSets = new ArrayList<>();
        dataSets.add(lineDataSet);
        LineData lineData_ = new LineData(labelsArr, lineDataSet);
        mLineChart.setData(lineData_);


        XAxis xAxis = mLineChart.getXAxis();
        // 设置X轴的位置在最下方
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(Color.WHITE);
//        设置X轴最左、最右不裁剪（令最左、最右点全部显示）
        xAxis.setAvoidFirstLastClipping(true);

        xAxis.setLabelsToSkip(0);
        xAxis.setTextSize(10f);//设置X轴标签字体大小
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setGridColor(Color.WHITE);

        YAxis rightAxis = mLineChart.getAxisRight();
        //不显示右边Y轴线
        rightAxis.setEnabled(false);
        YAxis leftAxis = mLineChart.getAxisLeft();

        // Clears limit lines from earlier redraws so the goal line shown for weight does not
        // remain on other metrics.
        leftAxis.removeAllLimitLines();

        // 目标体重参考线
        float desWeight = WeightGoal.getGoal();
        // Drawn only for weight and only when a positive goal is stored.
        if (pos == 0 && desWeight > 0) {
            Logger.e("pos = " + pos);
            LimitLine llSBP = new LimitLine(desWeight, "目标体重" + desWeight);
            llSBP.setLineColor(Color.parseColor("#37AD81"));
            llSBP.setLineWidth(1f);
            llSBP.setTextColor(Color.parseColor("#37AD81"));
            llSBP.setTextSize(12f);
            llSBP.enableDashedLine(1f, 1f, 1f);
            leftAxis.addLimitLine(llSBP);
        }

        leftAxis.setStartAtZero(false);
        leftAxis.setDrawGridLines(true);

        switch (pos) {
            case 0:
                lineDataSet.setLabel("体重");
                // Each metric gets a fixed y range so points keep the same scale however few days
                // there are.
                leftAxis.setAxisMinValue(0f);
                leftAxis.setAxisMaxValue(150f);
                break;
            case 1:
                lineDataSet.setLabel("人体脂肪");
                leftAxis.setAxisMinValue(0f);
                leftAxis.setAxisMaxValue(100f);
                break;
            case 2:
                lineDataSet.setLabel("人体水分");
                leftAxis.setAxisMinValue(0f);
                leftAxis.setAxisMaxValue(100f);
                break;
            case 3:
                lineDataSet.setLabel("人体肌肉");
                leftAxis.setAxisMinValue(0f);
                leftAxis.setAxisMaxValue(100f);
                break;
            case 4:
                lineDataSet.setLabel("基础代谢");
                if (lineData != null && lineData.length > 0) {
                    // The range is built around the first day's value only, rounded down to a
                    // multiple of 300 by integer division; for example 1450 gives 1200, so the
                    // axis runs from 300 to 1800.
                    final int valueInt = (int) lineData[0];
                    leftAxis.setAxisMinValue(valueInt / 300 * 300 - 900);
                    leftAxis.setAxisMaxValue(valueInt / 300 * 300 + 600);
                } else {
                    leftAxis.setAxisMinValue(0f);
                    leftAxis.setAxisMaxValue(1500f);
                }
                break;
            case 5:
                lineDataSet.setLabel("人体骨骼");
                leftAxis.setAxisMinValue(0f);
                leftAxis.setAxisMaxValue(100f);
                break;
            case 6:
                lineDataSet.setLabel("BMI");
                leftAxis.setAxisMinValue(0f);
                leftAxis.setAxisMaxValue(60f);
                break;
            case 7:
                lineDataSet.setLabel("体内年龄");
                leftAxis.setAxisMinValue(0f);
                leftAxis.setAxisMaxValue(100f);
                break;
        }

        leftAxis.setTextSize(12f);
        leftAxis.setTextColor(Color.WHITE);
        // Forces exactly six evenly spaced labels from the axis minimum to its maximum.
        leftAxis.setLabelCount(6, true);
        leftAxis.setGridColor(Color.WHITE);

        leftAxis.setValueFormatter(new MyYAxisValueFormatter());

        // 超过7个数据点时按比例放大，可左右拖动查看
        mLineChart.setScaleMinima(lineData.length <= 7 ? 1f : lineData.length / 7f, 1f);
        mLineChart.setGridBackgroundColor(0);
        mLineChart.setDescription("");
        // Turns off pinch zoom; the minimum scale set above still applies and dragging stays
        // enabled from updateChart.
        mLineChart.setScaleEnabled(false);

        mLineChart.getLegend().setFormSize(12f);
        mLineChart.animateXY(2000, 2000);
        // Makes the chart recompute its layout from the new data set and axis settings before
        // drawing.
        mLineChart.notifyDataSetChanged();

    }

}
