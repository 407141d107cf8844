/*
 * Y axis that inherits all fields and rendering from Axis unchanged.
 */
package com.solvovex.framework.taglib.chart.axisChart;

public class YAxis extends Axis{

}
