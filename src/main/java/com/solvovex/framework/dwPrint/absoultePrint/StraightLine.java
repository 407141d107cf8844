/*
 * Plain holder of integer endpoints (x1, y1) and (x2, y2) in public fields.
 */
package com.solvovex.framework.dwPrint.absoultePrint;

/**
 * 直线对应的点坐标
 */
public class StraightLine
{
	public int			x1;
	public int			x2;
	public int			y1;
	public int			y2;
}
