/*
 * Line chart that forces every added series to type "line" before storing it.
 */
package com.solvovex.framework.taglib.chart.axisChart;

import com.solvovex.framework.exception.AppException;

public class Line extends AxisChart{
	public void addseries(SeriesExtend s) throws AppException {
		s.setChartType("line");
		super.addseries(s);
	}
}
