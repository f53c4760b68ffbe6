/*
 * Shows one page of blood sugar readings as a line chart, coloured by a fixed threshold.
 * newInstance stores the page number and page size as arguments, and onActivityCreated reads them
 * and posts a paged query through rqEachPage. For that to work, initRQs must already have created
 * the proxy. The response listener parses data.objectList into BloodSugar beans, appends them to
 * mDatas, sorts them and calls update. update turns mDatas into date labels and glucose values,
 * and setChart draws them with red or green points and three fixed reference lines.
 */
package com.hk1949.jkhypat.device.bloodsugar.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.device.bloodsugar.data.model.BloodSugar;
import com.hk1949.jkhypat.device.bloodsugar.ui.activity.BSDataChartsActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.JsonRequestProxy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖数据视图fragment，每个页面展示一页的血糖数据
 */
public class BSCurveEachPageFragment extends BaseFragment {
    /**
     * Sent to the server as pageNo; it is 0 when the argument is missing.
     */
    int pageNo;
    /**
     * Sent to the server as pageCount; it is 7 when the argument is missing.
     */
    int eachPageItemNum;
    LineChart myChart;
    private JsonRequestProxy rqEachPage;

    /**
     * Labels carry month and day only, e.g. 7 March becomes "03.07", so readings from different
     * years on the same day get identical labels.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
    /**
     * Readings from every handled response are appended here, and nothing in this class clears the
     * list, so update always draws everything received so far.
     */
    ArrayList<BloodSugar> mDatas = new ArrayList<>();


    @Override
    public void initViews() {
        setRootView(R.layout.activity_bsdata_line);
        myChart = (LineChart) findViewById(R.id.bloodSugerAnalysisCurve);
    }

