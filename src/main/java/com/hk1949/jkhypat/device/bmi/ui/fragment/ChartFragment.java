/*
 * Renders weight and body-fat statistics for three time windows (recent day, week and month) taken
 * from the hosting BFDataAnalysisActivity. update() pulls each window's BMI records and
 * getChartData folds them into a MyChartBean of extremes, averages and BMI-band counts. setPanel
 * then writes that bean into one of three panel views, each holding text fields, two bar charts
 * and a pie chart. The fragment keeps the three panel roots from onCreateView and the activity
 * reference from onActivityCreated, so update() only works after both lifecycle steps have run.
 * Each chart helper rebuilds its chart's data and styling from scratch on every call.
 */
package com.hk1949.jkhypat.device.bmi.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.hk1949.jkhypat.R;
import com.hk1949.jkhypat.device.bmi.data.model.BMI;
import com.hk1949.jkhypat.device.bmi.ui.activity.BFDataAnalysisActivity;
import com.hk1949.jkhypat.utils.CalendarUtil;
import com.hk1949.jkhypat.utils.DecimalUtil;
import com.hk1949.jkhypat.utils.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChartFragment extends Fragment {

    /**
     * Roots of the day, week and month panels; each contains the same child view ids, so the
     * lookups in setPanel are scoped by the panel passed in.
     */
    View panel1, panel2, panel3;
    /**
     * Host activity, set in onActivityCreated; it supplies the record lists read by update().
     */
    BFDataAnalysisActivity mBFDataAnalysisActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chart, container,
                false);
        // The three panel roots are kept here so that update() can fill them later.
        panel1 = rootView.findViewById(R.id.panel1);
        panel2 = rootView.findViewById(R.id.panel2);
        panel3 = rootView.findViewById(R.id.panel3);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast assumes this fragment is only attached to BFDataAnalysisActivity; any other
        // host throws ClassCastException here.
        mBFDataAnalysisActivity = (BFDataAnalysisActivity) getActivity();
    }

    /**
     * Refreshes all three panels from the host activity's current data. Calling it before
     * onActivityCreated leaves mBFDataAnalysisActivity null and throws NullPointerException, and
     * the panels also need onCreateView to have run.
     */
    public void update() {
        ArrayList<BMI> recentDayData = mBFDataAnalysisActivity.getRecentDay();
        ArrayList<BMI> recentWeekData = mBFDataAnalysisActivity.getRecentWeek();
        ArrayList<BMI> recentMonthData = mBFDataAnalysisActivity.getRecentMonth();

        // Each log line marks which window (day, week, month) the aggregation that follows belongs
        // to.
        Logger.e("最近一日");
        MyChartBean recentDayBean = getChartData(recentDayData);
        Logger.e("最近一周");
        MyChartBean recentWeekBean = getChartData(recentWeekData);
        Logger.e("最近一月");
        MyChartBean recentMonthBean = getChartData(recentMonthData);

        setPanel(panel1, recentDayBean);
        setPanel(panel2, recentWeekBean);
        setPanel(panel3, recentMonthBean);
    }

    /**
     * Fills one panel from a bean: two bar charts, the BMI-band pie chart, the count and
     * percentage texts, the average text and a verbal rating of the mean BMI.
     */
    private void setPanel(View panel, MyChartBean bean) {
        TextView tv_total_count = (TextView) panel.findViewById(R.id.tv_total_count);
        TextView tv_normal_count = (TextView) panel.findViewById(R.id.tv_normal_count);
        TextView tv_high_count = (TextView) panel.findViewById(R.id.tv_high_count);
        TextView tv_low_count = (TextView) panel.findViewById(R.id.tv_low_count);
        TextView tv_aver_value = (TextView) panel.findViewById(R.id.tv_aver_value);
        TextView tv_aver_des = (TextView) panel.findViewById(R.id.tv_aver_des);
        BarChart bloodFatAnalysisDiagramChart1 = (BarChart) panel.findViewById(R.id.bloodFatAnalysisDiagramChart1);
        BarChart bloodFatAnalysisDiagramChart2 = (BarChart) panel.findViewById(R.id.bloodFatAnalysisDiagramChart2);
        PieChart bloodFatAnalysisDiagramChart3 = (PieChart) panel.findViewById(R.id.bloodFatAnalysisDiagramChart3);


        // Rows are x-axis groups and columns are series: row 0 holds the maxima and row 1 the
        // minima, column 0 weight and column 1 fat percentage, which is the shape setChart1
        // transposes.
        double[][] chart1Values = new double[][]{{bean.getMaxWeightValue(), bean.getMaxFatValue()}, {bean.getMinWeightValue(), bean.getMinFatValue()}};
        // Same shape for setchart2 with three groups (morning, evening, other); a period with no
        // records contributes zeros because the bean leaves its averages unset.
        double[][] chart2Values = new double[][]{{bean.getMorningWeightAver(), bean.getMorningFatAver()}, {bean.getEveningWeightAver(), bean.getEveningFatAver()}, {bean.getOtherWeightAver(), bean.getOtherFatAver()}};

        setChart1(bloodFatAnalysisDiagramChart1, chart1Values);
        setchart2(bloodFatAnalysisDiagramChart2, chart2Values);
        int normalCount = bean.getNormalTimes();
        int highCount = bean.getHighTimes();
        int lowCount = bean.getLowTimes();
        // Arguments are passed low, normal, high to match setChart3's parameter order, not the
        // order of the locals above.
        setChart3(bloodFatAnalysisDiagramChart3, lowCount, normalCount, highCount);
        tv_total_count.setText(bean.getTotalTimes() + "");
        // With no records, the count and average texts are reset to zero values.
        if (bean.getTotalTimes() != 0) {

            // Percentages are truncated by the int cast, so they need not add to 100; for example
            // one normal, one high and one low record out of 3 each give 33.33 and display as 33%,
            // totalling 99%.
            tv_normal_count.setText((int) (100f * bean.getNormalTimes() / bean.getTotalTimes())
                    + "%  " + bean.getNormalTimes() + "次");
            tv_high_count.setText((int) (100f * bean.getHighTimes() / bean.getTotalTimes())
                    + "%  " + bean.getHighTimes() + "次");
            tv_low_count.setText((int) (100f * bean.getLowTimes() / bean.getTotalTimes())
                    + "%  " + bean.getLowTimes() + "次");


            // Shows mean weight and mean fat percentage separated by a slash, each formatted by
            // DecimalUtil.
            tv_aver_value.setText(DecimalUtil.getFormated(bean.getTotalWeightAver()) + "/" + DecimalUtil.getFormated(bean.getTotalFatAver()));
        } else {
            tv_normal_count.setText("0%  0次");
            tv_high_count.setText("0%  0次");
            tv_low_count.setText("0%  0次");
            // With an empty window the bean's averages were never set, so both values shown here
            // are the default 0.
            tv_aver_value.setText(DecimalUtil.getFormated(bean.getTotalWeightAver()) + "/" + DecimalUtil.getFormated(bean.getTotalFatAver()));
        }


        // Rates the mean BMI with the same thresholds getChartData uses per record: below 18.5
        // low, up to and including 23.9 normal, above that high. An empty window has a mean of 0
        // and so falls in the first branch.
        if (bean.getTotalBmiAver() < 18.5) {
            tv_aver_des.setText("体脂数据偏低");
        } else if (bean.getTotalBmiAver() <= 23.9) {
            tv_aver_des.setText("体脂数据正常");
        } else {
            tv_aver_des.setText("体脂数据偏高");
        }
    }

    /**
     * Draws a grouped bar chart with two groups (highest, lowest) and one bar per series in each
     * group. values[i][j] is group i, series j; the nested loops transpose it into one entry list
     * per series, so with values {{70,25},{60,20}} weight gets entries 70 at x 0 and 60 at x 1,
     * and fat gets 25 at x 0 and 20 at x 1.
     */
    private void setChart1(BarChart barChart1, double[][] values) {
        // The first two colours fill the series in order; the third styles the axis line and
        // labels.
        int[] colors = new int[]{Color.argb(255, 73, 190, 203),
                Color.argb(255, 255, 136, 3), Color.argb(255, 60, 60, 60)};

        String[] dataLabels = new String[]{"最高值", "最低值"};

        ArrayList<ArrayList<BarEntry>> dataEntries = new ArrayList<ArrayList<BarEntry>>();
        // One entry list per column of values[0]; every row must have that same length or the
        // get(j) below goes out of range.
        for (int i = 0; i < values[0].length; i++) {
            dataEntries.add(new ArrayList<BarEntry>());
        }

        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < values[i].length; j++) {
                dataEntries.get(j).add(
                        new BarEntry((float) values[i][j], i));
            }
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        for (int i = 0; i < dataEntries.size(); i++) {
            // Each series takes its colour by index, so the colour array needs at least as many
            // entries as there are series.
            dataSets.add(new BarDataSet(dataEntries.get(i), ""));
            ((BarDataSet) dataSets.get(i)).setBarSpacePercent(40f);
            ((BarDataSet) dataSets.get(i)).setColor(colors[i]);
            dataSets.get(i).setDrawValues(true);
            dataSets.get(i).setValueFormatter(new MyValueFormatter());
            dataSets.get(i).setValueTextSize(16f);
        }

        // The label array gives one x-axis label per group, indexed by the x index stored in each
        // BarEntry.
        BarData barData = new BarData(dataLabels, dataSets);
        barData.setGroupSpace(120f);

        barChart1.setData(barData);

        XAxis xAxis = barChart1.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(1f);
        xAxis.setAxisLineColor(colors[2]);
        xAxis.setTextSize(17f);
        xAxis.setTextColor(colors[2]);
        // Skipping zero labels forces every group label to be drawn.
        xAxis.setLabelsToSkip(0);

        // Both y axes are hidden; the values drawn above the bars take their place.
        barChart1.getAxisLeft().setEnabled(false);
        barChart1.getAxisRight().setEnabled(false);

        barChart1.setGridBackgroundColor(Color.WHITE);
        barChart1.setBackgroundColor(Color.WHITE);

        barChart1.getLegend().setEnabled(false);
        barChart1.setDescription("");

        barChart1.setTouchEnabled(false);

        barChart1.setExtraTopOffset(10f);

        // Both axes animate linearly over 2000 ms each; invalidate then requests the redraw.
        barChart1.animateXY(2000, 2000, Easing.EasingOption.Linear,
                Easing.EasingOption.Linear);

        barChart1.invalidate();
    }

    /**
     * Formats bar values with the pattern "#", a whole number with no decimals; DecimalFormat
     * rounds half-even by default, so 72.6 shows as 73 and 64.5 as 64.
     */
    public class MyValueFormatter implements ValueFormatter {

        private DecimalFormat mFormat;

        public MyValueFormatter() {
            mFormat = new DecimalFormat("#");
        }

        @Override
        public String getFormattedValue(float value, Entry entry,
                                        int dataSetIndex, ViewPortHandler viewPortHandler) {
            return mFormat.format(value);
        }
    }

    /**
     * Aggregates one window's records in a single pass: running extremes of weight and fat, totals
     * for overall averages, per-period totals keyed by time of day, and counts per BMI band. An
     * empty list returns a bean whose numbers are all zero, since only the counts are set and they
     * are 0.
     */
    private MyChartBean getChartData(ArrayList<BMI> datas) {
        MyChartBean bean = new MyChartBean();
        int morningCount = 0;
        int eveningCount = 0;
        int otherCount = 0;
        float allWeightTotal = 0;
        float allFatTotal = 0;
        float morningWeightTotal = 0;
        float morningFatTotal = 0;
        float eveningFatTotal = 0;
        float eveningWeightTotal = 0;
        float otherFatTotal = 0;
        float otherWeightTotal = 0;
        float allBmiTotal = 0;
        int normalCount = 0;
        int highCount = 0;
        int lowCount = 0;

        for (int i = 0; i < datas.size(); i++) {
            BMI data = datas.get(i);
            // The first record seeds all four extremes so the comparisons below start from real
            // data; starting from the default 0 would keep 0 as the minimum for any positive
            // values.
            if (i == 0) {
                bean.setMaxFatValue(data.getFatPrecentage());
                bean.setMaxWeightValue(data.getWeight());
                bean.setMinFatValue(data.getFatPrecentage());
                bean.setMinWeightValue(data.getWeight());
            }
            if (data.getWeight() > bean.getMaxWeightValue()) {
                bean.setMaxWeightValue(data.getWeight());
            }
            if (data.getWeight() < bean.getMinWeightValue()) {
                bean.setMinWeightValue(data.getWeight());
            }

            if (data.getFatPrecentage() > bean.getMaxFatValue()) {
                bean.setMaxFatValue(data.getFatPrecentage());
            }
            if (data.getFatPrecentage() < bean.getMinFatValue()) {
                bean.setMinFatValue(data.getFatPrecentage());
            }

            /**总平均**/
            allWeightTotal += data.getWeight();
            allFatTotal += data.getFatPrecentage();
            allBmiTotal += data.getBmi();

            /**时间段平均**/
            if (CalendarUtil.getDayRangeByTime(data.getMeasureDatetime()) == 1) {//早上
                // Reached when getDayRangeByTime returns 1; a return of 3 goes to the evening
                // branch and every other value to the other bucket, so each record lands in
                // exactly one period.
                morningCount++;
                morningWeightTotal += data.getWeight();
                morningFatTotal += data.getFatPrecentage();
            } else if (CalendarUtil.getDayRangeByTime(data.getMeasureDatetime()) == 3) {//晚上
                eveningCount++;
                eveningWeightTotal += data.getWeight();
                eveningFatTotal += data.getFatPrecentage();
            } else {
                otherCount++;
                otherWeightTotal += data.getWeight();
                otherFatTotal += data.getFatPrecentage();
            }

            /**统计**/
            if (data.getBmi() < 18.5) {
                // Banding per record: below 18.5 is low, 18.5 to 23.9 inclusive is normal, above
                // 23.9 is high, so the three counts always sum to datas.size().
                lowCount++;
            } else if (data.getBmi() <= 23.9) {
                normalCount++;
            } else {
                highCount++;
            }
        }

        /**时间段平均**/
        if (morningCount != 0) {
            // Periods with no records skip the division, so their averages keep the default 0
            // instead of dividing by zero.
            bean.setMorningFatAver(DecimalUtil.divide(morningFatTotal, morningCount));
            bean.setMorningWeightAver(DecimalUtil.divide(morningWeightTotal, morningCount));
        }
        if (eveningCount != 0) {
            bean.setEveningFatAver(DecimalUtil.divide(eveningFatTotal, eveningCount));
            bean.setEveningWeightAver(DecimalUtil.divide(eveningWeightTotal, eveningCount));
        }
        if (otherCount != 0) {
            bean.setOtherFatAver(DecimalUtil.divide(otherFatTotal, otherCount));
            bean.setOtherWeightAver(DecimalUtil.divide(otherWeightTotal, otherCount));
        }

        // Same guard for the overall averages; totalBmiAver drives the rating text in setPanel.
        if (datas.size() != 0) {
            /**总平均**/
            bean.setTotalFatAver(DecimalUtil.divide(allFatTotal, datas.size()));
            bean.setTotalWeightAver(DecimalUtil.divide(allWeightTotal, datas.size()));
            bean.setTotalBmiAver(DecimalUtil.divide(allBmiTotal, datas.size()));
        }


        // totalTimes is the list size, which always equals high plus normal plus low.
        bean.setTotalTimes(datas.size());
        bean.setHighTimes(highCount);
        bean.setNormalTimes(normalCount);
        bean.setLowTimes(lowCount);

        return bean;
    }

    /**
     * Same construction as setChart1, with three groups (morning, evening, other) and two series
     * (weight, fat); here the axis line and labels are styled black instead of taking a colour
     * from the array.
     */
    private void setchart2(BarChart barChart2, double[][] values) {
        int[] colors = new int[]{Color.argb(255, 73, 190, 203),
                Color.argb(255, 255, 136, 3), Color.argb(255, 154, 108, 176)};

        String[] dataLabels = new String[]{"早上", "晚上", "其他"};

        ArrayList<ArrayList<BarEntry>> dataEntries = new ArrayList<ArrayList<BarEntry>>();
        for (int i = 0; i < values[0].length; i++) {
            dataEntries.add(new ArrayList<BarEntry>());
        }

        for (int i = 0; i < values.length; i++) {
            for (int j = 0; j < values[i].length; j++) {
                dataEntries.get(j).add(
                        new BarEntry((float) values[i][j], i));
            }
        }

        ArrayList<IBarDataSet> dataSets = new ArrayList<IBarDataSet>();
        for (int i = 0; i < dataEntries.size(); i++) {
            dataSets.add(new BarDataSet(dataEntries.get(i), ""));
            ((BarDataSet) dataSets.get(i)).setBarSpacePercent(40f);
            ((BarDataSet) dataSets.get(i)).setColor(colors[i]);
            dataSets.get(i).setDrawValues(true);
            dataSets.get(i).setValueFormatter(new MyValueFormatter());
            dataSets.get(i).setValueTextSize(16f);
        }

        BarData barData = new BarData(dataLabels, dataSets);
        barData.setGroupSpace(120f);

        barChart2.setData(barData);

        XAxis xAxis = barChart2.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setAxisLineWidth(1f);
        xAxis.setAxisLineColor(Color.BLACK);
        xAxis.setTextSize(17f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setLabelsToSkip(0);

        barChart2.getAxisLeft().setEnabled(false);
        barChart2.getAxisRight().setEnabled(false);

        barChart2.setGridBackgroundColor(Color.WHITE);
        barChart2.setBackgroundColor(Color.WHITE);
        barChart2.getLegend().setEnabled(false);
        barChart2.setDescription("");

        barChart2.setExtraTopOffset(10f);
        barChart2.setTouchEnabled(false);

        barChart2.animateXY(2000, 2000, Easing.EasingOption.Linear,
                Easing.EasingOption.Linear);

        barChart2.invalidate();
    }

    /**
     * Draws a ring chart of BMI band shares. Each slice is a fraction of the total; for example
     * low 1, normal 2 and high 1 give 0.25, 0.5 and 0.25.
     */
    private void setChart3(PieChart pieChart, int lowCount, int normalCount, int highCount) {
        int[] colors = new int[]{Color.argb(255, 255, 36, 35),
                Color.argb(255, 254, 140, 0), Color.argb(255, 15, 221, 74)};


        // Three empty labels, one per x index, since slice text and the legend are both turned
        // off.
        String[] mParties = new String[]{"", "", ""};

        int count = lowCount + normalCount + highCount;
        // An empty window clears the chart and returns before dividing by count, which would be 0.
        if (count == 0) {
            pieChart.clear();
            return;
        }

        ArrayList<Entry> dataEntries = new ArrayList<Entry>();
        // Entries are added low, normal, high but carry x indices 1, 0 and 2 into the label array.
        dataEntries.add(new Entry((float) lowCount / count, 1));
        dataEntries.add(new Entry((float) normalCount / count, 0));
        dataEntries.add(new Entry((float) highCount / count, 2));


        PieDataSet pieDataSet = new PieDataSet(dataEntries, "");
        pieDataSet.setColors(colors);
        pieDataSet.setDrawValues(false);

        PieData pieData = new PieData(mParties, pieDataSet);


        pieChart.setHoleRadius(80f);//空心圆半径
        pieChart.setDescription("");

        pieChart.setDrawSliceText(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.setData(pieData);

        pieChart.animateY(2000, Easing.EasingOption.EaseInOutQuad);

        pieChart.setTouchEnabled(false);
        pieChart.notifyDataSetChanged();
    }


    /**
     * Holder for one window's aggregates, filled by getChartData and read by setPanel; any field
     * that is never set stays 0.
     */
    private class MyChartBean {
        public double totalWeightAver;
        public double totalFatAver;
        public double morningWeightAver;
        public double eveningWeightAver;
        public double otherWeightAver;
        public double morningFatAver;
        public double eveningFatAver;
        public double otherFatAver;
        /**
         * The extremes keep their initial 0 only when the window is empty, because the first
         * record overwrites all four.
         */
        public double maxWeightValue = 0;
        public double minWeightValue = 0;
        public double maxFatValue = 0;
        public double minFatValue = 0;
        public int totalTimes;
        public int normalTimes;
        public int lowTimes;
        public int highTimes;
        public double totalBmiAver;

        public double getTotalBmiAver() {
            return totalBmiAver;
        }

        public void setTotalBmiAver(double totalBmiAver) {
            this.totalBmiAver = totalBmiAver;
        }

        public int getTotalTimes() {
            return totalTimes;
        }

        public void setTotalTimes(int totalTimes) {
            this.totalTimes = totalTimes;
        }

        public int getNormalTimes() {
            return normalTimes;
        }

        public void setNormalTimes(int normalTimes) {
            this.normalTimes = normalTimes;
        }

        public int getLowTimes() {
            return lowTimes;
        }

        public void setLowTimes(int lowTimes) {
            this.lowTimes = lowTimes;
        }

        public int getHighTimes() {
            return highTimes;
        }

        public void setHighTimes(int highTimes) {
            this.highTimes = highTimes;
        }

        public double getMaxWeightValue() {
            return maxWeightValue;
        }

        public void setMaxWeightValue(double maxWeightValue) {
            this.maxWeightValue = maxWeightValue;
        }

        public double getMinWeightValue() {
            return minWeightValue;
        }

        public void setMinWeightValue(double minWeightValue) {
            this.minWeightValue = minWeightValue;
        }

        public double getMaxFatValue() {
            return maxFatValue;
        }

        public void setMaxFatValue(double maxFatValue) {
            this.maxFatValue = maxFatValue;
        }

        public double getMinFatValue() {
            return minFatValue;
        }

        public void setMinFatValue(double minFatValue) {
            this.minFatValue = minFatValue;
        }

        public double getMorningWeightAver() {
            return morningWeightAver;
        }

        public void setMorningWeightAver(double morningWeightAver) {
            this.morningWeightAver = morningWeightAver;
        }

        public double getEveningWeightAver() {
            return eveningWeightAver;
        }

        public void setEveningWeightAver(double eveningWeightAver) {
            this.eveningWeightAver = eveningWeightAver;
        }

        public double getOtherWeightAver() {
            return otherWeightAver;
        }

        public void setOtherWeightAver(double otherWeightAver) {
            this.otherWeightAver = otherWeightAver;
        }

        public double getMorningFatAver() {
            return morningFatAver;
        }

        public void setMorningFatAver(double morningFatAver) {
            this.morningFatAver = morningFatAver;
        }

        public double getEveningFatAver() {
            return eveningFatAver;
        }

        public void setEveningFatAver(double eveningFatAver) {
            this.eveningFatAver = eveningFatAver;
        }

        public double getOtherFatAver() {
            return otherFatAver;
        }

        public void setOtherFatAver(double otherFatAver) {
            this.otherFatAver = otherFatAver;
        }

        public double getTotalWeightAver() {
            return totalWeightAver;
        }

        public void setTotalWeightAver(double totalWeightAver) {
            this.totalWeightAver = totalWeightAver;
        }

        public double getTotalFatAver() {
            return totalFatAver;
        }

        public void setTotalFatAver(double totalFatAver) {
            this.totalFatAver = totalFatAver;
        }
    }

}
