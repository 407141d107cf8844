/*
 * Marker base for format-control form elements, adding nothing to FormElement.
 */
package com.solvovex.framework.taglib.sform.widgets;

/**
 * 此类为所有表单中格式控制类型标签的基类。
 */
public class FormatControlElement extends FormElement {
	private static final long serialVersionUID = 1L;

}
