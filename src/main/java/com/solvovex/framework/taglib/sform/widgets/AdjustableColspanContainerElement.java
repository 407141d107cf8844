/*
 * Adds no state or behaviour to the colspan-aware element; only the type differs.
 */
package com.solvovex.framework.taglib.sform.widgets;

/**
 * 可容器元素的Impl和Tag的抽象类
 */

public class AdjustableColspanContainerElement extends AdjustableColspanElement
{
	private static final long serialVersionUID = 1L;

	public AdjustableColspanContainerElement()
	{
		super();
	}
}
