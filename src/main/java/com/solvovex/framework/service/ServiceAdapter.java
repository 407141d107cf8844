/*
 * Serves one XML request string. It parses the string into a DataObject, reads the service name
 * from "_ServiceMethod" and runs the safety check from ServiceCheckHandler. It then looks the name
 * up in the ServicePath registry to get a controller class and method name, and calls that method
 * by reflection with the parameters. The DataObject the method returns is turned back into XML. A
 * stage that fails returns the errorHandler string, built from the start time and a message, in
 * place of a result. ServicePath and ServiceCheckHandler must be set up before the first call.
 */
package com.solvovex.framework.service;

import com.solvovex.framework.service.custom.ServiceCheckHandler;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.XMLUtil;

import java.lang.reflect.Method;
import java.util.Date;

import org.springframework.web.servlet.mvc.Controller;

public class ServiceAdapter {

	public ServiceAdapter() {
		super();
	}

	public String serviceAdapter(String xmlPara) {
		String serviceMethod = "";
		String xmlResult = null;
		DataObject para = new DataObject();
		DataObject result = new DataObject();
		
		//初始化起始时间
		Date startTime = new Date();
		
		//从要调用的服务的参数XML字串中取出调用的服务的名称
		try {
			para = XMLUtil.xmlStringToDataObject(xmlPara);
			// If parsing fails, serviceMethod is still "" when the error is reported.
			serviceMethod = para.getString("_ServiceMethod");
		} catch (Exception e) {
			xmlResult = ServiceCheckHandler.errorHandler(serviceMethod,startTime, "解析参数时出现错误，具体信息为："+e.getMessage());
			return xmlResult;
		}
		
		//判断调用是否合法
		try 
		{
			DataObject checkResult = ServiceCheckHandler.checkServiceSafty(para);
			// Entries from the check result are merged into para and overwrite any keys with the
			// same name, so the invoked method sees them.
			para.putAll(checkResult);
		} catch (Exception e) {
			xmlResult = ServiceCheckHandler.errorHandler(serviceMethod,startTime, "调用该服务的人员不合法，具体信息为："+e.getMessage());
			return xmlResult;
		}
		
		//如果调用是合法的，则执行具体的服务
		DataObject servicepathDO = ServicePath.getInstance().getServicepath();
		//调用服务
		try {
			String controllerName = "";
			String methodName = "";
			//根据服务名称取得具体要调用的Controler名称和方法名称
			Object[] keyArray = servicepathDO.keySet().toArray();
			// The name match ignores case and the loop does not break. If several entries match,
			// the last one in key order wins. Every value must be a ServicePathDTO, or the cast
			// fails and the catch below reports it.
			for (int i = 0; i < keyArray.length; i++) 
			{
				String serviceName = ((ServicePathDTO) servicepathDO.getObject(keyArray[i].toString()))
						.getServiceName();
				if (serviceName.equalsIgnoreCase(serviceMethod)) {
					controllerName = ((ServicePathDTO) servicepathDO
							.getObject(keyArray[i].toString())).getControllerName();
					methodName = ((ServicePathDTO) servicepathDO.getObject(keyArray[i]
							.toString())).getMethodName();
				}
			}
			//判断服务是否存在
			if(controllerName == null || controllerName.equals(""))
			{
				//服务不存在，则不执行，返回一个错误
				xmlResult = ServiceCheckHandler.errorHandler(serviceMethod,startTime, "您调用的服务不存在");
				return xmlResult;				
			}
			//判断方法是否存在
			if(methodName == null || methodName.equals(""))
			{
				//方法不存在，则不执行，返回一个错误
				xmlResult = ServiceCheckHandler.errorHandler(serviceMethod,startTime, "您调用的服务不存在，或者您没有权限调用");
				return xmlResult;				
			}				

			//反射调用对应的方法
			// 获取类类型
			Class<?> ServiceClass = Class.forName(controllerName);
			// 手动创建类实例
			Controller serviceController = (Controller) ServiceClass.newInstance();
			// 根据类实例获取方法
			Class[] parad = { DataObject.class };
			Object[] paras = { para };
			
			// The method must be public, have exactly this name and take a single DataObject
			// parameter.
			Method Service = ((Object) serviceController).getClass().getMethod(methodName, parad);		
			result = (DataObject) Service.invoke(serviceController, paras);
			
		/* 反射调用的异常通过e.getCause()取得被调用方法中的真实原因并返回 */
		} catch (Exception e){	
			// Reflection wraps an exception thrown inside the service method in an
			// InvocationTargetException, so getCause yields the real error. Failures such as
			// ClassNotFoundException carry no cause.
			Throwable cause = e.getCause();
			if (cause==null)//非反射异常
				xmlResult = ServiceCheckHandler.errorHandler(serviceMethod,startTime, "服务过程中出现错误,具体信息为："+e.getMessage());
			else
			{
				// A non-empty message from the cause is passed on as is. Otherwise the cause's own
				// string form is used.
				if (cause.getMessage()!=null && !cause.getMessage().equalsIgnoreCase(""))
					xmlResult = ServiceCheckHandler.errorHandler(serviceMethod,startTime, cause.getMessage());
				else
					xmlResult = ServiceCheckHandler.errorHandler(serviceMethod,startTime, "服务过程中出现异常,异常信息为："+cause);
			}
			return xmlResult;
		}
		
		
		try {
			xmlResult = XMLUtil.DataObjectToXmlString(result);
		} catch (Exception e) {
			xmlResult = ServiceCheckHandler.errorHandler(serviceMethod,startTime, "组装返回结果集时出现错误,具体信息为："+e.getMessage());
		}

		return xmlResult;
	}

}
