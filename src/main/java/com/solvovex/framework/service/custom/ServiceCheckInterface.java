package com.solvovex.framework.service.custom;

import com.solvovex.framework.util.DataObject;

import java.util.Date;

/**
 * Pluggable checks for ServiceAdapter. Throwing from checkServiceSafty rejects the call, and its
 * returned data is merged into the request.
 */
public interface ServiceCheckInterface {
	
	/**
	 * 检查一个Service是否安全
	 * @throws Exception
	 */
	public DataObject checkServiceSafty(DataObject para) throws Exception;
	
	/**
	 * 自定义错误信息返回处理。无论是在服务解析过程中，判断调用人是否合法的过程中，还是具体的解析过程中出现错误，只要出现了都应该返回一个统一的错误
	 * 
	 * @param serviceMethod 服务的名称，要根据该服务的类型（是否返回异常）决定是否抛出异常
	 * @param startTime 开始时间，根据开始时间可以计算出花费的时间
	 * @param msg 返回的具体信息，可以记录到日志中
	 */
	public String errorHandler(String serviceMethod,Date startTime,String msg);
}
