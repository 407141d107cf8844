/*
 * Empty subclass of FullColspanElement with no fields or behaviour of its own.
 */
package com.solvovex.framework.taglib.sform.widgets;

/**
 * 此类为所有表单中整行显控件的容器类标签基类。
 */
public class FullColspanContainerElement extends FullColspanElement
{
	private static final long serialVersionUID = 1L;

}
