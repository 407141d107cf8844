/*
 * Extends EntityElement without adding any members of its own.
 */
package com.solvovex.framework.taglib.sform.widgets;

/**
 * 此类包括在SForm中那些可以独占一行空间的表单控制标签。
 */
public class FullColspanElement extends EntityElement {
	private static final long serialVersionUID = 1L;
	
}
