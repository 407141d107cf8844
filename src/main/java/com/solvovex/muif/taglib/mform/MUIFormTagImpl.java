/*
 * Renders a form tag as a div wrapping its children's HTML, and as a script that builds a MUIForm
 * from its JSON plus its children's scripts. calculateHeight stacks the children, giving each the
 * content width and summing their heights. Before the HTML is built, fillData copies the single
 * DataStore row into the children by name. Every child must implement MUIFormElementImplI, because
 * init, calculateHeight and fillData cast each child to it.
 */
package com.solvovex.muif.taglib.mform;

import com.solvovex.framework.util.DataFormat;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;

import java.util.Date;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MUI表单实现：子元素自上而下每个占一行，表单高度为各元素高度之和。
 */
public class MUIFormTagImpl extends MUISImpl
{
	private static final long serialVersionUID = 1L;

	private String name;
	private String domID;
	private String dataSource;
	private String widthScale;
	private DataStore data;

	/**
	 * widthScale（“标签:值”）配置时，下发给各子元素
	 */
	@Override
	public void init() throws JspException
	{
		if (widthScale == null || "".equals(widthScale))
		{
			return;
		}
		// Example: "30:70" gives every child a label scale of "30" and a value scale of "70"; the
		// string must contain a colon, since scales[1] is read.
		String[] scales = widthScale.split(":");
		for (int i = 0; i < getChildren().size(); i++)
		{
			MUIFormElementImplI child = (MUIFormElementImplI) getChildren().get(i);
			child.setLabelWidthScale(StringUtil.trim(scales[0]));
			child.setValueWidthScale(StringUtil.trim(scales[1]));
		}
	}

	@Override
	public String genHTML() throws JspException
	{
		// Values are filled first so that each child renders with its data; a data source of
		// several rows ends rendering with a JspException.
		fillData();
		StringBuffer sb = new StringBuffer();
		// The form is also hidden when layout left it a box height of 0; display type 0 adds
		// inline-block styling.
		sb.append("<div id=\"" + domID + "\" name=\"" + name + "\" class=\"dw-mui-mform\" style=\"width:" + getContentWidth() + "px; height:"
				+ getContentHeight() + "px; margin-top:" + getMarginTop() + "px; margin-right:" + getMarginRight() + "px; margin-bottom:"
				+ getMarginBottom() + "px; margin-left:" + getMarginLeft() + "px;"
				+ (getDisplayType() == 0 ? "display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;" : "")
				+ (isHidden() || getBoxHeight() == 0 ? "display:none;" : "") + "\">");
		for (int i = 0; i < getChildren().size(); i++)
		{
			String html = getChildren().get(i).genHTML();
			if (html != null && !"".equals(html))
			{
				sb.append(html);
			}
		}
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
			sb.append("\t\treturn new MUIForm(");
			// Each child script follows the form's JSON as a further constructor argument, e.g.
			// new MUIForm(json,childA,childB), inside an immediately called function.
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
			throw new JspException("生成标签【MUIForm:" + name + "】属性JSON数据时出错！", e);
		}
	}

	@Override
	public String toJSON() throws JspException
	{
		try
		{
			// org.json drops a key that is put with a null value, so unset attributes are left out
			// of the JSON.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("name", name);
			jsonObject.put("domID", domID);
			jsonObject.put("dataSource", dataSource);
			jsonObject.put("widthScale", widthScale);
			return jsonObject.toString();
		}
		catch (JSONException e)
		{
			throw new JspException(e);
		}
	}

	/**
	 * 各子元素在内容宽度下的高度之和；同时设置各子元素的盒尺寸。隐藏元素不占空间。
	 */
	@Override
	public int calculateHeight() throws JspException
	{
		if (isHidden())
		{
			return 0;
		}
		int width = getContentWidth();
		int totalHeight = 0;
		for (int i = 0; i < getChildren().size(); i++)
		{
			MUISImpl child = getChildren().get(i);
			// Each child gets the content width, and the height it reports becomes its box height;
			// e.g. a single dropdown above a vertical three-option radio group adds
			// MUIFORM_DROPDOWN_HEIGHT and 3 × MUIFORM_RADIO_HEIGHT_PERROW.
			child.handleWidth(width);
			int height = ((MUIFormElementImplI) child).calculateElementHeight(width);
			child.handleHeight(height);
			totalHeight += height;
		}
		return totalHeight;
	}

	@Override
	public int calculateWidth() throws JspException
	{
		return 0;
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// The form keeps no init scripts of its own and passes them up, so it must have a parent.
		MUISImpl parent = getParent();
		if (parent == null)
		{
			throw new JspException("解析【MUIFormTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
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
			// The several-rows JspException is caught below and wrapped again; zero rows leave the
			// children's values untouched.
			if (data.rowCount() > 1)
			{
				throw new JspException("MUIForm标签【" + name + "】的数据源格式错误！");
			}
			if (data.rowCount() == 0)
			{
				return;
			}
			DataObject dataObj = data.getRow(0);
			for (int i = 0; i < getChildren().size(); i++)
			{
				MUIFormElementImplI tag = (MUIFormElementImplI) getChildren().get(i);
				String tagName = tag.getName();
				// Only a child whose non-empty name is a column of the row is set; a null or empty
				// cell sets null, and a Date is formatted with STANDARD_DATETIME_TRANSFORM_FORMAT.
				if (tagName != null && !"".equals(tagName) && dataObj.containsKey(tagName))
				{
					Object valueObj = dataObj.getObject(tagName);
					String value = null;
					if (valueObj != null && !"".equals(valueObj))
					{
						value = (valueObj instanceof Date) ? DataFormat.formatValue(valueObj, MUIFormConstants.STANDARD_DATETIME_TRANSFORM_FORMAT) : valueObj.toString();
					}
					tag.setValue(value);
				}
			}
		}
		catch (Exception e)
		{
			throw new JspException("解析MUIForm标签【" + name + "】的数据源出错！", e);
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

	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}

	public void setWidthScale(String widthScale)
	{
		this.widthScale = widthScale;
	}

	public void setData(DataStore data)
	{
		this.data = data;
	}
}
