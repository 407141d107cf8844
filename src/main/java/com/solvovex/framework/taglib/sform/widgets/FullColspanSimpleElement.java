/*
 * Adds nothing to FullColspanElement; FormTitleTagImpl extends it directly.
 */
package com.solvovex.framework.taglib.sform.widgets;

/**
 * 此类为SForm中独占一行空间的简单表单元素的基类。
 */
public class FullColspanSimpleElement extends FullColspanElement {
	private static final long serialVersionUID = 1L;
}
