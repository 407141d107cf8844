/*
 * Returns one SigUtil shared by all callers; SigUtil holds no instance state.
 */
package com.solvovex.apps.process.component.material.sig;

/**
 * 按打印模板签章的入口，返回共用的SigUtil。
 */
public class SigUtilFactory
{
	private static final SigUtil instance = new SigUtil();

	public static SigUtil getInstance()
	{
		return instance;
	}
}
