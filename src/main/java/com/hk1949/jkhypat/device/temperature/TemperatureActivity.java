/*
 * Shows one day of body temperature readings as a line chart, plus the most recent reading in two
 * text views. onCreate fixes a window from local midnight to the last millisecond of the day, then
 * sends two requests to the same query URL: one for the readings inside the window and one for the
 * first page of a single record. Both response handlers parse objectList with Gson. The day
 * handler fills mDatas and redraws the chart through updateChart and setChart, keyed by hour. The
 * previous and next buttons and RefreshTp events move or reload the window and request it again.
 */
package com.hk1949.jkhypat.device.temperature;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.AppConfig;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.bean.TemperatureBean;
import com.hk1949.jkhypat.event.RefreshTp;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.Logger;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureActivity extends BaseActivity implements View.OnClickListener{
      /**
       * Configured twice by setChart: first with empty arrays from initViews, then with real data
       * after each day response.
       */
      LineChart myChart;
      private Intent intent;
      private TextView tv_last_temperature;
      private TextView tv_last_datetime;
      private TextView tv_previous;
      private TextView tv_choose_time;
      private TextView tv_next;
      private View layout_data;
      private View layoutStepDown;
      private ImageView iv_bp;
      private TextView tvTemp;

      /**
       * Used once in onCreate to derive startTime and endTime; after that the window moves only
       * through the two long fields.
       */
      Calendar chooseDate;
      long startTime;
      long endTime;
      /**
       * Day label for tv_choose_time; sdf2 adds hours and minutes for the last-reading time.
       */
      SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd");
      SimpleDateFormat sdf2= new SimpleDateFormat("yyyy-MM-dd HH:mm");
      @Override
      protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Paired with unregister in onDestroy, so onRefreshTp only receives events while the
            // activity exists.
            EventBus.getDefault().register(this);
            setContentView(R.layout.activity_body_temp);
            setLeftImageButtonListener(finishActivity);
            // initViews must run before initRQs and the requests, because the response handlers
            // write to the text views and chart it looks up.
            initViews();
            setListeners();
            // Creates rqLast and rq_temperature, which rqTemperature and rqLastTemperature hand to
            // sendRQ, so it has to come before those calls.
            initRQs();
        chooseDate=Calendar.getInstance();
        // Clearing hour, minute, second and millisecond moves the calendar to local midnight,
        // which becomes startTime.
        chooseDate.set(Calendar.HOUR_OF_DAY,0);
        chooseDate.set(Calendar.MINUTE,0);
        chooseDate.set(Calendar.MILLISECOND,0);
        chooseDate.set(Calendar.SECOND,0);
        startTime=chooseDate.getTimeInMillis();
        // One day forward minus 1 ms gives 23:59:59.999 of the same day, so the window covers the
        // day inclusively without touching the next midnight.
        chooseDate.add(Calendar.DAY_OF_YEAR,1);
        chooseDate.add(Calendar.MILLISECOND,-1);
        endTime=chooseDate.getTimeInMillis();
        Logger.e("起始时间 "+sdf.format(new Date(startTime))+" , 结束时间 "+sdf.format(new Date(endTime)));
        // endTime is still on the chosen day, so formatting it shows that day's date.
        tv_choose_time.setText(sdf.format(new Date(endTime)));
        try {
            // In guide mode neither request is sent, and the empty chart from initViews stays on
            // screen.
            if(!AppConfig.isGuideMode()){
            rqTemperature();
            rqLastTemperature();}
        } catch (JSONException e) {
            e.printStackTrace();
        }
      }

      @Override
      protected void onDestroy() {
            super.onDestroy();
            EventBus.getDefault().unregister(this);
      }
      @Subscribe(threadMode = ThreadMode.MAIN)
      public void onRefreshTp(RefreshTp tp){
            try {
                  rqTemperature();
            } catch (JSONException e) {
                  e.printStackTrace();
            }
      }
      /**
       * Asks for page 1 with one item per page; the handler shows element 0 of objectList as the
       * last reading.
       */
      private void rqLastTemperature() throws JSONException {
        JSONObject params=new JSONObject();
        params.put("pageNo",1);
        params.put("pageCount",1);
        params.put("personIdNo",mUserManager.getPersonId());
        sendRQ(rqLast, params);
    }
    /**
     * Sends the current window bounds as epoch milliseconds, so the response matches whatever day
     * the previous and next buttons have selected.
     */
    private void rqTemperature() throws JSONException {
        JSONObject params=new JSONObject();
        params.put("startTime",startTime);
        params.put("endTime",endTime);
        params.put("personIdNo",mUserManager.getPersonId());
        sendRQ(rq_temperature, params);
    }
      /**
       * Y labels get at most one decimal: 36.0 prints as "36" and 38.5 as "38.5".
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
    JsonRequestProxy rq_temperature;
    JsonRequestProxy rqLast;
    /**
     * Replaced in full by each day response and read by updateChart and the today check that
     * follows it.
     */
    ArrayList<TemperatureBean> mDatas=new ArrayList<>();
    boolean firstTime=true;
    /**
     * Each reading becomes one point whose x is its hour of day (0 to 23), in mDatas order. Two
     * readings in the same hour share an x index.
     */
    private void updateChart() {
        Calendar cal=Calendar.getInstance();
        double[] yValues = new double[mDatas.size()];
        int[] xValues=new int[mDatas.size()];
        for(int i=0;i<mDatas.size();i++){
            TemperatureBean bean=mDatas.get(i);

            // Hour comes from the device's default time zone, the same zone used to build the
            // midnight window.
            cal.setTimeInMillis(bean.getMeasureDatetime());
            int hour= cal.get(Calendar.HOUR_OF_DAY);
            double value=bean.getTemperature();
            yValues[i]=value;
            xValues[i]=hour;

        }
        initChart(yValues,xValues);
    }
    private void initRQs() {
        rqLast=new JsonRequestProxy(URL.queryTemperature(mUserManager.getToken()));
        rqLast.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                // getSussessJSON returns null for responses it does not accept; those leave the
                // labels untouched.
                JSONObject res=getSussessJSON(response);
                if(res!=null){
                    try {
                        JSONObject data=res.getJSONObject("data");
                        JSONArray objectList=data.getJSONArray("objectList");
                        // An empty list leaves the previous labels as they are.
                        if(objectList.length()>0){
                                Gson gson = new Gson();
                                JSONObject temp=objectList.getJSONObject(0);
                                Logger.e("temp "+temp);
                                TemperatureBean bean = gson.fromJson(temp.toString(), TemperatureBean.class);
                                long time = bean.getMeasureDatetime();
                                // String concatenation prints the temperature exactly as returned,
                                // without the chart's one-decimal formatting.
                                tv_last_temperature.setText(bean.getTemperature() + "");
                                tv_last_datetime.setText(sdf2.format(new Date(time)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onResponseLocal(String response) {

            }
        });


        rq_temperature=new JsonRequestProxy(URL.queryTemperature(mUserManager.getToken()));
        rq_temperature.setJsonResponseListener(new CommonJsonResponseListener(getActivity()) {
            @Override
            public void onResponseSuccess(String response) {
                JSONObject res=getSussessJSON(response);
                if(res!=null){
                    try {
                        JSONObject data=res.getJSONObject("data");
                        JSONArray objectList=data.getJSONArray("objectList");
                        Gson gson = new Gson();
                        // Cleared before parsing, so a JSONException part-way through leaves
                        // mDatas partly filled and skips updateChart.
                        mDatas.clear();
                                for(int i=0;i<objectList.length();i++){
                                    JSONObject temp=objectList.getJSONObject(i);
                                    TemperatureBean bean = gson.fromJson(temp.toString(), TemperatureBean.class);
                                    mDatas.add(bean);
                                }
                                // Redraws even when the list is empty, which clears points left
                                // over from the previously selected day.
                                updateChart();

                                // If the first returned record is from today, it overwrites the
                                // last-reading labels, which keeps them current after new readings
                                // cause a RefreshTp reload.
                                if(!mDatas.isEmpty()){
                                    long time = mDatas.get(0).getMeasureDatetime();
                                    Calendar cal=Calendar.getInstance();
                                    int ye=cal.get(Calendar.YEAR);
                                    int day=cal.get(Calendar.DAY_OF_YEAR);

                                    cal.setTimeInMillis(time);
                                    int ye2=cal.get(Calendar.YEAR);
                                    int day2=cal.get(Calendar.DAY_OF_YEAR);
                                    // Comparing both year and day of year keeps the same calendar
                                    // day in another year from matching.
                                    if(ye==ye2&&day==day2){
                                        tv_last_temperature.setText(mDatas.get(0).getTemperature()+"");
                                        tv_last_datetime.setText(sdf2.format(new Date(time)));
                                    }
                                }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onResponseLocal(String response) {

            }
        });
    }

    private void initChart(double[] yValues,int[] xValues) {
        setChart(xValues, yValues);
    }
    private void setChart(int[] xValues, double[] yValues) {
        // Index 0 is the line and circle colour, 1 the grid, 2 the Y labels, 3 the X labels, and 4
        // is fully transparent (alpha 0) for both backgrounds.
        int[] colors = {
                Color.argb(255, 75, 189, 210),
                Color.argb(255, 170, 170, 170),
                Color.argb(255, 244, 170, 103),
                Color.argb(255, 30, 30, 30),
                Color.argb(0, 255, 255, 255),

        };
        ArrayList<Entry> dataEntries = new ArrayList<Entry>();
        for (int i = 0; i < yValues.length; i++) {
            // The entry's x index is the hour from updateChart, so it lines up with the label of
            // the same number in dataLabels.
            dataEntries.add(new Entry((float) yValues[i], xValues[i]));
        }
        // 创建LineDataSet
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(new LineDataSet(dataEntries, "体温"));
        ((LineDataSet) dataSets.get(0)).setColor(colors[0]);
        ((LineDataSet) dataSets.get(0)).setDrawCircleHole(false);
        ((LineDataSet) dataSets.get(0)).setCircleColor(colors[0]);
        ((LineDataSet) dataSets.get(0)).setCircleSize(3.0f);
        dataSets.get(0).setDrawValues(false);
        ((LineDataSet) dataSets.get(0)).setLineWidth(1.0f);
        // 创建lineData
        String[] dataLabels={"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18","19","20","21","22","23"};
        LineData lineData = new LineData(dataLabels, dataSets);
        // set data
        myChart.setData(lineData);
        // set XAxis
        XAxis xAxis = myChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);
        xAxis.setGridColor(colors[1]);
        xAxis.setGridLineWidth(0.4f);
        xAxis.setDrawAxisLine(false);
        xAxis.setTextColor(colors[3]);
        xAxis.setSpaceBetweenLabels(1);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setTextSize(15f);
        xAxis.setSpaceBetweenLabels(1);
        YAxis rightAxis = myChart.getAxisRight();//最右边的Y坐标轴
        rightAxis.setEnabled(false);//禁用
        // y轴的Y左标
        YAxis leftAxis = myChart.getAxisLeft();
        // A fixed 35.5 to 41.5 range with 13 forced labels gives steps of (41.5 - 35.5) / 12 = 0.5
        // degrees.
        leftAxis.setStartAtZero(false);
        leftAxis.setAxisMinValue(35.5f);
        leftAxis.setAxisMaxValue(41.5f);
        leftAxis.setDrawGridLines(true);

        leftAxis.setGridColor(colors[1]);
        leftAxis.setGridLineWidth(0.4f);
        leftAxis.setLabelCount(13,true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setTextSize(14f);
        leftAxis.setTextColor(colors[2]);
        leftAxis.setValueFormatter(new MyYAxisValueFormatter());
        // chart description
        myChart.setDescription("");
        // Zooming is turned off, so the 24-hour X axis and fixed Y range always stay fully
        // visible.
        myChart.setScaleEnabled(false);
        myChart.setBackgroundColor(colors[4]);
        myChart.setGridBackgroundColor(colors[4]);
        myChart.getLegend().setEnabled(false);
        // Replays a 2-second horizontal animation on every redraw, including the empty chart drawn
        // from initViews.
        myChart.animateX(2000);
        myChart.notifyDataSetChanged();
    }

    private void initViews() {
        tv_last_temperature = (TextView) findViewById(R.id.tv_last_temperature);
        tv_last_datetime = (TextView) findViewById(R.id.tv_last_datetime);

        tv_previous = (TextView) findViewById(R.id.tv_previous);
        tv_choose_time = (TextView) findViewById(R.id.tv_choose_time);
        tv_next = (TextView) findViewById(R.id.tv_next);
        // tv_fat and layout_fat are reused here for the temperature-scheme entry that onClick
        // opens.
        tvTemp = (TextView) findViewById(R.id.tv_fat);

        tv_next.setOnClickListener(this);
        tv_previous.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_choose_time.setOnClickListener(this);

        layout_data = findViewById(R.id.layout_data);
        layoutStepDown = findViewById(R.id.layout_fat);
        findViewById(R.id.layout_record).setOnClickListener(this);
        findViewById(R.id.layout_record).setOnClickListener(this);
        tvTemp = (TextView)findViewById(R.id.tv_fat);

        setTitle("体温");
        tvTemp.setText("强质方案");
        myChart = (LineChart) findViewById(R.id.temperature);
        // Empty arrays set up axes, grid and colours before any data arrives.
        double[] yValues = new double[0];
        int[] xValues = new int[0];
        initChart(yValues,xValues);
    }

    private void setListeners() {
        layout_data.setOnClickListener(this);
        layoutStepDown.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Previous and next move the selected day; the three layouts open other screens and leave
        // the window as it is.
        switch (v.getId()) {
            case R.id.tv_previous:
                toPrevious();
                break;
            case R.id.tv_next:
                toNext();
                break;
            case R.id.layout_record:
                startActivity(new Intent(getActivity(),AddTemperatureActivity.class));
                break;
            case R.id.layout_data:
                startActivity(new Intent(getActivity(),BTDataAnalysisActivity.class));
                break;
            case R.id.layout_fat:
                intent = new Intent(getActivity(), LowingTSchemeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    private void toNext() {
        // 24*3600*1000 is 86,400,000 ms, which fits in int before being added to the long fields.
        // Both bounds move together, so the window stays one day long.
        startTime+=24*3600*1000;
        endTime+=24*3600*1000;
        tv_choose_time.setText(sdf.format(new Date(endTime)));
        try {
            rqTemperature();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void toPrevious() {
        // Mirrors toNext in the other direction; there is no lower or upper limit on how far the
        // window can move.
        startTime-=24*3600*1000;
        endTime-=24*3600*1000;
        tv_choose_time.setText(sdf.format(new Date(endTime)));
        try {
            rqTemperature();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
