/*
 * Gives business-process classes factory methods that build WSO, BKO and SACO helpers through each
 * class's no-arg constructor, returning null after printing the stack trace when that fails, plus
 * a helper that aborts with a BusinessException.
 */
package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.BusinessException;

/**
 * <br>Class Name   : BPO
 * <br>Description  : BPO父类，所有的BPO必须继承此类；方法通过 doMethod 在事务中按名调用。
 */
public abstract class BPO extends AbstractTrancationObject
{
	/**
	 * WSO方法，返回WSO对象；实例化失败时打印堆栈并返回null
	 */
	protected <T extends WSO> T newWSO(Class<T> clazz)
	{
		T clazzObj = null;
		try {
			// Class.newInstance needs an accessible no-arg constructor; callers must check the
			// result for null before use.
			clazzObj = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return clazzObj;
	}

	/**
	 * BKO方法，返回BKO对象；实例化失败时打印堆栈并返回null
	 */
	protected <T extends BKO> T newBKO(Class<T> clazz)
	{
		T clazzObj = null;
		try {
			clazzObj = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return clazzObj;
	}

	/**
	 * SACO方法，返回SACO对象；实例化失败时打印堆栈并返回null
	 */
	protected <T extends SACO> T newSACO(Class<T> clazz)
	{
		T clazzObj = null;
		try {
			clazzObj = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return clazzObj;
	}

	/*
	 * 该方法抛出业务异常，异常消息为msg
	 */
	public void bizException(String msg) throws BusinessException
	{
		// Always throws; the compiler still needs a return or throw after a call to it.
		throw new BusinessException(msg);
	}
}
