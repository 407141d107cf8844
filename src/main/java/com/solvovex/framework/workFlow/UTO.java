package com.solvovex.framework.workFlow;

import com.solvovex.framework.exception.BusinessException;

/**
 * <br>Class Name   : UTO
 * <br>Description  : UTO父类，所有的UTO必须继承此类；方法通过 doMethod 在事务中按名调用。
 */
public abstract class UTO extends AbstractTrancationObject
{
	/*
	 * 该方法抛出业务异常，异常消息为msg
	 */
	public void bizException(String msg) throws BusinessException
	{
		throw new BusinessException(msg);
	}
}
