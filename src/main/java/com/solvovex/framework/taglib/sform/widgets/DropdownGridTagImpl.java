/*
 * Renders a dropdown-grid form widget as HTML and emits the JavaScript that builds its client-side
 * object. genHTML builds the inner markup (a text input, a dropdown button cell, a read-only mask
 * and a required-marker asterisk) and wraps it in an outer table whose layout depends on whether
 * labelValue is null. genJS wraps toJSON, which adds this class's eight string settings to the
 * parent's JSON. calculateElementHeight estimates the pixel height from the available width and
 * colspan. The setters must run before genJS or toJSON, because those settings are read only
 * there.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.sform.FormElementImplI;
import com.solvovex.framework.taglib.sform.FormUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class DropdownGridTagImpl extends TextElement implements FormElementImplI
{
	/**
	 * None of these eight settings affects the HTML. toJSON copies each one under a key equal to
	 * its field name, and org.json drops a key whose value is null.
	 */
	private String patentId;
	private String invalideMessage;
	private String fillMapping;
	private String jsAfterFill;
	private String ddgridDataName;
	private String visiableColNames;
	private String searchableColNames;
	private String widthConfig;

	/**
	 * Nothing is prepared here; all output is computed on demand by the generator methods.
	 */
	@Override
	public void init() throws JspException
	{
	}

	@Override
	public String genHTML() throws JspException
	{
		StringBuffer sbLabel = new StringBuffer();
		// The label markup is always built but only used in the labelled layout, where labelValue
		// is non-null and is inserted without escaping.
		sbLabel.append("<div class=\"dw-sform-dropdownGrid-label\" >"+labelValue+"</div>");
		  
		StringBuffer sbContent = new StringBuffer();
		sbContent.append("<div style=\"position:relative;width:100%;\">");
		sbContent.append("<table style=\"width:100%;\">");
		sbContent.append("		<thead>");
		sbContent.append("				<tr>");
		sbContent.append("						<th></th>");
		sbContent.append("						<th></th>");
		sbContent.append("				</tr>");
		sbContent.append("		</thead>");
		sbContent.append("		<tbody>");
		sbContent.append("				<tr>");
		sbContent.append("						<td>");
		// Styling comes from inherited flags. The title attribute appears only for a non-empty
		// title, and a hidden element gets display:none on the input alone.
		sbContent.append("								<input name=\"" + name + "\" type=\"text\" tabIndex=-1 class=\"dw-sform-dropdownGrid-widget\" "
				+ (title != null && !"".equals(title) ? "title=\"" + title + "\"" : "") + "style=\"font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:"
				+ (underline ? "underline" : "none") + ";font-style:" + (oblique ? "oblique" : "normal") + ";background-color:"
				+ (backgroundColor != null ? backgroundColor : "") + ";text-align:" + align + ";color:" + fontColor + ";"
				+ (!isHidden() ? "" : "display:none;") + "\"/>");
		sbContent.append("						</td>");
		sbContent.append("						<td style=\"width:22px;\">");
		sbContent.append("								<div class=\"dw-sform-dropdownGrid-lovbtn\" ></div>");
		sbContent.append("						</td>");
		sbContent.append("				</tr>");
		sbContent.append("		</tbody>");
		sbContent.append("</table>");
		// The read-only mask repeats the input's styling and is visible only when readonly is
		// true; otherwise it is emitted with display:none.
		sbContent.append("<label class=\"dw-sform-widget-readonlyMask\" style=\"font-weight:" + (bold ? "bold" : "normal") + ";text-decoration:"
				+ (underline ? "underline" : "none") + ";font-style:" + (oblique ? "oblique" : "normal") + ";background-color:" + (backgroundColor != null ? backgroundColor : "") + ";text-align:" + align + ";color:" + fontColor + ";"
				+ (readonly ? "" : "display:none;") + "\"></label>");
		// The asterisk is always emitted and only shown when required is true.
		sbContent.append("<span class=\"dw-sform-widget-required\"" + "style=\"" + (required ? "" : "display:none;") + "\">*</span>");
		sbContent.append("</div>			");
		
		StringBuffer sb = new StringBuffer();

		// Without a label the content fills a single cell and colspan is ignored.
		if (labelValue == null)
		{
			sb.append("		<table class=\"dw-sform-dropdownGrid\" id=\"" + domID + "\">			");
			sb.append("			<tbody>															");
			sb.append("				<tr>														");
			sb.append("					<td>													");
			sb.append(sbContent.toString());
			sb.append("					</td>													");
			sb.append("				</tr>														");
			sb.append("			</tbody>														");
			sb.append("		</table>															");
		}
		else
		{
			sb.append("		<table class=\"dw-sform-dropdownGrid\" id=\"" + domID + "\"> 			");
			sb.append("			<thead> 														");
			sb.append("				<tr> 														");
			// An empty header row of colspan cells fixes the column count. For example, colspan 3
			// gives three th cells, a label cell spanning 1 and a content cell spanning 2.
			for (int i = 1; i <= colspan; i++)
				sb.append("				<th></th>												");
			sb.append("				</tr> 														");
			sb.append("			</thead>														");
			sb.append("			<tbody>															");
			sb.append("				<tr>														");
			sb.append("					<td colspan=\"1\">										");
			sb.append(sbLabel.toString());
			sb.append("					</td>													");
			sb.append("					<td colspan=\"" + (colspan - 1) + "\">						");
			sb.append(sbContent.toString());
			sb.append("					</td>													");
			sb.append("				</tr>														");
			sb.append("			</tbody>														");
			sb.append("		</table>															");
		}
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException
	{
		StringBuffer sb = new StringBuffer();
		// The result is a bare expression, new SDropdownGrid({...}), with no trailing semicolon.
		sb.append("new SDropdownGrid(");

		try
		{
			sb.append(toJSON());
		}
		catch (Exception e)
		{
			// Any failure from toJSON is rethrown with a message naming the element.
			throw new JspException("生成标签【lovInput:" + name + "】属性JSON数据时出错！", e);

		}

		sb.append(")");
		return sb.toString();

	}

	@Override
	public String toJSON() throws JspException
	{

		try
		{
			// The parent's output is reparsed, so it must be the text of a JSON object, or a
			// JSONException results.
			String jsonStr = super.toJSON();

			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("fillMapping", fillMapping);
			jsonObject.put("jsAfterFill", jsAfterFill);
			jsonObject.put("ddgridDataName", ddgridDataName);
			jsonObject.put("visiableColNames", visiableColNames);
			jsonObject.put("searchableColNames", searchableColNames);
			jsonObject.put("widthConfig", widthConfig);
			jsonObject.put("patentId", patentId);
			jsonObject.put("invalideMessage", invalideMessage);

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

		return this.colspan;
	}

	@Override
	public boolean getNextFollowed()
	{

		return this.nextTagFollowed;
	}

	@Override
	public String getName()
	{

		return this.name;
	}

	public void setFillMapping(String fillMapping)
	{
		this.fillMapping = fillMapping;
	}

	public void setJsAfterFill(String jsAfterFill)
	{
		this.jsAfterFill = jsAfterFill;
	}

	public void setDdgridDataName(String ddgridDataName)
	{
		this.ddgridDataName = ddgridDataName;
	}

	public void setVisiableColNames(String visiableColNames)
	{
		this.visiableColNames = visiableColNames;
	}

	public void setSearchableColNames(String searchableColNames)
	{
		this.searchableColNames = searchableColNames;
	}

	public void setWidthConfig(String widthConfig)
	{
		this.widthConfig = widthConfig;
	}

	public void setPatentId(String patentId)
	{
		this.patentId = patentId;
	}
	
	
	
	@Override
	public void setItemColspan(int colspan)
	{
		this.colspan = colspan;

	}
	
	
	/**
	 * Example: width 600 and colspan 2 give labelContentWidth 300-12=288. If the text height there
	 * is 18, content height is max(25,18)=25 and the result is 25+21=46.
	 */
	@Override
	public int calculateElementHeight(int width) throws JspException
	{

		// 首先知道元素的宽度
		if (width <= 0)
			return 0;
		int dropDownProductionNameWidgetHeight = 25;

		// 如果有标题
		// 则计算文字在该宽度内的高度（减去左右内边距）
		int labelContentWidth = width / colspan - 6 - 6;

		int titleHeight = FormUtil.calcTextContentHeight(labelValue, labelContentWidth);

		int elementContentHeight = dropDownProductionNameWidgetHeight;
		if (elementContentHeight <= titleHeight)
			elementContentHeight = titleHeight;

		int bottomWidgetPanelHeight = 1;
		
		// 加上上下内边距与上下边框
		return elementContentHeight + 9 + 9 + 1
				+ 1 + bottomWidgetPanelHeight;

	}
	public void setInvalideMessage(String invalideMessage)
	{
		this.invalideMessage = invalideMessage;
	}


}
