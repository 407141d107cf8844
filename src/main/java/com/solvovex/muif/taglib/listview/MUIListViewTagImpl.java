/*
 * Holds the settings of one list view and renders it. genHTML first lays out widths, then emits an
 * empty div whose style carries the computed sizes and margins. genJS emits the client constructor
 * call with this element's JSON followed by the script of each child. The data store set by the
 * tag is read only for its row count.
 */
package com.solvovex.muif.taglib.listview;

import com.solvovex.framework.util.DataStore;
import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUIListViewTagImpl extends MUIListViewSImpl
{
	private String name;

	private String height;

	private String dataSource;

	private String onclick;

	private String domID;

	private String listViewSessionId;

	private DataStore dataSourceDS;

	public void init() throws JspException
	{

	}

	public String genHTML() throws JspException
	{
		// Widths are worked out before the style is written, starting from the box width the
		// element already holds.
		this.calculateListViewSImplWidth(getBoxWidth());

		StringBuffer sb = new StringBuffer();

		// Display type 0 adds inline-block with legacy-browser hack declarations; when hidden,
		// display:none comes later in the same style and so overrides it.
		sb.append("<div class=\"dw-mui-listview\" id=\"" + domID + "\" name=\"" + name + "\" style=\"width:" + getContentWidth() + "px; height:"
				+ getContentHeight() + "px;" + "margin-top:" + getMarginTop() + "px;" + "margin-right:" + getMarginRight() + "px;"
				+ "margin-bottom:" + getMarginBottom() + "px;" + "margin-left:" + getMarginLeft() + "px;"
				+ ((getDisplayType() == 0)
						? ("display:inline-block;*display:inline;zoom:1;vertical-align:bottom;vertical-align:baseline\\0;")
						: (""))
				+ ((this.isHidden()) ? ("display:none;") : ("")) + "\">");

		sb.append("</div>");

		return sb.toString();
	}

	public String genJS() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("(function(){");
		sb.append("\t\treturn new MUIListView(");

		sb.append(toJSON());

		// Each child's script becomes an extra constructor argument after the JSON, separated by
		// commas; a child returning null or an empty string adds nothing, so no stray comma is
		// written.
		for (int i = 0; i < (getChildren()).size(); i++)
		{
			MUISImpl muisImple = getChildren().get(i);
			String tagJS = muisImple.genJS();

			if (tagJS != null && !"".equals(tagJS))
			{
				sb.append("," + tagJS);
			}
		}
		sb.append("\t\t);");
		sb.append("}())");

		return sb.toString();
	}

	public String toJSON() throws JspException
	{
		try
		{
			// Extends the superclass JSON with this list's fields. rowCount tells the client how
			// many rows the data source holds, so dataSourceDS must be set before this runs.
			JSONObject jsonObject = new JSONObject(super.toJSON());
			jsonObject.put("domID", domID);
			jsonObject.put("height", height);
			jsonObject.put("name", name);
			jsonObject.put("onclick", onclick);
			jsonObject.put("listViewSessionId", listViewSessionId);
			jsonObject.put("rowCount", dataSourceDS.rowCount());

			return jsonObject.toString();
		} catch (JSONException ex)
		{
			throw new JspException(ex);
		}
	}

	public int calculateHeight() throws JspException
	{
		return 0;
	}

	public int calculateWidth() throws JspException
	{
		// Constant width of 200, and calculateHeight always returns 0, regardless of rows or
		// children.
		return 200;
	}

	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		// Post-initialisation script is handed to the parent rather than collected here; a missing
		// parent throws.
		MUISImpl parent = getParent();
		if (parent == null)
			throw new JspException("解析【MUIDiyTagImpl】时，找不到父元素。");

		parent.addAfterInitJS(afterInitJS);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getHeight()
	{
		return height;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public String getDomID()
	{
		return domID;
	}

	public void setDomID(String domID)
	{
		this.domID = domID;
	}

	public String getDataSource()
	{
		return dataSource;
	}

	public void setDataSource(String dataSource)
	{
		this.dataSource = dataSource;
	}

	public void setOnclick(String onclick)
	{
		this.onclick = onclick;
	}

	public String getOnclick()
	{
		return onclick;
	}

	public void setListViewSessionId(String listViewSessionId)
	{
		this.listViewSessionId = listViewSessionId;
	}

	public String getListViewSessionId()
	{
		return listViewSessionId;
	}

	public void setDataSourceDS(DataStore dataSourceDS)
	{
		this.dataSourceDS = dataSourceDS;
	}

	public DataStore getDataSourceDS()
	{
		return dataSourceDS;
	}
}
