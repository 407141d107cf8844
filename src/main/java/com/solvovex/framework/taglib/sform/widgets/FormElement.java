/*
 * Base type for form widget implementations. It fixes the pixel heights the form layout uses for
 * titles, rows and each input kind. Its rendering and sizing hooks default to no output and zero
 * size, for subclasses to override. After-init script is not stored here but pushed up to the
 * parent element.
 */
package com.solvovex.framework.taglib.sform.widgets;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

/**
 * 此类为所有在SForm中运用的一此表单控制标签元素的基类。
 * 使模型树阅读更简洁，不牵扯过于具体的技术实现细节。
 */
public class FormElement extends SImpl {
		
	/**
	 * 表单标题栏的高度
	 */
	public static final int FORM_TITLE_HEIGHT = 45;
	public static final int FORM_COLABLOCK_TITLE_HEIGHT =45;
	/**
	 * 表单每个输入项最大行高度（不包括左侧label的高度）
	 */
	public static final int FORM_CELL_ROW_HEIGHT = 42;
	/**
	 * 传统模式文本输入框高度
	 */
	public static final int FORM_TEXTINPUT_HEIGHT = 25;
	/**
	 * 传统模式下拉选择器高度
	 */
	public static final int FORM_DROPDOWN_HEIGHT = 25;
	/**
	 * 传统模式多选择器高度
	 */
	public static final int FORM_MULTISELECT_HEIGHT = 25;
	/**
	 * 传统模式单选框每一行的高度
	 */
	public static final int FORM_RADIO_HEIGHT_PERROW = 26;	
	/**
	 * 传统模式复选框高度
	 */
	public static final int FORM_CHECKBOX_HEIGHT = 25;	
	/**
	 * 传统模式CheckboxList控件每一行的高度
	 */
	public static final int FORM_CHECKBOXLIST_HEIGHT_PERROW = 26;	
	/**
	 * 用于展示大量数据的多行文本框每行的高度
	 */
	public static final int FORM_MULTILINETEXT_HEIGHT_PERROW = 22;
	/**
	 * 标签文本每行的高度
	 */
	public static final int FORM_LABELVALUE_HEIGHT_PER_LINE = 22;
	/**
	 * 标签文本每行的高度（ext主题）
	 */
	public static final int FORM_LABELVALUE_HEIGHT_PER_LINE_EXT = 14;
	/**
	 * 站位标签高度
	 */
	public static final int FORM_WIDGET_ROW_HEIGHT = 38;
	/**
	 * 文件选择框控件默认高度
	 */
	public static final int FORM_FILESELECTOR_HEIGHT = 25;
	/**
	 * 密码输入框高度
	 */
	public static final int FORM_PASSWORD_HEIGHT = 25;
	/**
	 * 代码录入控件的高度
	 */
	public static final int FORM_LOVINPUT_HEIGHT = 25;
	public static final int FORM_EMPTY_ROW_HEIGHT = 40;
	public static final int FORM_EMPTY_ROW_HEIGHT_EXT = 25;
	public static final int FORM_BLANK_HEIGHT = 40;
	public static final int FORM_BLANK_HEIGHT_EXT = 25;
	
	/**
	 * No setup by default, and subclasses that need none can leave it unoverridden.
	 */
	public void init() throws JspException {

	}

	/**
	 * Null means no markup. Containers such as FormTitleTagImpl skip null or empty child HTML
	 * instead of appending it.
	 */
	public String genHTML() throws JspException {
		return null;
	}

	public String genJS() throws JspException {
		return null;
	}

	/**
	 * 计算出当前标签中除自适应高度元素外的所有高度元素所占高度。
	 */
	public int calculateHeight() throws JspException{
		// Zero is the default, so an element that does not override this adds no fixed height to
		// the form.
		return 0;
	}

	public int calculateWidth() throws JspException {
		return 0;
	}

	public String toJSON() throws JspException{
		return super.toJSON();
	}

	/**
	 * Script is forwarded up the parent chain rather than kept, so this must only be called after
	 * the element has been attached to a parent.
	 */
	public void addAfterInitJS(String afterInitJS) throws JspException
	{
		SImpl parent = getParent();
		if (parent == null) 
			throw new JspException("解析【FormElement】时，找不到父元素。");
		else
			parent.addAfterInitJS(afterInitJS);
	}
}
