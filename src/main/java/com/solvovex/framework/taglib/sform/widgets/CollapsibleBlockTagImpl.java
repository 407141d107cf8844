/*
 * A full-width collapsible block inside a form that lays out its own children on a grid of its own
 * colCount, using FormTagImpl's static helpers. An optional first child of type
 * CollapsibleBlockTitleTagImpl replaces the default title markup, and the remaining children are
 * the grid items. The matrix is rebuilt on every call rather than cached. The reported height is
 * the title height plus the content height, or the title height alone while collapsed.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;
import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.sform.FormMatrix;
import com.solvovex.framework.taglib.sform.FormTagImpl;
import com.solvovex.framework.util.DataStore;

import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表单中可折叠的整行块：标题（首个子元素可为CollapsibleBlockTitle）加按表单列数排列的内容；
 * 折叠时只占标题的高度。
 */
public class CollapsibleBlockTagImpl extends FullColspanContainerElement implements FormElementImplI
{
	private static final long serialVersionUID = 1L;

	private String value;
	private boolean collapsed;
	private String fontColor;
	private int colCount;
	private String onExpand;
	private String onCollapse;
	private DataStore data;

	@Override
	public String genHTML() throws JspException
	{
		// Data fills only the grid items, because getItems excludes the title child.
		FormTagImpl.fillData(data, getItems(), name);
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-sform-collapsibleBlock\">");
		if (hasTitle())
		{
			sb.append(getChildren().get(0).genHTML());
		}
		else
		{
			// Without a title child, a default title is built from value. That value is also what
			// the form's fillData sets through setValue.
			sb.append("<div class=\"dw-sform-collapsibleBlock-title\"><div class=\"dw-sform-collapsibleBlockTitle-collapbtn \"></div>"
					+ "<div class=\"dw-sform-collapsibleBlockTitle-text\" style=\"color:" + fontColor + ";\">" + (value != null ? value : "")
					+ "</div></div>");
		}
		// Collapsed content is still fully rendered and only hidden, so the client can expand it
		// later.
		sb.append("<div class=\"dw-sform-collapsibleBlock-content\" style=\"" + (collapsed ? "display:none;" : "") + "\">");
		sb.append(FormTagImpl.genMatrixHTML(FormTagImpl.initFormMatrix(getItems(), colCount), colCount));
		sb.append("</div>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			// Unlike the HTML, the script passes every child's script, including the title
			// child's.
			sb.append("new SCollapsibleBlock(" + toJSON());
			for (int i = 0; i < getChildren().size(); i++)
			{
				String tagJS = getChildren().get(i).genJS();
				if (tagJS != null && !"".equals(tagJS))
				{
					sb.append("," + tagJS);
				}
			}
			sb.append(")");
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【CollapsibleBlock:" + name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("value", value);
			jsonObject.put("collapsed", collapsed);
			jsonObject.put("fontColor", fontColor);
			jsonObject.put("colCount", colCount);
			jsonObject.put("onExpand", onExpand);
			jsonObject.put("onCollapse", onCollapse);
			jsonObject.put("hasTitle", hasTitle());
			// Indexes in this matrix count the grid items only, with the title child excluded.
			jsonObject.put("fMatrix", FormTagImpl.getFMatrixArray(FormTagImpl.initFormMatrix(getItems(), colCount)).toString());
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	/**
	 * 标题高度加上（未折叠时）内容各行的高度
	 */
	@Override
	public int calculateElementHeight(int width) throws JspException
	{
		if (isHidden())
		{
			return 0;
		}
		if (hasTitle())
		{
			// The title child is sized to the block's full width and to the fixed title height.
			getChildren().get(0).handleWidth(width);
			getChildren().get(0).handleHeight(FormElement.FORM_COLABLOCK_TITLE_HEIGHT);
		}
		FormMatrix matrix = FormTagImpl.initFormMatrix(getItems(), colCount);
		// Layout runs even when collapsed, so the children still receive their sizes. For example,
		// content lines totalling 120 give title height plus 120 when expanded and the title
		// height alone when collapsed.
		int contentHeight = FormTagImpl.layoutMatrix(matrix, colCount, width);
		return FormElement.FORM_COLABLOCK_TITLE_HEIGHT + (collapsed ? 0 : contentHeight);
	}

	private boolean hasTitle() throws JspException
	{
		return getChildren().size() > 0 && getChildren().get(0) instanceof CollapsibleBlockTitleTagImpl;
	}

	/**
	 * 标题以外的子元素
	 */
	private List<SImpl> getItems() throws JspException
	{
		// subList returns a view of the children list, not a separate list.
		return hasTitle() ? getChildren().subList(1, getChildren().size()) : getChildren();
	}

	@Override
	public int getItemColspan()
	{
		// A colspan of 0 makes FormTagImpl.getItemCols give the block every column of the parent
		// grid.
		return 0;
	}

	@Override
	public void setItemColspan(int val)
	{
	}

	@Override
	public boolean getNextFollowed()
	{
		return false;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setValue(String value)
	{
		this.value = value;
	}

	public void setCollapsed(boolean collapsed)
	{
		this.collapsed = collapsed;
	}

	public void setFontColor(String fontColor)
	{
		this.fontColor = fontColor;
	}

	/**
	 * The block's own column count for its content grid, separate from the parent form's.
	 */
	public void setColCount(int colCount)
	{
		this.colCount = colCount;
	}

	public void setOnExpand(String onExpand)
	{
		this.onExpand = onExpand;
	}

	public void setOnCollapse(String onCollapse)
	{
		this.onCollapse = onCollapse;
	}

	public void setData(DataStore data)
	{
		this.data = data;
	}
}
