/*
 * Draws the user's locally stored blood sugar readings as one draggable line chart with a target
 * line. When the activity is created, rqbs replaces mDatas with the person's rows from
 * BSDBManager, sorts them by measure time with SugarComparator and calls update. update converts
 * the rows to "MM-dd" labels and glucose values for setChart. setChart styles the chart, adds a
 * dashed goal line from BSGoal, and sets the zoom so that about seven points fill the width.
 * initRQs prepares rqBS, whose listener appends server rows to the same mDatas and redraws.
 * MyViewPagerAdapter maps pager positions to BSCurveEachPageFragment pages in reverse order.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.device.LineChartCongfig;
import com.hk1949.jkhypat.device.bloodsugar.data.db.BSDBManager;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BSGoal;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖数据曲线页面
 */

public class BSCurveFragment2 extends BaseFragment {


    /**
     * rqbs replaces this list's contents, while the rqBS listener appends to it.
     */
    ArrayList<BloodSugar> mDatas = new ArrayList<BloodSugar>();
    private LineChart myChart;
    SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");

    /**
     * This is the page size handed to each BSCurveEachPageFragment created by the adapter.
     */
    private static final int EACH_PAGE_ITEM_NUM = 7;

    private JsonRequestProxy rqBS;
    private JsonRequestProxy rqTotalCount;
    ViewPager mViewPager;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // rqbs reads the local database synchronously; no network request is made on this
            // path.
            rqbs();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void rqbs() throws JSONException {
        // The list is cleared before filling, so calling rqbs again does not duplicate rows.
        mDatas.clear();
        mDatas.addAll(BSDBManager.getInstance(getActivity()).queryAll(
                mUserManager.getPersonId()));
        Logger.e("all data size " + mDatas.size());
        // The sort runs before update, because x positions follow list order; after sorting, the
        // oldest reading is at index 0.
        Collections.sort(mDatas, new SugarComparator());
        update();
    }

    /**
     * Orders readings by ascending measure time using explicit comparisons; equal times return 0,
     * and Collections.sort keeps such rows in their original order.
     */
    private class SugarComparator implements Comparator<BloodSugar> {

