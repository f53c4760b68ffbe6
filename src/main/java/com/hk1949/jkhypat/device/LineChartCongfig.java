/*
 * Resets a line chart's zoom and scrolls it toward its newest values, using twice the x-value
 * count as the target; null is ignored.
 */
package com.hk1949.jkhypat.device;

import com.github.mikephil.charting.charts.LineChart;
import com.orhanobut.logger.Logger;

public class LineChartCongfig {

	public static void commonConfig(LineChart lineChart){
		if(lineChart!=null){
			lineChart.zoom(0, 0, 0, 0);	
			Logger.e("跳转位置 "+lineChart.getLineData().getXVals().size());
			lineChart.moveViewToX(lineChart.getLineData().getXVals().size()*2);
		}
	}
}
