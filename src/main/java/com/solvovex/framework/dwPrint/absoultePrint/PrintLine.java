/*
 * Immutable line segment for absolute-position printing: the constructor fixes both endpoints, and
 * the class offers only getters with no setters.
 */
package com.solvovex.framework.dwPrint.absoultePrint;

/**
 * 要打印的直线，(x1,y1)为起点，(x2,y2)为终点
 */
public class PrintLine
{
	private double x1;
	private double y1;
	private double x2;
	private double y2;

	public PrintLine(double x1, double y1, double x2, double y2)
	{
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	public double getX1()
	{
		return x1;
	}

	public double getY1()
	{
		return y1;
	}

	public double getX2()
	{
		return x2;
	}

	public double getY2()
	{
		return y2;
	}
}