        @Override
        public int compare(BloodSugar lhs, BloodSugar rhs) {
            if (lhs.getMeasureDatetime() < rhs.getMeasureDatetime()) {
                return -1;
            } else if (lhs.getMeasureDatetime() > rhs.getMeasureDatetime()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    @Override
    public void initViews() {
        setRootView(R.layout.fragment_bs_curve);
        myChart = (LineChart) findViewById(R.id.bsAnalysisCurve);
    }


    public void update() {
        ArrayList<BloodSugar> recentMonthData = mDatas;
        String[] labels = new String[recentMonthData.size()];
        double[] values = new double[recentMonthData.size()];
        for (int i = 0; i < recentMonthData.size(); i++) {
            labels[i] = sdf.format(new Date(recentMonthData.get(i).getMeasureDatetime()));
            values[i] = recentMonthData.get(i).getBloodGlucose();
        }
        // Same index pairing as in the other page fragment: labels[i] and values[i] belong to
        // reading i.
        setChart(myChart, labels, values);
    }

    /**
     * @param myChart
     * @param labels  血糖记录的测量时间转换来的 月-日
     * @param values  血糖记录的各自对应的值
     */
    private void setChart(LineChart myChart, String[] labels, double[] values) {
        ArrayList<Entry> dataEntries = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            dataEntries.add(new Entry((float) values[i], i));
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(new LineDataSet(dataEntries, "血糖(mmol/L)"));
        // This one orange colour is shared by the line, its points and the target line below.
        int color = Color.parseColor("#ff9900");
        LineDataSet myLineDataSet = (LineDataSet) dataSets.get(0);
        myLineDataSet.setValueTextColor(color);
        myLineDataSet.setColor(color);
        myLineDataSet.setCircleColor(color);
        myLineDataSet.setDrawCircleHole(true);
        myLineDataSet.setCircleSize(2);
        myLineDataSet.setDrawValues(true);//显示 值
        myLineDataSet.setLineWidth(2);
        // This call overrides the orange value colour set above, so the value texts are drawn
        // white.
        myLineDataSet.setValueTextColor(Color.WHITE);
        myLineDataSet.setValueTextSize(12);

        LineData lineData = new LineData(labels, myLineDataSet);
        myChart.setData(lineData);

        /**
         * 设置X坐标轴
         */
        XAxis xAxis = myChart.getXAxis();
        xAxis.setDrawGridLines(true);//显示竖线
        xAxis.setGridLineWidth(0.8f);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setAxisLineWidth(1);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setTextSize(10);

        xAxis.setSpaceBetweenLabels(1);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setLabelsToSkip(0);
        xAxis.setDrawAxisLine(true);//显示轴线
        /**
         * 设置X坐标轴位置，现在位于底部
         */
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis yAxisRight = myChart.getAxisRight();
        yAxisRight.setEnabled(false);

        YAxis yAxisLeft = myChart.getAxisLeft();
        // The goal comes from BSGoal; the label appends its float text, so a goal of 7.0 reads
        // "目标血糖7.0".
        float targetF = BSGoal.getGoal(-1);
        LimitLine llSBP = new LimitLine(targetF, "目标血糖" + String.valueOf(targetF));
        llSBP.setLineColor(color);
        llSBP.setLineWidth(1f);
        llSBP.setTextColor(color);
        llSBP.setTextSize(12f);
        // Equal dash and gap lengths render the goal line dotted, separating it from the solid
        // data line.
        llSBP.enableDashedLine(1f, 1f, 1f);
        yAxisLeft.addLimitLine(llSBP);
        yAxisLeft.setGridColor(Color.WHITE);
        yAxisLeft.setGridLineWidth(0.8f);
        yAxisLeft.setAxisLineColor(Color.WHITE);
        yAxisLeft.setDrawAxisLine(true);//显示轴线
        yAxisLeft.setDrawGridLines(true);//显示网格线
        yAxisLeft.setTextSize(16f);
        yAxisLeft.setTextColor(Color.WHITE);
        yAxisLeft.setAxisMaxValue(20);//最大值为20
        yAxisLeft.setAxisMinValue(0);//最小值为0
        // With the axis forced to 0–20 and exactly 6 labels, the ticks fall at 0, 4, 8, 12, 16 and
        // 20.
        yAxisLeft.setLabelCount(6, true);//固定显示6个标签
        yAxisLeft.setValueFormatter(new MyYAxisValueFormatter());

        myChart.setDragEnabled(true);// 设置是否可以拖拽

        myChart.setScaleXEnabled(true); //设置X轴缩放
        myChart.getLegend().setFormSize(12.0f);
        myChart.setDescription("");//默认右下角有个描述

        myChart.setGridBackgroundColor(Color.TRANSPARENT);

        myChart.animateXY(2000, 2000, Easing.EasingOption.Linear,
                Easing.EasingOption.Linear);
        myChart.notifyDataSetChanged();

        //设定放大的范围随着条数增加增大
        myChart.setScaleMinima(
                values.length <= 7 ? 1f : values.length / 7f, 1f
        );

        //设置缩放的比例
        myChart.zoom(
                values.length <= 7 ? 1f : values.length / 7f, 1f,
                values.length * myChart.getWidth(), 0f);

        // The shared configuration is applied last, so anything it sets replaces the settings
        // above.
        LineChartCongfig.commonConfig(myChart);
    }


    @Override
    public void initRQs() {

        // The listener below adds server rows on top of the database rows already in mDatas,
        // without clearing them first.
        rqBS = new JsonRequestProxy(URL.queryBS(mUserManager.getToken()));
        rqBS.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                hideProgressDialog();
                onResponse(response);
            }

            private void onResponse(String response) {
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        JSONArray objectList = jo.getJSONObject("data").getJSONArray("objectList");
                        Gson gson = new Gson();
                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject bs = objectList.getJSONObject(i);
                            BloodSugar bean = gson.fromJson(bs.toString(),
                                    BloodSugar.class);
                            mDatas.add(bean);
                        }
                        // The list is re-sorted after appending, so server and local rows are
                        // interleaved by time before redrawing.
                        Collections.sort(mDatas, new SugarComparator());
                        update();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            @Override
            public void onResponseError(String erroMessage) {
                // On error, only the dialog and a toast are handled; the chart keeps the database
                // data.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });
    }


    public class MyYAxisValueFormatter implements YAxisValueFormatter {

        private DecimalFormat mFormat;

        public MyYAxisValueFormatter() {
            mFormat = new DecimalFormat("#.#");
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {
            return mFormat.format(value);
        }
    }


    /**
     * The state adapter keeps only saved state for pages that are off screen and rebuilds each
     * page through getItem.
     */
    private class MyViewPagerAdapter extends FragmentStatePagerAdapter {

        int totalPageNum;

        public MyViewPagerAdapter(FragmentManager fm, int totalPageNum) {
            super(fm);
            this.totalPageNum = totalPageNum;
            Logger.e("总页数 " + getCount());
        }

        @Override
        public Fragment getItem(int pos) {
            // Positions are reversed: with 5 pages, position 0 requests page 5 and position 4
            // requests page 1.
            int pageCount = getCount() - pos;
            Logger.e("getItem " + pos + " pageCount " + pageCount);
            return BSCurveEachPageFragment.newInstance(pageCount, EACH_PAGE_ITEM_NUM);
        }

        @Override
        public int getCount() {
            return totalPageNum;
        }
    }
}
