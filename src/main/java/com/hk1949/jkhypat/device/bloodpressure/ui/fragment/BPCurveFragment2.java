/*
 * Shows a user's blood pressure history for a chosen date range as a three-line chart of systolic
 * pressure, diastolic pressure and pulse rate. Records are read from the local database by person
 * id and the millisecond range in startTime and endTime, or parsed from a server JSON list in the
 * rq_bp listener. Either path clears and refills the shared mDatas list, sorts it with
 * BloodPressureActivity.PressureComparator and calls update(), which flattens it into value arrays
 * and day labels for setChart() to draw. The range starts at one month before today's start and
 * ends at the end of today; two date-picker popups change either end and reload on confirm. The
 * views bound in initViews must exist before any reload, since every reload ends by drawing into
 * myChart.
 */
package com.hk1949.jkhypat.device.bloodpressure.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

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
import com.hk1949.jkhypat.device.bloodpressure.data.db.BloodPressureDBManager;
import com.hk1949.jkhypat.device.bloodpressure.data.model.BloodPressure;
import com.hk1949.jkhypat.device.bloodpressure.ui.activity.BloodPressureActivity;
import com.hk1949.jkhypat.device.db.BPGoalBean;
import com.hk1949.jkhypat.device.db.BPGoalDBManager;
import com.hk1949.jkhypat.factory.ToastFactory;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.CalendarUtil;
import com.hk1949.jkhypat.utils.DateUtil;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.jkhypat.widget.DatePickerPopWindow2;
import com.hk1949.request.JsonRequestProxy;
import com.orhanobut.logger.Logger;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that owns the range, the loaded records and the chart, and redraws the chart from
 * scratch after every load.
 */
public class BPCurveFragment2 extends BaseFragment {

    private LineChart myChart;
    private TextView tvStartDate;
    private TextView tvEndDate;
    /**
     * Start of the query range in epoch milliseconds, always snapped to the beginning of a day
     * before use.
     */
    private long startTime;
    /**
     * End of the query range in epoch milliseconds, set to the last second of the chosen day.
     */
    private long endTime;
    private View rootView;
    private JsonRequestProxy rq_bp;
    /**
     * Blood pressure goal, re-read on every redraw; null or non-positive targets mean no goal line
     * is drawn.
     */
    BPGoalBean goalBean;
    /**
     * Shared record list for both loaders; each load clears it first, so the chart never mixes
     * results from two ranges.
     */
    List<BloodPressure> mDatas = new ArrayList<BloodPressure>();

