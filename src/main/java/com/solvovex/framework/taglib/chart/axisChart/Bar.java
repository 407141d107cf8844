/*
 * Bar chart that forces every added series to type "bar" before storing it.
 */
package com.solvovex.framework.taglib.chart.axisChart;

import com.solvovex.framework.exception.AppException;

public class Bar extends AxisChart {
	public void addseries(SeriesExtend s) throws AppException {
		s.setChartType("bar");
		super.addseries(s);
	}
}
