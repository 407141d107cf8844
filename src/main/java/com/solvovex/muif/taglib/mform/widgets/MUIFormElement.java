/*
 * Serves as a base class for form widgets, holding pixel height constants used in layout and
 * default members that render nothing. genHTML and genJS return null, which the widgets' genJS
 * loops skip. addAfterInitJS forwards script to the parent element.
 */
package com.solvovex.muif.taglib.mform.widgets;

import com.solvovex.muif.taglib.MUISImpl;

import javax.servlet.jsp.JspException;

public class MUIFormElement extends MUISImpl {
	
	//表单标题元素高度
	public static final int MUIFORM_TITLE_HEIGHT 			= 45;
	//表单输入框标签每行高度
	public static final int MUIFORM_LABELVALUE_HEIGHT_PER_LINE = 22;
	//表单输入框元素高度
	public static final int MUIFORM_TEXTINPUT_HEIGHT 		= 40;
	//表单密码输入框元素高度
	public static final int MUIFORM_PASSWORD_HEIGHT 		= 25;
	//表单搜索输入框元素高度
	public static final int MUIFORM_SEARCH_LOVINPUT_HEIGHT = 40;
	//表单下拉框元素高度
	public static final int MUIFORM_DROPDOWN_HEIGHT 		= 40;
	//表单多选框元素高度
	public static final int MUIFORM_MULTISELECT_HEIGHT 	= 40;
	//表单多行文本框每行高度
	public static final int MUIFORM_MULTILINETEXT_HEIGHT_PERROW = 22;
	//表单单选元素每行高度
	public static final int MUIFORM_RADIO_HEIGHT_PERROW 	= 30;
	//表单复选元素高度
	public static final int MUIFORM_CHECKBOX_HEIGHT 		= 23;
	//表单占位元素高度
	public static final int MUIFORM_BLANK_HEIGHT 		= 40;
	
	public MUIFormElement() {
		
	}
	
	@Override
	public void init() throws JspException {
		 
	}
	
	public String genHTML() throws JspException {
		return null;
	}
	
	public String genJS() throws JspException {
		return null;
	}
	
	public int calculateHeight() throws JspException {
		return 0;
	}
	
	public int calculateWidth() throws JspException {
		return 0;
	}
	
	public String toJSON() throws JspException {
		return super.toJSON();
	}
	
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// A parent element is required; without one the script has nowhere to go, so a
		// JspException is raised.
		MUISImpl parent = this.getParent();
		if(parent==null){
			throw new JspException("解析【MUIFormElement】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}
}
