/*
 * Renders a mobile form through three paths that share one row-breaking rule, initLines.
 * calculateHeight sizes each child row by row. genHTML first fills child values from the data
 * store, then emits a table with one cell per child. genJS emits a constructor call that carries
 * this form's JSON followed by each child's script. Lines are rebuilt from the current children on
 * each call, and every child must implement MFormElementImplI because each path casts to it.
 */
package com.solvovex.framework.mobileTaglib.mform;

import com.solvovex.framework.mobileTaglib.MImpl;
import com.solvovex.framework.util.DataFormat;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机版表单实现：子元素按colCount列逐行排列，行高取该行元素高度的最大值。
 */
public class MFormTagImpl extends MImpl
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String domID;
	private String action;
	private String dataSource;
	/**
	 * Must be positive, because calculateHeight divides the content width by it.
	 */
	private int colCount;
	private int labelValueWidth;
	private DataStore data;

	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		// Runs before any child renders, so the values it sets appear in the children's HTML.
		fillData();
		StringBuffer sb = new StringBuffer();
		sb.append("<div id=\"" + domID + "_container\" style=\"width:" + getContentWidth() + "px; height:" + getContentHeight()
				+ "px; margin-top:" + getMarginTop() + "px; margin-right:" + getMarginRight() + "px; margin-bottom:"
				+ getMarginBottom() + "px; margin-left:" + getMarginLeft() + "px; overflow:hidden;" + (isHidden() ? "display:none;" : "")
				+ "\">");
		sb.append("<form id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-mform\""
				+ (action != null ? " action=\"" + action + "\" method=\"post\"" : "") + " onsubmit=\"return false;\">");
		sb.append("<table class=\"dw-mform-table\" style=\"width:100%;\"><thead><tr>");
		// One empty header cell per column gives the table its column count, so the colspan values
		// below line up.
		for (int k = 0; k < colCount; k++)
		{
			sb.append("<th></th>");
		}
		sb.append("</tr></thead><tbody>");
		List<List<MImpl>> lines = initLines();
		for (int i = 0; i < lines.size(); i++)
		{
			sb.append("<tr>");
			for (int j = 0; j < lines.get(i).size(); j++)
			{
				MImpl item = lines.get(i).get(j);
				String html = item.genHTML();
				// A hidden child still keeps a cell, without colspan, so the row structure matches
				// initLines; a null child HTML leaves the cell empty.
				sb.append(item.isHidden() ? "<td style=\"display:none;\">" : "<td colspan=\"" + getItemCols(item) + "\">");
				if (html != null)
				{
					sb.append(html);
				}
				sb.append("</td>");
			}
			sb.append("</tr>");
		}
		sb.append("</tbody></table>");
		sb.append("</form>");
		sb.append("</div>");
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		try
		{
			StringBuffer sb = new StringBuffer();
			sb.append("(function(){");
			// With one child the result reads like (function(){ return new MForm({...},new
			// MCheckbox({...})); }()); a child returning null or an empty string adds no argument.
			sb.append("\t\treturn new MForm(");
			sb.append(toJSON());
			for (int i = 0; i < getChildren().size(); i++)
			{
				String tagJS = getChildren().get(i).genJS();
				if (tagJS != null && !"".equals(tagJS))
				{
					sb.append("," + tagJS);
				}
			}
			sb.append("\t\t);");
			sb.append("}())");
			return sb.toString();
		}
		catch (Exception e)
		{
			throw new JspException("生成标签【Mform:" + name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// Starts from the inherited layout JSON and adds the form attributes; in org.json a
			// null value, such as an unset action, leaves its key out.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", name);
			jsonObject.put("domID", domID);
			jsonObject.put("action", action);
			jsonObject.put("dataSource", dataSource);
			jsonObject.put("colCount", colCount);
			jsonObject.put("labelValueWidth", labelValueWidth);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	/**
	 * 各行高度之和；同时按各元素占用的宽度、所在行高设置其盒尺寸。隐藏元素不占空间。
	 */
	@Override
	public int calculateHeight() throws JspException
	{
		if (isHidden())
		{
			return 0;
		}
		// Uses integer division: width 320 with 3 columns gives 106 per column, so a two-column
		// item gets 212 and the 2 leftover pixels stay unused.
		int colWidth = getContentWidth() / colCount;
		int totalHeight = 0;
		List<List<MImpl>> lines = initLines();
		for (int i = 0; i < lines.size(); i++)
		{
			int lineHeight = 0;
			for (int j = 0; j < lines.get(i).size(); j++)
			{
				MImpl item = lines.get(i).get(j);
				// Hidden items neither receive a width nor raise the line height.
				if (!item.isHidden())
				{
					int itemWidth = colWidth * getItemCols(item);
					item.handleWidth(itemWidth);
					lineHeight = Math.max(lineHeight, ((MFormElementImplI) item).calculateElementHeight(itemWidth));
				}
			}
			// Second pass: once the tallest element is known, every visible item on the line gets
			// that height and every hidden item gets 0.
			for (int j = 0; j < lines.get(i).size(); j++)
			{
				MImpl item = lines.get(i).get(j);
				item.handleHeight(item.isHidden() ? 0 : lineHeight);
			}
			totalHeight += lineHeight;
		}
		return totalHeight;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		return getMinWidth();
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// The form keeps no after-init script itself and hands it up to its parent, so it must be
		// nested under one.
		MImpl parent = getParent();
		if (parent == null)
		{
			throw new JspException("解析【MFormTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}

	/**
	 * 按顺序把元素排成行：放不下的元素换到新行；colspan大于列数时取列数。
	 */
	private List<List<MImpl>> initLines() throws JspException
	{
		// The first line exists even when there are no children, so an empty form still renders
		// one empty row.
		List<List<MImpl>> lines = new ArrayList<List<MImpl>>();
		List<MImpl> line = new ArrayList<MImpl>();
		lines.add(line);
		int remain = colCount;
		for (int i = 0; i < getChildren().size(); i++)
		{
			MFormElementImplI tag = (MFormElementImplI) getChildren().get(i);
			if (tag.getItemColspan() > colCount)
			{
				tag.setItemColspan(colCount);
			}
			// Hidden items take no columns, so they join the current line without pushing later
			// items onto a new one.
			int cols = ((MImpl) tag).isHidden() ? 0 : getItemCols((MImpl) tag);
			// Wraps only when an item does not fit. For example, with 3 columns and colspans 2, 2
			// and 0: the first item leaves 1 column free, the second needs 2 and starts line two,
			// and the third counts as 3 and starts line three.
			if (remain < cols)
			{
				line = new ArrayList<MImpl>();
				lines.add(line);
				remain = colCount;
			}
			line.add((MImpl) tag);
			remain -= cols;
		}
		return lines;
	}

	private int getItemCols(MImpl item)
	{
		// A colspan of zero or less means the item takes the whole row.
		int cols = ((MFormElementImplI) item).getItemColspan();
		return cols <= 0 ? colCount : cols;
	}

	/**
	 * 数据源首行中与元素name同名的列值设置到元素上（数据源最多一行）
	 */
	private void fillData() throws JspException
	{
		if (data == null)
		{
			return;
		}
		try
		{
			if (data.rowCount() > 1)
			{
				throw new JspException("MForm标签【" + name + "】的数据源格式错误！");
			}
			if (data.rowCount() == 0)
			{
				return;
			}
			DataObject dataObj = data.getRow(0);
			for (int i = 0; i < getChildren().size(); i++)
			{
				MFormElementImplI tag = (MFormElementImplI) getChildren().get(i);
				String tagName = tag.getName();
				// Only children whose non-empty name matches a column are touched; all other
				// children keep their values.
				if (tagName != null && !"".equals(tagName) && dataObj.containsKey(tagName))
				{
					Object valueObj = dataObj.getObject(tagName);
					String value = null;
					// A null or empty-string value sets the child's value to null; a Date is
					// formatted with the standard date-time pattern, and anything else uses
					// toString.
					if (valueObj != null && !"".equals(valueObj))
					{
						value = (valueObj instanceof Date) ? DataFormat.formatValue(valueObj, MFormConstants.STANDARD_DATETIME_TRANSFORM_FORMAT) : valueObj.toString();
					}
					tag.setValue(value);
				}
			}
		}
		catch (Exception e)
		{
			throw new JspException("解析MForm标签【" + name + "】的数据源出错！", e);
		}
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public void setAction(String action)
	{
		this.action = action;
	}

	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}

	public void setColCount(int colCount)
	{
		this.colCount = colCount;
	}

	public void setLabelValueWidth(int labelValueWidth)
	{
		this.labelValueWidth = labelValueWidth;
	}

	public void setData(DataStore data)
	{
		this.data = data;
	}
}
