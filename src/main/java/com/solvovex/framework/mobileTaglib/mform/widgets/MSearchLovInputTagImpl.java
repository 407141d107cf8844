/*
 * Renders a mobile-form search/LOV input as an HTML fragment plus a JavaScript constructor call,
 * and reports the height the widget needs in the form layout. genHTML builds a label part and a
 * content part separately, then wraps them in a one- or two-column table depending on whether a
 * label value is set. genJS wraps the JSON from toJSON in a new MSearchLovInput(...) call, and
 * toJSON adds the LOV settings held here to the inherited text-element JSON. Styling and the
 * required and readonly flags come from inherited text-element fields, so their setters must run
 * before genHTML, genJS or calculateElementHeight for the values to appear.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.mform.MFormElementImplI;
import com.solvovex.framework.mobileTaglib.mform.MFormUtil;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机版web评键值输入框<m:searchLovinput>实现类
 */
public class MSearchLovInputTagImpl extends MTextElement implements MFormElementImplI {
	// --------------------------------- 属性说明
	// ---------------------------------//
	private String fillMapping;// 设置lov返回结果与界面相关字段的映射关系
	/**
	 * Sent to the client as a number, and stays 0 when the attribute is never set; the generated
	 * HTML does not use it.
	 */
	private int maxLength;// 最长显示字符
	private String lovUrl;// lov弹出窗口url
	private String lovJS;// 与lov接入的方法名
	private String jsAfterFill;// 选择lov后，fill动作完成后触发的方法名
	private String fieldsClearOnChange;// 变更时清空的字段
	/**
	 * Like the other string settings in this class, these are only forwarded through toJSON and
	 * never written into the HTML.
	 */
	private String searchKeys;
	private String leftSourceKey;
	private String rightTopSourceKey;
	private String rightBottomSourceKey;
	private String selectionMode;

	/**
	 * Does no setup: all output is derived from the field values at the time genHTML and genJS
	 * run.
	 */
	@Override
	public void init() throws JspException {

	}

