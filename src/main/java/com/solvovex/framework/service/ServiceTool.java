/*
 * Calls a remote service. It stores the service name under "_ServiceMethod", the key
 * ServiceAdapter reads, and turns the parameters into XML. It sends that string to the
 * "serviceAdapter" operation through an Axis2 RPC client at the DTO's path and namespace, then
 * parses the XML reply back into a DataObject. Start and end times are logged around the call.
 * Transport faults and an empty reply surface as BusinessException.
 */
package com.solvovex.framework.service;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.XMLUtil;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.rpc.client.RPCServiceClient;

public class ServiceTool {

	/**
	 * 调用服务时的公有方法
	 */
	public static DataObject invokeService(ServiceDTO serviceDTO, DataObject para) throws AppException, BusinessException {
		// This writes into the caller's own para object.
		para.put("_ServiceMethod",serviceDTO.getServiceName());
		
		String paraXMLString = XMLUtil.DataObjectToXmlString(para);
		String resultXMLString;
		String beginDate = DateUtil.getCurrentDateToString("yyyy-MM-dd hh:mm:ss SSS");
		LogHandler.saveSystemRun("调用服务"+serviceDTO.getServiceName()+"的开始时间为："+beginDate);
		
		RPCServiceClient serviceClient = null;
		try {
			serviceClient = new RPCServiceClient();
			Options options = serviceClient.getOptions();
			// A 60000 ms (60 s) limit. A slower reply raises an AxisFault, which is rethrown below
			// as a BusinessException.
			options.setTimeOutInMilliSeconds(60000);
			EndpointReference targetEPR = new EndpointReference(serviceDTO.getPath());
			options.setTo(targetEPR);
			QName opGetVersion = new QName(serviceDTO.getQName(),
					"serviceAdapter");
			
			Object[] opGetWeatherArgs = new Object[] {
					paraXMLString};
			Class[] returnTypes = new Class[] { String.class };
			
			Object[] response;
			
			response = serviceClient.invokeBlocking(opGetVersion,opGetWeatherArgs, returnTypes);
			// The reply is the first element, read as the single declared String return type.
			resultXMLString = (String) response[0];
		}
		catch (AxisFault e) {
			throw new BusinessException("调用服务时出现错误，具体的错误信息为"
					+ e.getMessage());
		}
		finally {
			// Cleanup runs after both success and failure. A fault during cleanup is only logged,
			// so it does not replace the call's own result or exception.
			if (serviceClient != null) {
				try {
					serviceClient.cleanupTransport();
					serviceClient.cleanup();
				} catch (AxisFault e) {
					LogHandler.saveSystemRun("释放服务客户端时出现错误：" + e.getMessage());
				}
			}
		}
		String endDate = DateUtil.getCurrentDateToString("yyyy-MM-dd hh:mm:ss SSS");
		LogHandler.saveSystemRun("调用服务"+serviceDTO.getServiceName()+"的结束时间为："+endDate);
		// A null reply string is treated as a failed call.
		if (resultXMLString == null) {
			throw new BusinessException("调用服务时出现错误");
		}

		//把返回的结果字符串转化为数据集
		return XMLUtil.xmlStringToDataObject(resultXMLString);
	}

}
