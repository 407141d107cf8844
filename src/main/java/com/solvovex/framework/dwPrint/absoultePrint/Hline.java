/*
 * Merges horizontal segments that share one y into longer runs. add extends the open run when the
 * next segment starts at or before its end; otherwise it saves the run as a PrintLine and opens a
 * new one. The last open run is saved only by addExistHline. resetX discards the open run without
 * saving it.
 */
package com.solvovex.framework.dwPrint.absoultePrint;

import java.util.ArrayList;

public class Hline
{

	private double startX = -1;
	private double endX = -1;
	private double y;
	private ArrayList<PrintLine> hPrintLineList;

	public Hline(double y)
	{
		this.y = y;
		hPrintLineList = new ArrayList<PrintLine>();
	}

	public void add(double x1, double x2)
	{
		if (startX == -1)// 起始X轴坐标未设定
		{
			this.startX = x1;
			this.endX = x2;
		}
		else
		{
			if (x1 - endX > 0)// 两条横线不相连，结束上一条横线并开始一条新的横线
			{
				addHprintLineToList();// 已确定的横线添加到List中
				this.startX = x1;
				this.endX = x2;
			}
			else
			// 修改上一个横线的终点X轴坐标
			{
				endX = x2;
			}
		}

	}

	// 把最终得到的横线加入到List中
	private void addHprintLineToList()
	{
		if (startX != -1)
		{
			PrintLine printLine = new PrintLine(startX, y, endX, y);
			hPrintLineList.add(printLine);
		}
	}

	public void addExistHline()
	{
		if (startX != -1)
		{
			addHprintLineToList();
		}
	}

	// 重设X轴坐标
	public void resetX()
	{
		startX = -1;
		endX = -1;
	}

	public void setY(double y)
	{
		this.y = y;
	}

	public ArrayList<PrintLine> gethPrintLineList()
	{
		return hPrintLineList;
	}

}
