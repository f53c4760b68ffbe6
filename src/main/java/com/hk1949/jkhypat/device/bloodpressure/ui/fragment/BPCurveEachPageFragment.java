/*
 * Shows one page of the current user's blood-pressure records as a line chart of systolic,
 * diastolic and pulse values. newInstance stores the page number and page size as arguments.
 * onActivityCreated reads them and posts the query through rq_bp, whose listener parses the
 * returned objectList into mDatas, sorts it with BloodPressureActivity.PressureComparator and
 * calls update. update turns mDatas into three value rows plus date labels, and setChart builds
 * and styles the chart. rq_bp and myChart are only assigned in initRQs and initViews, so those
 * must have run before onActivityCreated sends the request.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;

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
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.JsonRequestProxy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BPCurveEachPageFragment extends BaseFragment {

    private LineChart myChart;
    private JsonRequestProxy rq_bp;
    /**
     * Holds the records of the page last received; each successful response replaces them, and
     * update reads them.
     */
    ArrayList<BloodPressure> mDatas = new ArrayList<>();
    int pageNo ;
    int eachPageItemNum ;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = getArguments();
        // Missing keys fall back to page 0 and seven records per page.
        pageNo = b.getInt("pageNo", 0);
        eachPageItemNum = b.getInt("eachPageItemNum", 7);
        try {
            rqBloodPressure();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Sends the person id with the page number and size; rq_bp must already exist from initRQs,
     * and it is cancelled before the new body is posted.
     */
    private void rqBloodPressure() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("personIdNo", mUserManager.getPersonId());
        jo.put("pageNo", pageNo);
        jo.put("pageCount", eachPageItemNum);
        rq_bp.cancel();
        rq_bp.post(jo);
    }

    /**
     * The page number and size travel in the argument Bundle, so they are still there when the
     * system recreates the fragment.
     */
    public static BPCurveEachPageFragment newInstance(int pageNo, int eachPageItemNum) {
        BPCurveEachPageFragment fragment = new BPCurveEachPageFragment();
        Bundle args = new Bundle();
        args.putInt("pageNo", pageNo);
        args.putInt("eachPageItemNum", eachPageItemNum);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("SimpleDateFormat")
    public void update() {
        // Row 0 holds systolic, row 1 diastolic and row 2 pulse, each indexed by record position
        // j, which is also the index of its date label; an empty list gives zero-length rows and
        // an empty chart.
        ArrayList<BloodPressure> bloodPreLists = mDatas;
        double[][] values = new double[3][bloodPreLists.size()];
        String labels[] = new String[bloodPreLists.size()];
        for (int j = 0; j < bloodPreLists.size(); j++) {
            BloodPressure bean = bloodPreLists.get(j);
            values[0][j] = bean.getSbp();
            values[1][j] = bean.getDbp();
            values[2][j] = bean.getPulseRate();
            long date = bean.getMeasureDatetime();
            // The label keeps only month and day, so a reading on March 5 is labelled 03-05, and
            // readings from different years on the same day get the same label.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd");
            String sDate = simpleDateFormat.format(new Date(date));
            labels[j] = sDate;
            Logger.e("label " + j + " = " + sDate);
        }
        setChart(myChart, values, labels);
    }

    private void setChart(LineChart lineChart, double[][] values, String[] labels) {
        // Indexes 0 to 2 colour the three series, 3 and 4 the axis and grid, 5 the limit lines,
        // and 6 the points that exceed a limit.
        int[] colors = {
                Color.argb(255, 61, 180, 195), Color.argb(255, 239, 192, 58), Color.argb(255, 151, 107, 177),
                Color.argb(255, 101, 101, 101), Color.argb(255, 170, 170, 170), Color.argb(255, 244, 55, 43),
                Color.argb(230, 244, 70, 70), Color.argb(0, 255, 255, 255)
        };


        ArrayList<ArrayList<Entry>> dataEntries = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            ArrayList<Entry> entries = new ArrayList<>();
            for (int j = 0; j < values[i].length; j++) {
                // The x position is the record index j, which LineData pairs with labels[j].
                entries.add(new Entry((float) values[i][j], j));
            }
            dataEntries.add(entries);
        }

        ArrayList<ArrayList<Integer>> circleColors = new ArrayList<>();

        for (int i = 0; i < values.length; i++) {
            ArrayList<Integer> circleColorsSub = new ArrayList<>();
            for (int j = 0; j < values[i].length; j++) {
                // Because && binds tighter than ||, only a systolic value above 140 or a diastolic
                // value above 90 gets the alert colour, and pulse never does; a systolic 150 is
                // marked, while exactly 140 keeps the series colour.
                if (i == 0 && values[i][j] > 140 || i == 1 && values[i][j] > 90) {
                    circleColorsSub.add(colors[6]);
                } else {
                    circleColorsSub.add(colors[i]);
                }

            }
            circleColors.add(circleColorsSub);
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();

        // These sets must stay in the same order as the rows of values, because line and circle
        // colours are picked by the same index.
        ILineDataSet d1 = new LineDataSet(dataEntries.get(0), "收缩压");
        ILineDataSet d2 = new LineDataSet(dataEntries.get(1), "舒张压");
        ILineDataSet d3 = new LineDataSet(dataEntries.get(2), "心率");

        dataSets.add(d1);
        dataSets.add(d2);
        dataSets.add(d3);

        for (int i = 0; i < dataSets.size(); i++) {
            ((LineDataSet) dataSets.get(i)).setColor(colors[i]);
            ((LineDataSet) dataSets.get(i)).setDrawCircleHole(true);
            ((LineDataSet) dataSets.get(i)).setCircleColors(circleColors.get(i));
            ((LineDataSet) dataSets.get(i)).setCircleSize(5);
            // Point values are not printed; each series instead gets a filled area in its own
            // colour at alpha 51 of 255, about 20 percent opacity.
            dataSets.get(i).setDrawValues(false);
            dataSets.get(i).setDrawFilled(true);
            ((LineDataSet) dataSets.get(i)).setFillColor(colors[i]);
            ((LineDataSet) dataSets.get(i)).setFillAlpha(51);
            ((LineDataSet) dataSets.get(i)).setLineWidth(1f);
        }

        LineData data = new LineData(labels, dataSets);

        lineChart.setData(data);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setDrawGridLines(true);
        xAxis.setGridLineWidth(0.2f);
        xAxis.setGridColor(colors[4]);
        xAxis.setDrawAxisLine(true);

        xAxis.setAxisLineColor(colors[3]);
        xAxis.setAxisLineWidth(1f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(10f);
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setLabelsToSkip(0);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis yAxisRight = lineChart.getAxisRight();
        yAxisRight.setEnabled(false);

        YAxis yAxisLeft = lineChart.getAxisLeft();

        yAxisLeft.setDrawGridLines(true);
        yAxisLeft.setGridColor(colors[3]);
        yAxisLeft.setGridLineWidth(0.5f);
        // The axis tops out at 220 so high systolic readings stay inside the chart; the minimum is
        // left to the chart.
        yAxisLeft.setAxisMaxValue(220);
        yAxisLeft.setDrawAxisLine(false);
        yAxisLeft.setTextSize(14f);
        yAxisLeft.setTextColor(colors[4]);
        // Asks for about eleven labels without forcing the count, so the chart may choose its own
        // step.
        yAxisLeft.setLabelCount(11, false);
        yAxisLeft.setValueFormatter(new MyYAxisValueFormatter());

        // These limit lines sit at the same 90 and 140 values that colour circles above.
        LimitLine targetLine90 = new LimitLine(90f, "舒张压");
        LimitLine targetLine140 = new LimitLine(140f, "收缩压");


        targetLine90.setLineColor(colors[5]);
        targetLine90.setLineWidth(0.5f);
        targetLine90.setTextColor(colors[5]);
        targetLine90.setTextSize(12f);

        targetLine140.setLineColor(colors[5]);
        targetLine140.setLineWidth(0.5f);
        targetLine140.setTextColor(colors[5]);
        targetLine140.setTextSize(12f);

        yAxisLeft.addLimitLine(targetLine140);
        yAxisLeft.addLimitLine(targetLine90);


        lineChart.setDescription("");
        lineChart.setScaleEnabled(false);
        Legend legend = lineChart.getLegend();
        legend.setFormSize(12f);
        // Both axes animate over 2000 ms, and notifyDataSetChanged makes the chart recompute from
        // the new data.
        lineChart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
        lineChart.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initViews() {
        // myChart is looked up here, so update can only draw after the views are set up.
        setRootView(R.layout.fragment_bpdata_line_each_page);
        myChart = (LineChart) findViewById(R.id.bloodPressureAnalysisCurve);

    }

    @Override
    public void initRQs() {
        // The token is put into the request URL once, when the proxy is created.
        rq_bp = new JsonRequestProxy(URL.queryBP(mUserManager.getToken()));
        rq_bp.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String result) {
                hideProgressDialog();
                onResponse(result);
            }

            private void onResponse(String result) {
                // When getSuccess returns null, mDatas and the chart are left unchanged.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), result);
                if (jo != null) {
                    JSONArray objectList = null;
                    try {
                        // If data or objectList is missing, the exception comes before mDatas is
                        // cleared, so the old chart stays; a bad entry inside the loop leaves
                        // mDatas partly filled, and update is not called.
                        objectList = jo.getJSONObject("data").getJSONArray("objectList");
                        mDatas.clear();
                        Gson gson = new Gson();
                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject bp = objectList.getJSONObject(i);
                            BloodPressure bean = gson.fromJson(bp.toString(), BloodPressure.class);
                            mDatas.add(bean);
                        }
                        // Sorting happens before update, so the x positions follow the
                        // comparator's order rather than the server's.
                        Collections.sort(mDatas, new BloodPressureActivity.PressureComparator());
                        update();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseSuccess(String result) {}

            @Override
            public void onResponseLocal(String result) {}

            @Override
            public void onResponseError(String erroMessage) {
                // An error hides the progress dialog and shows the message as a toast, keeping the
                // previous chart.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }

        });
    }

    /**
     * 数据格式化器，将数值格式化成利于阅读的字串
     */
    public class MyYAxisValueFormatter implements YAxisValueFormatter {
        /**
         * Formats left-axis labels with at most one decimal place: 120.0 shows as 120 and 122.5 as
         * 122.5.
         */
        private DecimalFormat mFormat;

        public MyYAxisValueFormatter() {

            mFormat = new DecimalFormat("#.#"); // 将数值格式化为整数加小数点后最多一位
        }

        @Override
        public String getFormattedValue(float value, YAxis axis) {
            return mFormat.format(value);
        }

    }
}
