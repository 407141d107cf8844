/*
 * Calls a remote service through a SOAP proxy endpoint and converts the request and the reply
 * between DataObject and XML. The public methods serialize the DataObject and call the private
 * string overload. That overload builds the proxy URL and makes a blocking Axis2 RPC call through
 * invokeWebServiceWithWaitTime. It then checks the reply for an error marker. Every failure
 * becomes a coded LESBException and finally reaches callers as an AppException.
 */
package com.solvovex.apps.serviceclient;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.lesb.exception.LESBException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.rpc.client.RPCServiceClient;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class DirectServiceClient {

	private static String serviceProxyNameSpace = "http://serviceproxy.example";
	private static String serviceMethod = "invokeService";

	public static DataObject invokeService(String uddiaddress, String serviceName, String operationName, DataObject para)
			throws AppException {
		// The default wait is 60000 ms, one minute.
		return invokeServiceWithWaitTime(uddiaddress, serviceName, operationName, para, 60000);
	}

	public static DataObject invokeServiceWithWaitTime(String serviceAddress, String serviceName,
			String operationName, DataObject para, long waitTime) throws AppException {
		try {
			String xmlPara = XMLUtil.DataObjectToXmlString(para);

			String xmlResult = invokeServiceWithWaitTime(serviceAddress, serviceName, operationName, xmlPara,
					waitTime);
			return XMLUtil.xmlStringToDataObject(xmlResult);
		} catch (LESBException e) {
			e.printStackTrace();
			if (100 == e.getExceptionCode()) {
			}
			throw new AppException("请求服务时出错!" + e.getMessage());
		}
	}

	private static String invokeServiceWithWaitTime(String serviceAddress, String serviceName, String operationName,
			String xmlPara, long waitTime) throws LESBException {
		// One trailing slash is dropped, so base/ and base both become base/services/serviceproxy.
		String s = serviceAddress.trim();
		if (s.endsWith("/"))
			s = s.substring(0, s.length() - 1);// 去掉最后面的/号
		s = s + "/services/serviceproxy";

		// The proxy operation takes three strings: the target service name, the operation name and
		// the XML payload.
		Object[] paras = { serviceName, operationName, xmlPara };

		String result = invokeWebServiceWithWaitTime(paras, s, serviceProxyNameSpace, serviceMethod,
				waitTime);
		if (result == null) {
			throw new LESBException(-1, "访问服务时请求结果为空");
		}

		// 判断是否有异常存在
		Document document;
		try {

			document = DocumentHelper.parseText(result);
		} catch (DocumentException e) {
			e.printStackTrace();
			throw new LESBException(-50, "解析XML出错,错误原因:[" + e.getMessage() + "]");
		}
		Element root = document.getRootElement();
		List singleParaNodes = root.elements("s");
		Iterator iterator = singleParaNodes.iterator();
		// Only the first s element under the root is checked. If its first attribute is errcode,
		// the reply is treated as an error, not a result.
		if (iterator.hasNext()) {

			Element codeElement = (Element) iterator.next();
			if (codeElement.attributes() != null && codeElement.attributes().size() != 0) {

				Attribute errorcode = codeElement.attribute(0);
				if ("errcode".equals(errorcode.getName())) { // 不是errcode就是Protocol异常，或者解析中地错误

					int errorCode = Integer.parseInt(((String) errorcode.getData()).trim());
					String errtext = "未知异常";
					// The error text comes from the first attribute of the next s element when
					// that attribute is errtext; otherwise the default text is kept. If the second
					// element has no attributes at all, it raises its own LESBException.
					if (iterator.hasNext()) {
						Element textElement = (Element) iterator.next(); // 肯定是errtext
						if (textElement.attributes() != null && textElement.attributes().size() != 0) {
							Attribute errortext = textElement.attribute(0);
							if ("errtext".equals(errortext.getName())) {
								errtext = (String) errortext.getData();
							}
						} else {
							throw new LESBException(errorCode, "errtext不存在");
						}

					}

					// errtext表示是哪一种异常
					throw new LESBException(errorCode, errtext);

				}

			}
		}
		// No error marker was found, so the raw XML reply is returned for the caller to parse.
		return result;
	}

	private static String invokeWebServiceWithWaitTime(Object[] args, String serviceUrl, String serviceNS,
			String serviceMethod, long waitTime) throws LESBException {
		RPCServiceClient serviceClient = null;
		try {
			serviceClient = new RPCServiceClient();
			Options options = serviceClient.getOptions();
			options.setTimeOutInMilliSeconds(waitTime);
			EndpointReference targetEPR = new EndpointReference(serviceUrl);

			options.setTo(targetEPR);
			QName qName = new QName(serviceNS, serviceMethod);
			// Axis2 reads the reply as a single String. Anything else in the first slot returns
			// null, which the caller reports as code -1.
			Class[] returnTypes = new Class[] { String.class };

			Object[] response = serviceClient.invokeBlocking(qName, args, returnTypes);

			Object[] result = response.clone();
			if (result[0] instanceof String) {
				return (String) result[0];
			} else {
				return null;
			}

		} catch (AxisFault e) {
			// The fault's cause decides the code: -101 for a connection failure, -102 for a
			// timeout and -199 for anything else.
			Throwable t = e.getCause();
			if (t instanceof ConnectException) {
				throw new LESBException(-101,
						"与服务器端连接出现异常,原因是:" + e.getMessage());
			} else if (t instanceof SocketTimeoutException) {
				throw new LESBException(-102,
						"服务器端连接超时,请检查业务系统和服务系统之间的连接是否正常,详细信息:" + e.getMessage());
			} else {
				throw new LESBException(-199, e.getMessage());
			}
		} finally {
			// The client and its transport are released on every path. A failure while releasing
			// is only printed, so it does not replace the call's own result or exception.
			if (serviceClient != null) {
				try {
					serviceClient.cleanup();
					serviceClient.cleanupTransport();
				} catch (AxisFault e) {
					e.printStackTrace();
				}
			}
		}
	}

}
