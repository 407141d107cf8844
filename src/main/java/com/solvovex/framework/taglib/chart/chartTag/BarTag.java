/*
 * Bar chart variant: puts a Bar in place as the chart before the shared start logic runs.
 */
package com.solvovex.framework.taglib.chart.chartTag;

import com.solvovex.framework.taglib.chart.axisChart.Bar;

public class BarTag extends AxisChartTag {

	private static final long serialVersionUID = 1L;

	public int doStartTag() {

		setAxisChart(new Bar());
		return super.doStartTag();
	}

}
