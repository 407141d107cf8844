/*
 * Line chart variant: before the shared start logic runs, it clears legendOrient unless that is
 * "horizontal", then puts a Line in place as the chart.
 */
package com.solvovex.framework.taglib.chart.chartTag;

import com.solvovex.framework.taglib.chart.axisChart.Line;

public class LineTag extends AxisChartTag {
	private static final long serialVersionUID = 1L;

	public int doStartTag() {
		//补全默认值
		if (!isShowToolbox())
			this.setShowToolbox(false);
		if (!isxAxisBoundarygap())
			this.setxAxisBoundarygap(false);
		if (!isxSplitLine())
			this.setxSplitLine(false);
		if (!isxSplitArea())
			this.setxSplitArea(false);
		if (!isySplitArea())
			this.setySplitArea(false);
		if (!isySplitLine())
			this.setySplitLine(false);
		if (!isInvertAxis())
			this.setInvertAxis(false);
		// Attribute setters run before doStartTag, so "vertical" becomes "" here, while
		// "horizontal" is kept.
		if (!this.getLegendOrient().equals("horizontal"))
			this.setLegendOrient("");

		setAxisChart(new Line());
		return super.doStartTag();
	}

}
