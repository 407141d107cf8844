/*
 * Builds vertical lines from box-drawing corner characters. A char from ┌┬┐ records a start point.
 * A later char from └┴┘ at the same x closes the first stored start with that x into a PrintLine
 * and removes that start. An end with no matching start is ignored, and a start that is never
 * closed stays pending and produces no line.
 */
package com.solvovex.framework.dwPrint.absoultePrint;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.MathUtil;

import java.util.ArrayList;

public class Vline
{
	private DataStore			vStartPositionDS					= new DataStore();
	private ArrayList<PrintLine>	vPrintLineList								= new ArrayList<PrintLine>();

	public void add(double x, double y, char word) throws AppException
	{
		// Both coordinates go through MathUtil.round with 3 before they are stored or compared, so
		// the exact == test in getVstartPosition compares values rounded the same way.
		x=MathUtil.round(x, 3);
		y=MathUtil.round(y, 3);
		String vLineStartTabs = "┌┬┐";
		String vLineEndTabs = "└┴┘";

		if (vLineStartTabs.indexOf(word) != -1)
		{
			addStartPositionToDS(x, y);
		}
		else if (vLineEndTabs.indexOf(word) != -1)
		{
			DataObject startPosition = getVstartPosition(x);
			if (startPosition != null)
			{
				addPrintLineToList(startPosition.getDouble("x"), startPosition.getDouble("y"), x, y);
				vStartPositionDS.remove(startPosition);
			}
		}
	}

	private DataObject getVstartPosition(double x) throws AppException
	{
		DataObject dbo = null;
		for(int i=0;i<vStartPositionDS.rowCount();i++)
		{
			dbo = vStartPositionDS.get(i);
			if(dbo.getDouble("x")==x)
			{
				return dbo;
			}
		}
		return null;
	}

	private void addStartPositionToDS(double x, double y) throws AppException
	{
		DataObject startPostion = new DataObject();
		startPostion.put("x", x);
		startPostion.put("y", y);
		vStartPositionDS.addRow(startPostion);
	}

	private void addPrintLineToList(double x1, double y1, double x2, double y2)
	{
		PrintLine printLine = new PrintLine(x1, y1, x2, y2);
		vPrintLineList.add(printLine);
	}

	public ArrayList<PrintLine> getvPrintLineList()
	{
		return vPrintLineList;
	}

}
