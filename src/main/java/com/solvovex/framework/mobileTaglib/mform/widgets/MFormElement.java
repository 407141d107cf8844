/*
 * Base class for mobile form elements that holds shared height constants and neutral defaults.
 * init does nothing, genHTML and genJS return null, and calculateHeight and calculateWidth return
 * 0, so subclasses override what they render. Script to run after initialization is not kept here
 * but pushed to the parent element.
 */
package com.solvovex.framework.mobileTaglib.mform.widgets;

import com.solvovex.framework.mobileTaglib.MImpl;

import javax.servlet.jsp.JspException;

public class MFormElement extends MImpl{
	
	/**
	 * Height constants; those ending in PERROW or PER_LINE are per-row amounts for elements whose
	 * height grows with their number of rows.
	 */
	public static final int MFORM_TEXTINPUT_HEIGHT = 40;
	public static final int MFORM_BLANK_HEIGHT = 40;
	public static final int MFORM_COLABLOCK_TITLE_HEIGHT = 45;
	public static final int MFORM_CELL_ROW_HEIGHT = 40;
	public static final int MFORM_DROPDOWN_HEIGHT = 40;
	public static final int MFORM_LOVINPUT_HEIGHT = 40;
	public static final int MFORM_MULTISELECT_HEIGHT = 40;
	public static final int MFORM_EMPTY_ROW_HEIGHT = 40;
	public static final int MFORM_TITLE_HEIGHT = 45;
	public static final int MFORM_SEARCH_LOVINPUT_HEIGHT = 40;
	public static final int MFORM_MULTILINETEXT_HEIGHT_PERROW = 22;
	public static final int MFORM_RADIO_HEIGHT_PERROW = 30;
	public static final int MFORM_CHECKBOX_HEIGHT = 23;
	public static final int MFORM_CHECKBOXLIST_HEIGHT_PERROW = 26;
	public static final int MFORM_PASSWORD_HEIGHT = 25;
	public static final int MFORM_FILESELECTOR_HEIGHT = 25;
	public static final int MFORM_LABELVALUE_HEIGHT_PER_LINE = 22;
	@Override
	public void init() throws JspException {
		
	}

	@Override
	public String genHTML() throws JspException {
		return null;
	}

	@Override
	public String genJS() throws JspException {
		return null;
	}
	
	public int calculateHeight() throws JspException{
		return 0;
	}
	
	public int calculateWidth() throws JspException{
		return 0;
	}

	@Override
	public String toJSON() throws JspException {
		return super.toJSON();
	}

	@Override
	public void addAfterInitJS(String afterInitJS) throws JspException {
		MImpl parent = getParent();
		if(parent == null){
			throw new JspException("解析【MFormElement】时，找不到父元素。");
		}else{
			parent.addAfterInitJS(afterInitJS);
		}
	}
}
