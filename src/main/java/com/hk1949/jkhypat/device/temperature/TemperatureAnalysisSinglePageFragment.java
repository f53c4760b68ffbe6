/*
 * Shows one page of temperature records as a line chart, one point per record with a date label
 * under each. newInstance stores the page number and page size as fragment arguments.
 * onActivityCreated reads them back and posts a paged query. The response handler parses
 * objectList into mDatas, sorts it and calls update, which turns the records into labels and
 * values for setChart. rq_temperature comes from initRQs and must exist before onActivityCreated
 * sends the request.
 */
package com.hk1949.jkhypat.device.temperature;

import android.graphics.Color;
import android.os.Bundle;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.base.BaseActivity;
import com.hk1949.jkhypat.base.BaseFragment;
import com.hk1949.jkhypat.bean.TemperatureBean;
import com.hk1949.jkhypat.url.URL;
import com.hk1949.jkhypat.utils.JsonUtil;
import com.hk1949.request.CommonJsonResponseListener;
import com.hk1949.request.JsonRequestProxy;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureAnalysisSinglePageFragment extends BaseFragment {
      LineChart myChart;
      /**
       * Month and day only, as two-digit month, a dot and two-digit day, so two records from the
       * same day get identical labels.
       */
      SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
      @Override
      public void initViews() {
            setRootView(R.layout.fragment_temperature_analysis_single_page);
            myChart = (LineChart) findViewById(R.id.temperature);
      }

      /**
       * Keeping the values in the arguments Bundle means they are read back in onActivityCreated
       * rather than held in fields set by the factory.
       */
      public static TemperatureAnalysisSinglePageFragment newInstance(int pageNo, int eachPageItemInt) {
            TemperatureAnalysisSinglePageFragment fragment = new TemperatureAnalysisSinglePageFragment();
            Bundle bundle=new Bundle();
            bundle.putInt("pageNo",pageNo);
            bundle.putInt("eachPageItemNum",eachPageItemInt);
            fragment.setArguments(bundle);
            return fragment;
      }
      int pageNo;
      int eachPageItemNum;
      @Override
      public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Bundle b = getArguments();
            pageNo=b.getInt("pageNo", 0);
            // Falls back to page 0 and 7 items per page when the arguments lack those keys.
            eachPageItemNum=b.getInt("eachPageItemNum", 7);
            try {
                  rqTemperature();
            } catch (JSONException e) {
                  e.printStackTrace();
            }
      }
      /**
       * Builds parallel label and value arrays in mDatas order, so the sort in the response
       * handler decides left-to-right order on the chart.
       */
      public void update() {
            ArrayList<TemperatureBean> recentMonthData=mDatas;
            String[] labels = new String[recentMonthData.size()];
            double[] values = new double[recentMonthData.size()];
            for (int o = 0; o < recentMonthData.size(); o++) {
                  labels[o] = sdf.format(new Date(recentMonthData.get(o).getMeasureDatetime()));
                  values[o] = recentMonthData.get(o).getTemperature();
            }
            setChart(myChart,labels, values);
      }
      private void setChart(LineChart chart, String[] labels, double[] values) {
            int[] colors = {
                    Color.argb(230, 224, 70, 70),
                    Color.argb(230, 31, 220, 89),
                    Color.argb(255, 100, 200, 210),
                    Color.argb(205, 101, 101, 101),
                    Color.argb(255, 170, 170, 170),
                    Color.argb(255, 50, 50, 50),//label
                    Color.argb(230, 224, 70, 70),
                    Color.argb(255, 40, 125, 226),
                    Color.argb(255, 253, 28, 29),
                    Color.argb(255, 253, 154, 82),
            };

            ArrayList<Entry> dataEntries = new ArrayList<Entry>();

            for (int i = 0; i < values.length; i++) {
                  // 将x轴坐标值和y轴坐标值封装为数据点
                  dataEntries.add(new Entry((float) values[i], i));
            }

            int[] circleColors = new int[values.length];
            for (int i = 0; i < values.length; i++) {
                  if (values[i] > 6.1) circleColors[i] = colors[0];
                  else circleColors[i] = colors[1];
            }
            // 用LineDataSet封装每一条数据信息
            LineDataSet lineDataSet = new LineDataSet(dataEntries, "");
            lineDataSet.setColor(colors[0]);
            lineDataSet.setCircleColors(circleColors);
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setCircleSize(3f);
            lineDataSet.setDrawValues(false);
            lineDataSet.setLineWidth(1.0f);
            // Labels line up with entries by index, so the label array must be as long as the
            // value array, which update ensures.
            LineData lineData = new LineData(labels, lineDataSet);
            // set data
            chart.setData(lineData);

            // set XAxis

            XAxis xAxis = chart.getXAxis();
            xAxis.setDrawGridLines(true);
            xAxis.setGridLineWidth(0.2f);
            xAxis.setGridColor(colors[4]);
            xAxis.setDrawAxisLine(true);
            xAxis.setAxisLineColor(colors[3]);
            xAxis.setAxisLineWidth(1f);
            xAxis.setTextColor(colors[5]);
            xAxis.setTextSize(10f);
            xAxis.setSpaceBetweenLabels(1);
            xAxis.setAvoidFirstLastClipping(true);
            // Skipping no labels makes every record's date appear, which on a full page can crowd
            // the axis at size 10.
            xAxis.setLabelsToSkip(0);
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

            // y轴的Y左标

            YAxis rightAxis = chart.getAxisRight();//获取右边的轴线
            rightAxis.setEnabled(false);

            YAxis leftAxis = chart.getAxisLeft();//获取左边的轴线
            leftAxis.setGridColor(colors[4]);
            leftAxis.setGridLineWidth(0.2f);
            leftAxis.setDrawAxisLine(false);
            leftAxis.setTextSize(16f);
            leftAxis.setTextColor(colors[3]);
            // Fixed 30 to 45 range, so pages with different readings share one vertical scale.
            leftAxis.setAxisMaxValue(45f);
            leftAxis.setAxisMinValue(30f);
            leftAxis.setValueFormatter(new BTDataAnalysisActivity.MyYAxisValueFormatter());


            // chart description
            chart.setDescription("");
            // Legend
            Legend l = chart.getLegend();
            l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
            // The position is set but the legend is turned off, so neither appears on screen.
            l.setEnabled(false);
            // set no scale Enabled
            chart.setScaleEnabled(false);
            // Both axes animate linearly over 2000 ms on each update.
            chart.animateXY(2000, 2000, Easing.EasingOption.Linear, Easing.EasingOption.Linear);
            chart.notifyDataSetChanged();
      }
      JsonRequestProxy rq_temperature;
      private void rqTemperature() throws JSONException {
            JSONObject params=new JSONObject();
            params.put("personIdNo",mUserManager.getPersonId());
            params.put("pageNo",pageNo);
            params.put("pageCount",eachPageItemNum);
            // The same proxy is reused: cancel is called on it before each new post.
            rq_temperature.cancel();
            rq_temperature.post(params);
      }

    ArrayList<TemperatureBean> mDatas=new ArrayList<>();
    @Override
    public void initRQs() {


            rq_temperature=new JsonRequestProxy(URL.queryTemperature(mUserManager.getToken()));
            rq_temperature.setJsonResponseListener(new CommonJsonResponseListener((BaseActivity) getActivity()) {
                  @Override
                  public void onResponseSuccess(String response) {
                        JSONObject res=JsonUtil.getSussessJSON(TemperatureAnalysisSinglePageFragment.this.getActivity(),response);
                        if(res!=null){
                              try {
                                    JSONObject data=res.getJSONObject("data");
                                    JSONArray objectList=data.getJSONArray("objectList");
                                    Gson gson = new Gson();
                                    // Cleared before parsing, so a JSONException mid-list leaves
                                    // mDatas partly filled and skips the sort and redraw.
                                    mDatas.clear();
                                          for(int i=0;i<objectList.length();i++){
                                                JSONObject temp=objectList.getJSONObject(i);
                                                TemperatureBean bean = gson.fromJson(temp.toString(), TemperatureBean.class);
                                                mDatas.add(bean);
                                          }
                                          // Sorting uses TemperatureBean's own compareTo, so chart
                                          // order follows that ordering rather than the order in
                                          // the response.
                                          Collections.sort(mDatas);
                                          update();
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
}
