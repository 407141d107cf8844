/*
 * Base for components placed inside a segment. Its constants give fixed heights for segment
 * layout. Its generation methods return null and its sizes return 0 until a subclass overrides
 * them, and after-init scripts are forwarded to the parent component.
 */
package com.solvovex.framework.taglib.segment;

import com.solvovex.framework.taglib.SImpl;

import javax.servlet.jsp.JspException;

/**
 * 分段标签内元素的基类，定义各类分段元素占据的高度
 */
public class SegmentElement extends SImpl{
	
	public static final int SEGMENT_TITLE_HEIGHT			= 40;	//表单分段标题标签占据的高度
	public static final int SEGMENT_MESSAGE_HEIGHT_PER_LINE	= 30;	//表单分段消息标签每行占据的高度
	public static final int SEGMENT_LINKBUTTONGROUP_HEIGHT	= 40;	//表单分段按钮组标签占据的高度
	public static final int SEGMENT_LINKBUTTON_HEIGHT		= 40;	//表单分段单个按钮标签占据的高度
	public static final int SEGMENT_LINKBUTTONGROUP_BUTTONGROUP_LINEHEIGHT		= 28;	//表单分段按钮组标签的按钮占据的高度
	public static final int SEGMENT_EMPTY_ROW_HEIGHT		= 40;	//表单分段空行标签占据的高度
	public static final int SEGMENT_BLANK_HEIGHT			= 40;	//表单分段空格标签占据的高度
	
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

	@Override
	public int calculateHeight() throws JspException {
		return 0;
	}

	@Override
	public int calculateWidth() throws JspException {
		return 0;
	}
	
	public void addAfterInitJS(String afterInitJS) throws JspException {
		// Forwarding requires the element to be attached to a parent. The error text names
		// SegmentTagImpl even when a subclass is the one that fails.
		SImpl parent = this.getParent();
		if(parent == null){
			throw new JspException("解析【SegmentTagImpl】时，找不到父元素。");
		}
		parent.addAfterInitJS(afterInitJS);
	}
}
