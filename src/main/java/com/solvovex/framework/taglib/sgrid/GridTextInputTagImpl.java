/*
 * Turns a grid text-input column into client-side JavaScript constructor text. Settings arrive
 * through the setters. toJSON adds them to the JSON produced by the inherited text-element
 * serialization, and genJS wraps that JSON, plus any pop-up menus added through addPopMenu, in a
 * single "new GridTextInput(...)" expression. The has* checks read the inherited tail string to
 * decide which column footers apply. The numeric getters return whatever totals were last stored
 * through the matching setters.
 */
package com.solvovex.framework.taglib.sgrid;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;

import org.json.JSONObject;

public class GridTextInputTagImpl extends GridTextElement  implements GridColumnI
{

    private static final long                serialVersionUID = 1L;
    private String                           dataType;
    private String                           mask;
    private boolean                          zeroDisplayAs0;
    private String                           sourceType;
    private String                           sourceMask;
    private double                           sum;
    private String                           tabFn;
    private double                           average;

    private double                           max;
    private double                           min;
    private String                           onmouseover;
    private String                           onmouseout;
    /**
     * Filled only by addPopMenu, in call order, and genJS emits the menus in that same order.
     */
    private ArrayList<GridPopMenuI>          gridPopMenu      = new ArrayList<GridPopMenuI>();

    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("new GridTextInput(" + this.toJSON());
            // The list is created with the object and never reassigned here, so this branch always
            // runs and an empty list still yields an empty ColMenu argument.
            if (gridPopMenu != null)
            {
                sb.append("\t\t, new ColMenu( \t");
                for (int i = 0; i < gridPopMenu.size(); i++)
                {
                    // The first menu gets no leading comma, so two menus A and B produce "new
                    // ColMenu( \tA\t\t,B\t\t)".
                    if (i == 0)
                        sb.append(gridPopMenu.get(i).genJS());
                    else
                        sb.append("\t\t," + gridPopMenu.get(i).genJS());
                }
                sb.append("\t\t)\t\t");
            }

            sb.append(")");
            return sb.toString();
        }
        catch (Exception e)
        {
            // Any failure, including one thrown by toJSON, reaches the JSP layer as a
            // JspException.
            throw new JspException(e);

        }

    }

    public void addPopMenu(GridPopMenuI popMenu)
    {
        gridPopMenu.add(popMenu);
    }

    public String toJSON() throws Exception
    {
        // The parent's JSON is parsed and extended rather than rebuilt, so keys set by the
        // inherited serialization survive unless one of the names below overwrites them.
        String jsonStr = super.toJSON();
        JSONObject jsonObject = new JSONObject(jsonStr);
        // With org.json, putting a null String removes the key, so unset text attributes are
        // simply absent from the output.
        jsonObject.put("dataType", dataType);
        jsonObject.put("mask", mask);
        jsonObject.put("zeroDisplayAs0", zeroDisplayAs0);
        jsonObject.put("sourceType", sourceType);
        jsonObject.put("sourceMask", sourceMask);
        // org.json rejects NaN or infinite doubles here with a JSONException, which genJS rewraps.
        jsonObject.put("sum", sum);
        jsonObject.put("tabFn", tabFn);
        jsonObject.put("average", average);
        jsonObject.put("max", max);
        jsonObject.put("min", min);
        jsonObject.put("onmouseover", onmouseover);
        jsonObject.put("onmouseout", onmouseout);
        return jsonObject.toString();
    }

    public void setDataType(String dataType)
    {
        this.dataType = dataType;
    }

    public void setMask(String mask)
    {
        this.mask = mask;
    }

    public void setZeroDisplayAs0(boolean zeroDisplayAs0)
    {
        this.zeroDisplayAs0 = zeroDisplayAs0;
    }

    public void setSourceType(String sourceType)
    {
        this.sourceType = sourceType;
    }

    public void setSourceMask(String sourceMask)
    {
        this.sourceMask = sourceMask;
    }

    public String getHead() throws JspException
    {
        return this.head;
    }

    public String getName() throws JspException
    {
        return this.name;
    }

    public int getWidth() throws JspException
    {

        // The inherited width is text, so "120" yields 120, while null or non-numeric text throws
        // NumberFormatException.
        return Integer.parseInt(this.width);
    }

    public void setSum(double sum)
    {
        this.sum = sum;
    }

    public String getDataType()
    {
        return this.dataType;
    }

    public String getMask()
    {
        return this.mask;
    }

    public boolean hasSum()
    {
        // This is a case-insensitive substring test on the inherited tail, so a tail of "Sum,MAX"
        // makes both hasSum and hasMax return true, and a null tail means no footer.
        if (this.tail != null && this.tail.toLowerCase().indexOf("sum") != -1)
            return true;
        return false;
    }

    public boolean getRequired() throws JspException
    {
        return required;
    }

    public String getSourceMask()
    {
        return sourceMask;
    }

    public String getTabFn()
    {
        return tabFn;
    }

    public void setTabFn(String tabFn)
    {
        this.tabFn = tabFn;
    }

    public boolean hasMax()
    {
        if (this.tail != null && this.tail.toLowerCase().indexOf("max") != -1)
            return true;
        return false;
    }

    public boolean hasMin()
    {
        if (this.tail != null && this.tail.toLowerCase().indexOf("min") != -1)
            return true;
        return false;
    }

    /**
     * As with the other checks, a tail containing "average" anywhere, in any case, counts.
     */
    public boolean hasAverage()
    {
        if (this.tail != null && this.tail.toLowerCase().indexOf("average") != -1)
            return true;
        return false;
    }

    public double getAverage()
    {
        return average;
    }

    public void setAverage(double average)
    {
        this.average = average;
    }

    public double getMax()
    {
        return max;
    }

    public void setMax(double max)
    {
        this.max = max;
    }

    public double getMin()
    {
        return min;
    }

    public void setMin(double min)
    {
        this.min = min;
    }

    public String getOnmouseover()
    {
        return onmouseover;
    }

    public void setOnmouseover(String onmouseover)
    {
        this.onmouseover = onmouseover;
    }

    public String getOnmouseout()
    {
        return onmouseout;
    }

    public void setOnmouseout(String onmouseout)
    {
        this.onmouseout = onmouseout;
    }

}
