/*
 * Empty placeholder cell in a segment layout: it renders an empty div, occupies its colspan
 * columns when the segment packs lines, and reports SEGMENT_BLANK_HEIGHT whatever width it gets.
 * Its script builds a SegmentBlank from the base JSON plus colspan; it has no name and ignores
 * values.
 */
package com.solvovex.framework.taglib.segment.widgets;

import com.solvovex.framework.taglib.segment.SegmentElement;
import com.solvovex.framework.taglib.segment.SegmentElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class BlankTagImpl extends SegmentElement implements SegmentElementImplI
{
    private int colspan;

    @Override
    public void init() throws JspException
    {

    }

    @Override
    public String genHTML() throws JspException
    {
        // 创建占位符
        StringBuilder sb = new StringBuilder();
        sb.append("<div class=\"dw-segment-blank\"></div>");
        return sb.toString();
    }

    @Override
    public String genJS() throws JspException
    {
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("(function(){");
            sb.append("		return new SegmentBlank(");
            sb.append(toJSON());
            sb.append("		);");
            sb.append("}())");
            return sb.toString();
        }
        catch (Exception e)
        {
            throw new JspException("生成标签【nextLine】属性JSON数据时出错！", e);
        }
    }

    @Override
    public String toJSON() throws JspException
    {
        try
        {
            JSONObject jsonObject = new JSONObject(super.toJSON());
            jsonObject.put("colspan", colspan);
            return jsonObject.toString();
        }
        catch (JSONException e)
        {
            throw new JspException(e);
        }
    }

    @Override
    public int getItemColspan()
    {
        return colspan;
    }

    @Override
    public boolean getNextFollowed()
    {
        return false;
    }

    @Override
    public String getName()
    {
        return null;
    }

    @Override
    public void setValue(String value)
    {

    }

    public void setColspan(int colspan)
    {
        this.colspan = colspan;
    }

    /**
     * Writes the same field as setColspan, so the value clamped by the segment's packing replaces
     * the tag attribute and is what toJSON sends.
     */
    @Override
    public void setItemColspan(int colspan)
    {
        this.colspan = colspan;
    }

    /**
     * Returns 0, while calculateElementHeight returns the fixed blank height that the segment's
     * row sizing uses.
     */
    @Override
    public int calculateHeight() throws JspException
    {
        return 0;
    }

    @Override
    public int calculateElementHeight(int width) throws JspException
    {

        int minBlankHeight = SegmentElement.SEGMENT_BLANK_HEIGHT;
        return minBlankHeight;
    }

    @Override
    public int calculateElementWidth() throws JspException
    {
        return 0;
    }
}
