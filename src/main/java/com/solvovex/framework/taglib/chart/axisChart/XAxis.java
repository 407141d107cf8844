package com.solvovex.framework.taglib.chart.axisChart;

/**
 * X坐标轴类（继承自坐标轴类）
 */
public class XAxis extends Axis{

}