    @Override
    public void initRQs() {
        // Only the token is part of the URL; the page parameters go in the POST body built by
        // rqEachPage().
        rqEachPage = new JsonRequestProxy(URL.queryBS(mUserManager.getToken()));
        rqEachPage.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {
            @Override
            public void onResult(String response) {
                // The dialog is hidden before parsing, so it disappears even when the response
                // fails to parse.
                hideProgressDialog();
                onResponse(response);
            }

            private void onResponse(String response) {
                // When getSuccess gives null, nothing is parsed and the chart keeps its previous
                // state.
                JSONObject jo = JsonUtil.getSuccess(getActivity(),response);
                if (jo != null) {
                    try {
                        // The reply must have the shape data.objectList; a missing key throws
                        // JSONException, which is caught below without redrawing.
                        JSONArray objectList = jo.getJSONObject("data").getJSONArray("objectList");
                        Gson gson = new Gson();
                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject bs = objectList.getJSONObject(i);
                            BloodSugar bean = gson.fromJson(bs.toString(),
                                    BloodSugar.class);
                            mDatas.add(bean);
                        }
                        // The sort must happen before update, because each reading's x position on
                        // the chart is its index in this list.
                        Collections.sort(mDatas, new BSDataChartsActivity.SugarComparator());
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
                // On error, only the dialog and a toast are handled; mDatas and the chart stay as
                // they were.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });
    }

    /**
     * 展示当前页的血糖数据
     */
    public void update() {
        // This is the same list object, not a copy, so the loop reads mDatas directly.
        ArrayList<BloodSugar> recentMonthData = mDatas;
        String[] labels = new String[recentMonthData.size()];
        double[] values = new double[recentMonthData.size()];
        for (int i = 0; i < recentMonthData.size(); i++) {
            // The measure time is passed to Date as epoch milliseconds; labels[i] and values[i]
            // describe the same reading at x index i.
            labels[i] = sdf.format(new Date(recentMonthData.get(i).getMeasureDatetime()));
            values[i] = recentMonthData.get(i).getBloodGlucose();
        }
        setChart(myChart, labels, values);

    }


    /**
     * Builds the body from the person id and the page fields read in onActivityCreated.
     */
    private void rqEachPage() throws JSONException {
        JSONObject params = new JSONObject();
        params.put("personIdNo", mUserManager.getPersonId());
        params.put("pageNo", pageNo);
        params.put("pageCount", eachPageItemNum);
        // Drops any earlier request still pending on this proxy before posting the new one.
        rqEachPage.cancel();
        rqEachPage.post(params);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // getArguments() is only non-null when the fragment was created through newInstance (or
        // otherwise given arguments); a bare constructor would fail here.
        pageNo = bundle.getInt("pageNo", 0);
        eachPageItemNum = bundle.getInt("eachPageItemNum", 7);

        try {
            rqEachPage();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws values against labels; both arrays must have the same length, since entry i is paired
     * with label i.
     */
    private void setChart(LineChart myChart, String[] labels, double[] values) {
        int[] colors = new int[]{
                Color.argb(230, 224, 70, 70),//0 异常红色的点
                Color.argb(230, 31, 220, 89),//1 绿色的点
                Color.argb(255, 100, 200, 210),//2 蓝色的值的线和填充
                Color.argb(205, 101, 101, 101),//3 坐标轴的线
                Color.argb(255, 170, 170, 170),//4 坐标轴的网格线
                Color.argb(255, 50, 50, 50), //5 文字
                Color.argb(230, 224, 70, 70),//6
                Color.argb(255, 40, 125, 226),//7 蓝色 空腹低血糖
                Color.argb(255, 253, 28, 29), //8 #fd1c1d 红色 空腹高血糖
                Color.argb(255, 253, 154, 82) //9 餐后高血糖
        };

        ArrayList<Entry> dataEntries = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            // In this chart API, Entry(value, xIndex) places reading i at x index i.
            dataEntries.add(new Entry((float) values[i], i));
        }
        int[] circleColors = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            // Only strictly greater counts as high: 6.1 gets a green point and 6.2 a red one,
            // matching the 6.1 limit line below.
            if (values[i] > 6.1) {
                circleColors[i] = colors[0];
            } else {
                circleColors[i] = colors[1];
            }
        }
        LineDataSet lineDataSet = new LineDataSet(dataEntries, "");
        lineDataSet.setColor(colors[2]);
        lineDataSet.setCircleColors(circleColors);
        lineDataSet.setDrawCircleHole(true);
        lineDataSet.setCircleSize(5);
        lineDataSet.setDrawValues(false);
        lineDataSet.setLineWidth(1);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillAlpha(180);
        lineDataSet.setFillColor(colors[2]);
        // The labels array supplies the x-axis text, indexed the same way as the entries.
        LineData lineData = new LineData(labels, lineDataSet);
        myChart.setData(lineData);

        /**
         * 设置X坐标轴
         */
        XAxis xAxis = myChart.getXAxis();
        xAxis.setDrawGridLines(true);
        xAxis.setGridLineWidth(0.2f);
        xAxis.setGridColor(colors[4]);
        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(colors[3]);
        xAxis.setAxisLineWidth(1);
        xAxis.setTextColor(colors[5]);
        xAxis.setTextSize(10);

        xAxis.setSpaceBetweenLabels(1);
        xAxis.setAvoidFirstLastClipping(true);
        // Zero skipped labels means every date is drawn under its point.
        xAxis.setLabelsToSkip(0);
        /**
         * 设置X坐标轴位置，现在位于底部
         */
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis yAxisRight = myChart.getAxisRight();
        yAxisRight.setEnabled(false);

        YAxis yAxisLeft = myChart.getAxisLeft();
        yAxisLeft.setGridColor(colors[4]);
        yAxisLeft.setGridLineWidth(0.2f);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setTextSize(16f);
        yAxisLeft.setTextColor(colors[3]);
        // The top of the axis is fixed at 20 regardless of the data.
        yAxisLeft.setAxisMaxValue(20);//血糖的最大值设置为20
        yAxisLeft.setValueFormatter(new MyYAxisValueFormatter());

        // The reference lines sit at 3.9, 6.1 and 7.8, each with its own colour taken from the
        // array above.
        LimitLine mLimitLine39 = new LimitLine(3.9f, "空腹低血糖");
        LimitLine mLimitLine61 = new LimitLine(6.1f, "空腹高血糖");
        LimitLine mLimitLine78 = new LimitLine(7.8f, "餐后高血糖");

        mLimitLine39.setLineColor(colors[7]);
        mLimitLine39.setLineWidth(0.5f);
        mLimitLine39.setTextColor(colors[7]);
        mLimitLine39.setTextSize(12f);

        mLimitLine61.setLineColor(colors[8]);
        mLimitLine61.setLineWidth(0.5f);
        mLimitLine61.setTextColor(colors[8]);
        mLimitLine61.setTextSize(12f);

        mLimitLine78.setLineColor(colors[9]);
        mLimitLine78.setLineWidth(0.5f);
        mLimitLine78.setTextColor(colors[9]);
        mLimitLine78.setTextSize(12f);

        yAxisLeft.addLimitLine(mLimitLine78);
        yAxisLeft.addLimitLine(mLimitLine61);
        yAxisLeft.addLimitLine(mLimitLine39);

        myChart.setDescription("");
        myChart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        myChart.getLegend().setEnabled(false);

        myChart.setScaleEnabled(false);//禁止缩放

        // Both axes animate linearly over 2000 ms each, and notifyDataSetChanged applies the new
        // data set.
        myChart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
        myChart.notifyDataSetChanged();
    }

    /**
     * The "#.#" pattern keeps at most one decimal and drops a trailing zero, so 5.0 prints as "5"
     * and 7.84 as "7.8".
     */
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
     * The fragment must be created here, so that onActivityCreated finds both arguments in the
     * bundle.
     */
    public static Fragment newInstance(int pageNo, int eachPageItemNum) {
        Fragment fragment = new BSCurveEachPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageNo", pageNo);
        bundle.putInt("eachPageItemNum", eachPageItemNum);
        fragment.setArguments(bundle);
        return fragment;
    }
}
