/*
 * Renders a label as HTML with an inline font size and line height, and as a client-side MUILabel
 * constructor call; it also estimates its height for form layout. The tag sets the pixel font size
 * and line height before rendering. calculateElementHeight uses them to estimate how many lines
 * the text wraps to within the box width, then multiplies that count by the line height. Child
 * elements are rendered inside a suffix container and passed as extra constructor arguments.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.framework.util.StringUtil;
import com.solvovex.muif.taglib.MUISImpl;
import com.solvovex.muif.taglib.mform.MUIFormElementImplI;

import javax.servlet.jsp.JspException;

import org.json.JSONException;
import org.json.JSONObject;

public class MUILabelTagImpl extends MUIFormEntityElement implements
		MUIFormElementImplI {
	// 普通属性
	private String backgroundColor;
	private String value;
	private int finalFontSize;
	private int finalLineHeight;
	private String fontSize;
	private String lineHeight;

	@Override
	public void init() throws JspException {
		
	}

	@Override
	public String genHTML() throws JspException {
		StringBuffer sb = new StringBuffer();
		
		sb.append("<div "+ "id=\"" + domID + "\" "+ "class=\"dw-mui-mform-label\" " + "name=\"" + name+ "\" "+"style=\"background-color:"+(backgroundColor!=null?backgroundColor:"")+";\">");
		
		//文本
		sb.append("<div class=\"dw-mui-mform-label-text\" style=\"font-size:"+finalFontSize+"px; line-height:"+finalLineHeight+"px; \">"+ value + "</div>");
		
		//后置容器
		sb.append("<div class=\"dw-mui-mform-label-suffix\">");
		
		// 调用子标签的genHTML（），获取其HTML。标签的拼装由子标签内部完成。
		for (int i = 0; i < getChildren().size(); i++) {
			String html = getChildren().get(i).genHTML();
			if (html != null && !"".equals(html)) {
				sb.append(html);
			}
		}
		
		sb.append("</div>");
		sb.append("</div>");
		
		return sb.toString();
	}

	@Override
	public String genJS() throws JspException {
		// 一般而言，一个标签的JS就是new构造函数，

		try {
			StringBuffer sb = new StringBuffer();
			// Children whose genJS is null or empty add no argument. Errors from any child are
			// wrapped with the label name in the message.
			sb.append("new MUILabel(");
			sb.append(this.toJSON());

			// 如果子标签的java对象生成的js不为空，则加上逗号。标签的拼装由子标签内部完成。
			for (int i = 0; i < getChildren().size(); i++) {
				MUISImpl tag = getChildren().get(i);
				String tagJS = tag.genJS();
				if (tagJS != null && !"".equals(tagJS)) {
					sb.append("," + tag.genJS());
				}
			}

			sb.append(")");
			return sb.toString();
		} catch (Exception e) {
			throw new JspException("生成标签【MUILabel:" + name + "】属性JSON数据时出错！",e);
		}
	}

	@Override
	public String toJSON() throws JspException {
		try {
			// 父类Impl的属性转化为JSON
			String jsonStr = super.toJSON();
			JSONObject jsonObject = new JSONObject(jsonStr);
			// 本子类的属性转化为JSON
			jsonObject.put("backgroundColor", backgroundColor);
			jsonObject.put("value", value);
			// Both the keyword strings and their resolved pixel values are sent to the client.
			jsonObject.put("fontSize", fontSize);
			jsonObject.put("lineHeight", lineHeight);
			jsonObject.put("finalFontSize", finalFontSize);
			jsonObject.put("finalLineHeight", finalLineHeight);
			return jsonObject.toString();
		} catch (JSONException e) {
			throw new JspException(e);
		}
	}

	/** ************************* 函数 ****************************** **/
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}


	public String getValue() {
		return value;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setFontSize(String fontSize) {
		this.fontSize = fontSize;
	}

	public String getFontSize() {
		return fontSize;
	}

	public void setLineHeight(String lineHeight) {
		this.lineHeight = lineHeight;
	}

	public String getLineHeight() {
		return lineHeight;
	}

	@Override
	public int calculateElementHeight(int boxWidth) throws JspException {

		// 最终元素的高度
		int totalHeight = 0;
		
		// 文本内容的高度（行数乘以行高）。
		int height = 0;
		
		// L类元素的宽度（即元素的盒宽 ，减去边框、边距、填充）。
		int contentWidth = boxWidth - getMarginLeft() - getBorderLeft() - getPaddingLeft() - getPaddingRight() - getBorderRight()- getMarginRight();
		
		// 若L类元素的宽度不大于0或元素隐藏，则返回高度为0。
		if (contentWidth > 0&&!isHidden()) {
			height = caculLineNum(value,contentWidth)* finalLineHeight;
			
			// Vertical margins, borders and padding are added only in this branch. An empty or
			// null value gives 0 lines, so the result is just those spacings.
			totalHeight = getMarginTop() + height + getBorderTop()+ getPaddingTop() + getPaddingBottom() + getBorderBottom()+ getMarginBottom();

		}
		
		return totalHeight;
	}
	
	public void setFinalFontSize(int finalFontSize) {
		this.finalFontSize = finalFontSize;
	}

	public int getFinalFontSize() {
		return finalFontSize;
	}

	public void setFinalLineHeight(int finalLineHeight) {
		this.finalLineHeight = finalLineHeight;
	}

	public int getFinalLineHeight() {
		return finalLineHeight;
	}

	
	@Override
	public void setLabelWidthScale(String width) {
	}

	@Override
	public String getLabelWidthScale() {
		return null;
	}

	@Override
	public void setValueWidthScale(String width) {
	}

	@Override
	public String getValueWidthScale() {
		return null;
	}
	
	/***************************** 私有函数 ********************************/
	private int caculLineNum(String labelValue,int contentWidth) {
		int i = 0;
		if(null != labelValue && !"".equals(labelValue) && contentWidth > 0){
			double needWidth = getLabelNeedWidth(labelValue);
			double linecount;
			if(Math.ceil(needWidth / contentWidth)>0){
				linecount = Math.ceil(needWidth / contentWidth);
				
			}else{
				linecount = 1;
			}
			i = (int)linecount;
		}

		return i;
	}
	
	/**
	 * Width estimate: getChnNumber(labelValue) times finalFontSize, plus getchrNumber(labelValue)
	 * times finalFontSize halved with integer division. For example, counts of 4 and 10 at size 14
	 * give 56 + 70 = 126.
	 */
	private int getLabelNeedWidth(String labelValue){
		return null != labelValue && !"".equals(labelValue)?StringUtil.getChnNumber(labelValue)*this.finalFontSize+StringUtil.getchrNumber(labelValue)*this.finalFontSize/2:0;
	}
}