    /**
     * Only page 1 with a page size of 1000 is ever requested from the database here.
     */
    private int pageNo = 1;
    private int pageCount = 1000;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Initial load; startTime and endTime were already set by initValue() from initViews().
        rqBloodPressure();
    }

    private void rqBloodPressure() {
        // 从本地数据库按时间段查询血压数据
        mDatas.clear();
        ArrayList<BloodPressure> newDatas = BloodPressureDBManager.getInstance().queryByDurationAndByPage(mUserManager
                .getPersonId(), startTime, endTime, pageNo, pageCount);
        mDatas.addAll(newDatas);
        // Sorting here fixes the left-to-right order of points and labels, because update() uses
        // list order as chart order.
        Collections.sort(mDatas, new BloodPressureActivity.PressureComparator());
        update();
    }

    @SuppressLint("SimpleDateFormat")
    public void update() {
        // 数据格式:[0]收缩压,[1]舒张压,[2]心率
        final double datas[][] = new double[3][mDatas.size()];
        List<BloodPressure> bpLists = mDatas;
        Logger.e("共有数据 "+bpLists.size() + " 条");
        final String labels[] = new String[bpLists.size()];
        for (int i = 0; i < bpLists.size(); i++) {
            BloodPressure bean = bpLists.get(i);
            datas[0][i] = bean.getSbp();
            datas[1][i] = bean.getDbp();
            datas[2][i] = bean.getPulseRate();
            long measureDatetime = bean.getMeasureDatetime();
            // Labels use the device's default time zone and drop the year, so records from the
            // same month and day of different years get equal labels.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            String sDate = sdf.format(new Date(measureDatetime));
            labels[i] = sDate;
        }

        setChart(myChart, datas, labels);
    }

    // -----------------------------------------------------------------------

    private void setChart(LineChart myChart, double datas[][], String labels[]) {
        // Goal lookup uses period -1 and the current person id.
        goalBean = BPGoalDBManager.getInstance().queryByPeriod(-1, mUserManager.getPersonId());

        // 组装X轴数据
        ArrayList<String> alLabel = new ArrayList<String>();
        // Labels are interleaved with blank slots: for 3 records the axis becomes ["", d0, "", d1,
        // "", d2, ""], 2n+1 slots, so each date sits between empty gaps and at neither edge.
        for (int i = 0; i < labels.length; i++) {
            alLabel.add("");
            alLabel.add(labels[i]);
        }
        alLabel.add("");

        // 组装数据
        ArrayList<ArrayList<Entry>> alEntries = new ArrayList<ArrayList<Entry>>();
        for (int i = 0; i < datas.length; i++) {
            ArrayList<Entry> entries = new ArrayList<Entry>();
            for (int j = 0; j < datas[i].length; j++) {
                // X index j*2+1 puts record j on its own date label: records 0, 1 and 2 land on
                // slots 1, 3 and 5 of the list built above.
                entries.add(new Entry((float) datas[i][j], j * 2 + 1));
            }
            alEntries.add(entries);
        }

        // 组装曲线
        ArrayList<ILineDataSet> alDataSet = new ArrayList<ILineDataSet>();
        // Data set order must match the rows of datas (0 systolic, 1 diastolic, 2 pulse), because
        // colors below are matched by the same index.
        alDataSet.add(new LineDataSet(alEntries.get(0), "收缩压"));
        alDataSet.add(new LineDataSet(alEntries.get(1), "舒张压"));
        alDataSet.add(new LineDataSet(alEntries.get(2), "心率"));

        // 曲线颜色设置
        final int colors[] = new int[]{Color.parseColor("#37AD81"), Color.parseColor("#39B7CE"),
                Color.parseColor("#D4851F")
        };

        // colors has exactly three entries, one per data set, so adding a fourth series needs a
        // fourth color.
        for (int i = 0; i < alDataSet.size(); i++) {
            ((LineDataSet) alDataSet.get(i)).setColor(colors[i]);
            ((LineDataSet) alDataSet.get(i)).setDrawCircleHole(true);
            ((LineDataSet) alDataSet.get(i)).setCircleColor(colors[i]);
            ((LineDataSet) alDataSet.get(i)).setCircleSize(3.5f);
            alDataSet.get(i).setDrawValues(true);// 是否绘制出该组数据的值
            alDataSet.get(i).setValueTextColor(Color.WHITE);// 数值字体颜色设置为白色
            alDataSet.get(i).setDrawFilled(true);// 设置是否填充下方区域
            ((LineDataSet) alDataSet.get(i)).setFillAlpha(80);// 填充颜色的透明度
            ((LineDataSet) alDataSet.get(i)).setFillColor(colors[i]);
            alDataSet.get(i).setValueTextSize(12);
            ((LineDataSet) alDataSet.get(i)).setLineWidth(4);
        }

        LineData lineData = new LineData(alLabel, alDataSet);
        myChart.setData(lineData);

        XAxis xAxis = myChart.getXAxis(); // 设置X轴格式
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true); // 显示X轴网格线
        xAxis.setDrawAxisLine(false);
        xAxis.setGridColor(Color.WHITE);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setLabelsToSkip(0);
        xAxis.setTextSize(15);
        xAxis.setSpaceBetweenLabels(1);

        myChart.getAxisRight().setEnabled(false);// 设置右部不显示格式信息
        YAxis leftAxis = myChart.getAxisLeft(); // Y轴坐标格式设置
        leftAxis.removeAllLimitLines();

        // The systolic goal line is dashed and the diastolic one solid, each in its series color;
        // limit lines were cleared above so old goals don't pile up across redraws.
        if (goalBean != null) {
            if (goalBean.desSBP > 0) {
                LimitLine llSBP = new LimitLine(goalBean.desSBP, "目标收缩压" + goalBean.desSBP);
                llSBP.setLineColor(colors[0]);
                llSBP.setLineWidth(1f);
                llSBP.setTextColor(colors[0]);
                llSBP.setTextSize(12f);
                llSBP.enableDashedLine(1f, 1f, 1f);
                leftAxis.addLimitLine(llSBP);
            }
            if (goalBean.desDBP > 0) {
                LimitLine llDBP = new LimitLine(goalBean.desDBP, "目标舒张压" + goalBean.desDBP);
                llDBP.setLineColor(colors[1]);
                llDBP.setLineWidth(1f);
                llDBP.setTextColor(colors[1]);
                llDBP.setTextSize(12f);
                leftAxis.addLimitLine(llDBP);
            }
        }

        // Y range is fixed at 0 to 210 with 8 forced labels, giving a step of 210 / 7 = 30 (0, 30,
        // ... 210); values above 210 fall outside the fixed range.
        leftAxis.setStartAtZero(false);
        leftAxis.setDrawGridLines(true);
        leftAxis.setAxisMinValue(0f); // 设置Y轴的最小值
        leftAxis.setAxisMaxValue(210f);
        leftAxis.setGridColor(Color.WHITE);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextSize(14);
        leftAxis.setTextColor(Color.WHITE);
        leftAxis.setLabelCount(8, true);
        // Uses the formatter from the common package, not the inner MyYAxisValueFormatter declared
        // at the end of this class.
        leftAxis.setValueFormatter(new com.hk1949.jkhypat.common.MyYAxisValueFormatter());

        myChart.setDescription("");// 数据描述
        myChart.setScaleEnabled(false);
        myChart.getLegend().setFormSize(12f);// 设置图例的大小

        // 设置执行动画效果
        myChart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
        myChart.notifyDataSetChanged();

        myChart.setDragEnabled(true);
        myChart.setScaleXEnabled(true);

        // 0x000000 has a zero alpha byte, so this color is fully transparent rather than opaque
        // black.
        myChart.setGridBackgroundColor(0x000000); // 图表区域的背景
        // Horizontal minimum zoom keeps about seven records in view: 14 records give a scale of 14
        // / 7 = 2, so half the axis shows and the rest is reached by dragging; 7 or fewer records
        // stay at 1.
        myChart.setScaleMinima(((datas[0].length <= 7) ? 1f : datas[0].length / 7f), 1f);
        // Shared chart settings are applied last, after every setting made above.
        LineChartCongfig.commonConfig(myChart);
    }

    @Override
    public void initViews() {
        // The layout must be set before the findViewById calls below, which look up views inside
        // it.
        setRootView(R.layout.fragment_bpdata_line_each_page);
        myChart = (LineChart) findViewById(R.id.bloodPressureAnalysisCurve);
        tvStartDate = (TextView) findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        rootView = findViewById(R.id.rootView);

        // initValue() sets the range before initEvent() wires the pickers that change it.
        initValue();
        initEvent();
    }

    @Override
    public void initRQs() {
        // The request URL carries the user's token; responses are handled only through onResult
        // below.
        rq_bp = new JsonRequestProxy(URL.queryBP(mUserManager.getToken()));
        rq_bp.setJsonResponseListener(new JsonRequestProxy.JsonResponseListener() {

            @Override
            public void onResult(String response) {
                // The progress dialog is hidden before parsing, so a parse failure still leaves
                // the screen usable.
                hideProgressDialog();
                onResponse(response);
            }

            @Override
            public void onResponseSuccess(String response) {

            }

            @Override
            public void onResponseLocal(String response) {

            }

            private void onResponse(String response) {
                // A null result from JsonUtil.getSuccess leaves mDatas and the chart unchanged.
                JSONObject jo = JsonUtil.getSuccess(getActivity(), response);
                if (jo != null) {
                    try {
                        JSONObject data = jo.getJSONObject("data");
                        JSONArray objectList = data.getJSONArray("objectList");
                        // The list is cleared only after "data" and "objectList" are both found,
                        // so a response without them throws before the old records are touched.
                        mDatas.clear();
                        Gson gson = new Gson();
                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject bp = objectList.getJSONObject(i);
                            // Each array element is mapped to BloodPressure by Gson through its
                            // JSON text.
                            BloodPressure bean = gson.fromJson(bp.toString(), BloodPressure.class);
                            mDatas.add(bean);
                        }
                        Collections.sort(mDatas, new BloodPressureActivity.PressureComparator());
                        update();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onResponseError(String erroMessage) {
                // On error the current chart stays as it is and only the message is shown.
                hideProgressDialog();
                ToastFactory.showToast(getActivity(), erroMessage);
            }
        });
    }

    /**
     * 页面可见刷新数据
     */
    public void onRefreshData() {
        // Reloads with whatever range the pickers last set, not a reset to the default month.
        rqBloodPressure();
    }

    /**
     * Returns the start of the same day one month ago: for a today of the 15th at 00:00 it gives
     * the 15th of the previous month; from the 31st it clamps to the last day of the shorter
     * month.
     */
    private long initTime() {
        long curStartTime = CalendarUtil.getBeginOfDayInMills(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(curStartTime);
        cal.add(Calendar.MONTH, -1);

        return cal.getTimeInMillis();
    }

    private void initValue() {
        tvStartDate.setText(DateUtil.getFormatDate(initTime(), "yyyy-MM-dd"));
        tvEndDate.setText(DateUtil.getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd"));
        // Same value as the start label above, so the shown text and the query bound agree.
        startTime = initTime();
        // Ends at the close of today, so today's later measurements fall inside the range.
        endTime = CalendarUtil.getEndOfDayInMills(System.currentTimeMillis());
    }

    private void initEvent() {
        tvStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseStartDate();
            }
        });

        tvEndDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseEndDate();
            }
        });
    }

    private void chooseStartDate() {
        // The picker always opens on today's date, not on the current start date.
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), DateUtil.getFormatDate(System
                .currentTimeMillis(), "yyyyMMdd"));
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the window behind the popup; every close path sets alpha back to 1.
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {

            @Override
            public void yes() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                mPopWindow.dismiss();
                DatePickerPopWindow2.DatePickBean bean = mPopWindow.getCurrentTime();
                // The picked time is snapped to the start of its day so records measured earlier
                // that day are included.
                startTime = bean.getTime().getTime();
                startTime = CalendarUtil.getBeginOfDayInMills(startTime);
                tvStartDate.setText(DateUtil.getFormatDate(startTime, "yyyy-MM-dd"));
                rqBloodPressure();
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    private void chooseEndDate() {
        final DatePickerPopWindow2 mPopWindow = new DatePickerPopWindow2(getActivity(), DateUtil.getFormatDate(System
                .currentTimeMillis(), "yyyyMMdd"));
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.5f;
        getActivity().getWindow().setAttributes(lp);
        mPopWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });

        mPopWindow.setCallBack(new DatePickerPopWindow2.Callback() {

            @Override
            public void yes() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                mPopWindow.dismiss();
                DatePickerPopWindow2.DatePickBean bean = mPopWindow.getCurrentTime();
                // Builds the end time from the picked year, month and day fields; the picker's
                // month is 1-based, hence the -1 for Calendar.
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());

                cal.set(Calendar.YEAR, bean.year);
                cal.set(Calendar.MONTH, bean.month - 1);
                cal.set(Calendar.DAY_OF_MONTH, bean.day);
                cal.set(Calendar.HOUR_OF_DAY, 0);
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.getTimeInMillis();
                //周期结束时间为当日的23:59:59
                cal.add(Calendar.DAY_OF_MONTH, 1);
                cal.add(Calendar.SECOND, -1);
                endTime = cal.getTimeInMillis();

                tvEndDate.setText(DateUtil.getFormatDate(bean.getTime().getTime(), "yyyy-MM-dd"));
                // This second setText is the one that stays, showing the date taken from endTime.
                tvEndDate.setText(DateUtil.getFormatDate(endTime, "yyyy-MM-dd"));
                rqBloodPressure();
            }

            @Override
            public void cancel() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Formats axis values with at most one decimal and no trailing zero: 120.0 becomes "120" and
     * 120.25 becomes "120.2" under DecimalFormat's default half-even rounding.
     */
    public class MyYAxisValueFormatter implements YAxisValueFormatter {

        private DecimalFormat mFormat;

        public MyYAxisValueFormatter() {
            mFormat = new DecimalFormat("#.#"); // use one decimal
        }

        @Override
        public String getFormattedValue(float value, YAxis yAxis) {

            return mFormat.format(value);
        }
    }
}