	@Override
	public String genHTML() throws JspException {
		// The label part is always built, but it reaches the output only in the branch where
		// labelValue is non-null.
		StringBuffer sbLabel = new StringBuffer();
		sbLabel.append("<div class=\"dw-mform-searchLovinput-label\">");
		// required
		sbLabel.append("<span class=\"dw-mform-widget-required\" style=\"" + (required ? "" : "display:none")
				+ "\">*</span>");
		// value
		sbLabel.append("<span class=\"dw-mform-searchLovinput-label-value\">" + labelValue + "</span>");
		sbLabel.append("</div>");

		StringBuffer sbContent = new StringBuffer();
		sbContent.append("<div style=\"position:relative;width:100%;\">");// start content div
		// This is the fallback required marker, shown only when the widget is required and has no
		// label. A required widget therefore shows exactly one star: in the label when there is
		// one, here otherwise.
		sbContent
				.append("<span class=\"dw-mform-widget-required-withoutLabelValue\"style=\"" + ((required && labelValue == null) ? "" : "display:none;")
						+ "\">*</span>");
		// Inner two-column table: the text input fills the first cell, and the LOV button sits in
		// a fixed 22px cell to its right.
		sbContent.append("<table style=\"width:100%;\">");
		sbContent.append("\t\t<thead>");
		sbContent.append("\t\t\t\t<tr>");
		sbContent.append("\t\t\t\t\t\t<th></th>");
		sbContent.append("\t\t\t\t\t\t<th></th>");
		sbContent.append("\t\t\t\t</tr>");
		sbContent.append("\t\t</thead>");
		sbContent.append("\t\t<tbody>");
		sbContent.append("\t\t\t\t<tr>");
		// tabIndex=-1 keeps the input below out of keyboard tab order. The title attribute is
		// emitted only for a non-empty title, a null backgroundColor becomes an empty CSS value,
		// and display:none is added when isHidden() is true.
		sbContent.append("\t\t\t\t\t\t<td>");
		// input
		sbContent.append("\t\t\t\t\t\t\t\t<input name=\"" + name
				+ "\" type=\"text\" tabIndex=-1 class=\"dw-mform-searchLovinput-widget\" " +
				(title==null||"".equals(title)?"":"title=\""+title+"\"") +
				"style=\"" + "font-weight:"+(bold?"bold":"normal")+";" +
				"text-decoration:"+(underline?"underline":"none") + ";" +
				"font-style:"+(oblique?"oblique":"normal") + ";" +
				"background-color:"+(backgroundColor==null?"":backgroundColor) + ";" +
				"text-align:"+align+";"+
				"color:"+fontColor+";" +
				(isHidden() ? "display:none;" : "") + "\"/>");
		sbContent.append("\t\t\t\t\t\t</td>");
		sbContent.append("\t\t\t\t\t\t<td style=\"width:22px;\">");
		// lovbtn
		sbContent.append("\t\t\t\t\t\t\t\t<div class=\"dw-mform-searchLovinput-lovbtn\" ></div>");
		sbContent.append("\t\t\t\t\t\t</td>");
		sbContent.append("\t\t\t\t</tr>");
		sbContent.append("\t\t</tbody>");
		sbContent.append("</table>");
		// A label carrying the same font styling as the input; it is displayed only when readonly
		// is true and is hidden otherwise.
		sbContent.append("<label class=\"dw-mform-widget-readonlyMask\" " 
				+ "style=\"font-weight:"+(bold?"bold":"normal")+";" +
				"text-decoration:"+(underline?"underline":"none") + ";" +
				"font-style:"+(oblique?"oblique":"normal") + ";" +
				"background-color:"+(backgroundColor==null?"":backgroundColor) + ";" +
				"text-align:"+align+";"+"color:"+fontColor+";" 
				+  (readonly ? "" : "display:none;") + "\">"
				+ "</label>");
		sbContent.append("</div>\t\t\t");// end content div
		/*-------------------content div over--------------------*/	
		StringBuffer sb = new StringBuffer();
		// Without a label, the content fills a single cell. With one, the header row gives the
		// label and value columns their classes, so the label sits in the left cell and the
		// content in the right.
		if (labelValue == null) {
			// content div
			sb.append("\t\t<table class=\"dw-mform-searchLovinput\" id=\"" + domID + "\">\t\t");
			sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append(sbContent.toString());// content div
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
		} else {
			sb.append("\t\t<table class=\"dw-mform-searchLovinput\" id=\"" + domID + "\"> \t");
			sb.append("\t\t\t<thead> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			// label
			sb.append("\t\t\t\t   <th class=\"dw-mform-widgets-lable-th\"></th> \t\t\t");
			// content
			sb.append("\t\t\t\t   <th class=\"dw-mform-widgets-value-th\"></th>\t\t\t");
			sb.append("\t\t\t\t</tr> \t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</thead>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t<tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t<tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append(sbLabel.toString());// label div
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t\t<td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append(sbContent.toString());// content div
			sb.append("\t\t\t\t\t</td>\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t\t</tr>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t\t</tbody>\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
			sb.append("\t\t</table>\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t");
		}
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		StringBuffer sb = new StringBuffer();
		sb.append("new MSearchLovInput(");
		// Any failure while building the JSON is rethrown with the tag name in the message, so the
		// failing tag can be identified from the page error.
		try {
			sb.append(toJSON());
		} catch (Exception e) {
			throw new JspException("生成标签【lovInput:" + name + "】属性JSON数据时出错！", e);
		}
		sb.append(")");
		return sb.toString();
	}

	@Override
	public String toJSON() throws JspException {
		try {
			// The parent JSON is parsed back into an object and the LOV keys are added after it,
			// so a same-named parent key is overwritten. With org.json, putting a null value
			// removes the key: unset string attributes are left out, while maxLength is always
			// present.
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			jsonObject.put("fillMapping", fillMapping);
			jsonObject.put("maxLength", maxLength);
			jsonObject.put("lovUrl", lovUrl);
			jsonObject.put("lovJS", lovJS);
			jsonObject.put("jsAfterFill", jsAfterFill);
			jsonObject.put("fieldsClearOnChange", fieldsClearOnChange);
			jsonObject.put("searchKeys", searchKeys);
			jsonObject.put("leftSourceKey", leftSourceKey);
			jsonObject.put("rightTopSourceKey", rightTopSourceKey);
			jsonObject.put("rightBottomSourceKey", rightBottomSourceKey);
			jsonObject.put("selectionMode", selectionMode);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}
	
	/**
	 * Colspan is inherited state; setItemColspan writes the same field this getter returns.
	 */
	@Override
	public int getItemColspan(){
		return colspan;
	}
	@Override
	public boolean getNextFollowed(){
		return nextTagFollowed;
	}
	
	@Override
	public String getName(){
		return name;
	}

	public void setFillMapping(String fillMapping) {
		this.fillMapping = fillMapping;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void setLovUrl(String lovUrl) {
		this.lovUrl = lovUrl;
	}

	public void setLovJS(String lovJS) {
		this.lovJS = lovJS;
	}

	public void setJsAfterFill(String jsAfterFill) {
		this.jsAfterFill = jsAfterFill;
	}

	public void setFieldsClearOnChange(String fieldsClearOnChange) {
		this.fieldsClearOnChange = fieldsClearOnChange;
	}

	public void setSearchKeys(String searchKeys) {
		this.searchKeys = searchKeys;
	}

	public void setLeftSourceKey(String leftSourceKey) {
		this.leftSourceKey = leftSourceKey;
	}

	public void setRightBottomSourceKey(String rightBottomSourceKey) {
		this.rightBottomSourceKey = rightBottomSourceKey;
	}

	public void setRightTopSourceKey(String rightTopSourceKey) {
		this.rightTopSourceKey = rightTopSourceKey;
	}

	public void setSelectionMode(String selectionMode) {
		this.selectionMode = selectionMode;
	}
	
	@Override
	public void setItemColspan(int colspan){
		this.colspan=colspan;
	}
	
	@Override
	public int calculateElementHeight(int width) throws JspException{
		int height = 0;
		// A width of zero or less, or a hidden widget, takes no height at all.
		if(width > 0 && !this.isHidden()){
			int widgetHeight = MFormElement.MFORM_SEARCH_LOVINPUT_HEIGHT;
			int labelPadding = 6;//标签列左右各留出的padding
			int verticalPadding = 3;//上下各留出的padding
			int fontBoderSpace = 1;//认为边框和字体及其padding空间总共为1px
			// The label column is taken as 30% of the width, rounded down. Its usable text width
			// subtracts 6px padding on each side and 1px for border and font. Example: width 200
			// gives floor(60)=60, then 60-6-6-1=47.
			int labelColWidth = (int)Math.floor(width*0.3);
			int labelContentWidth = labelColWidth - labelPadding - labelPadding - fontBoderSpace;
			int labelHeight = MFormUtil.calcTextContentHeight(labelValue,labelContentWidth);
			// The row is as tall as the larger of the fixed widget height and the wrapped label
			// height. Then 3px of padding above and below and 1px twice more are added, giving
			// max(...)+8.
			widgetHeight = (widgetHeight>labelHeight)?widgetHeight:labelHeight;
			height = widgetHeight + verticalPadding + verticalPadding + fontBoderSpace + fontBoderSpace;
		}
		return height;
	}
}
