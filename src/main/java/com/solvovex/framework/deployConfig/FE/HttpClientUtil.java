/*
 * Forwards front-end calls to a back-end web app as HTTP POST requests and returns the raw
 * response body as bytes. executeBeMethod adds an app version parameter and prefixes the back-end
 * address. It then picks one of three paths by whether a servlet request and response are
 * supplied. With a request, the incoming parameters, uploaded files and headers are merged into
 * the forwarded call. The back-end session id is kept in the front-end session attribute
 * __bejsessionid_save_key and swapped into the forwarded Cookie header, so later calls from one
 * front-end session reuse the stored back-end session. With a response too, back-end headers are
 * copied back except the back-end session cookie.
 */
package com.solvovex.framework.deployConfig.FE;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.custom.BusinessCustomHandler;
import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.springframework.util.MultiValueMap;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * Holds only static methods and the two pool limits; the only state kept between calls is the
 * back-end session id stored in the caller's HTTP session.
 */
public class HttpClientUtil {

	/**
	 * Total connection cap applied to each newly built connection manager; being a non-final
	 * static, a change affects only managers created after it.
	 */
	public static int MAX_TOTAL_CONNECTIONS = 4000;

	/**
	 * Per-host cap, set as the default for every host on each new manager.
	 */
	public static int MAX_CONNECTIONS_PER_HOST = 400;

	/**
	 * A null url becomes empty and null params become a new DataObject, so a caller's DataObject
	 * is extended in place when given. Every failure, including the version check, is logged and
	 * rethrown as AppException, so callers see one exception type.
	 */
	public static byte[] executeBeMethod(HttpServletRequest request, HttpServletResponse response, String url,
			DataObject params) throws AppException {
		byte[] resultByte = null;
		try {
			if (url == null) {
				url = "";
			}
			if (params == null) {
				params = new DataObject();
			}
			// A missing or empty application version aborts the call before any network traffic;
			// otherwise the version is sent as __app_version_key.
			String appVersion = BusinessCustomHandler.getAppVersion();
			if (appVersion == null || "".equals(appVersion)) {
				throw new AppException("分离模式下，必须实现【BusinessCustomHandler的getAppVersion()】接口，请检查！");
			}
			params.put("__app_version_key", BusinessCustomHandler.getAppVersion());

			// Example: with back-end address A, WEB_APP W and url "user/query", the target is A +
			// W + "/user/query"; because a prefix is always added, the empty-url checks in the
			// private methods are not reached from here.
			url = DeployPluginNames.getBeAddress() + GlobalNames.WEB_APP + "/" + url;
			// Which objects are passed decides the path: no request and no response means no
			// cookie handling; a request alone adds cookie and header forwarding; any other
			// combination also copies back-end response headers.
			if (request == null && response == null) {// 不需要处理cookie
				resultByte = executeBeMethodWithoutRequestAndResponse(url, params);
			} else if (request != null && response == null) {// 需要处理cookie，不需要设置响应头
				resultByte = executeBeMethodWithRequest(request, url, params);
			} else {// 需要处理cookie，同时需要设置响应头
				resultByte = executeBeMethodWithReqAndRes(request, response, url, params);
			}
		} catch (AppException e) {
			LogHandler.saveException(e);
			throw new AppException(e.getMessage(), e);
		} catch (BusinessException e) {
			LogHandler.saveException(e);
			throw new AppException(e.getMessage(), e);
		} catch (Exception e) {
			LogHandler.saveException(e);
			throw new AppException(e.getMessage(), e);
		}
		return resultByte;
	}

	/**
	 * 前端发往后端请求，不传递request
	 * 
	 * @param url
	 * @param params
	 * @return BE端返回结果
	 * @throws AppException
	 */
	private static byte[] executeBeMethodWithoutRequestAndResponse(String url, DataObject params) throws AppException {
		// Builds a per-call client for one POST; the body is form-encoded from params alone and no
		// headers or cookies are forwarded.
		byte[] resultByte = null;
		// 检查参数
		if (url == null || "".equals(url)) {
			throw new AppException("请求参数url不能为空！");
		}
		if (params == null) {
			throw new AppException("请求参数params不能为空！");
		}
		HttpClient httpclient = null;
		PostMethod method = null;
		InputStream resultStream = null;
		try {
			// 创建HttpClient实例对象
			HttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
			// A fresh multi-threaded manager is made on every call, so the limits below bound only
			// this call's manager and no connection is reused across calls.
			HttpConnectionManagerParams httpConnectionManagerParams = httpConnectionManager.getParams();
			httpConnectionManagerParams.setDefaultMaxConnectionsPerHost(MAX_CONNECTIONS_PER_HOST);// 每个host最大连接数
			httpConnectionManagerParams.setMaxTotalConnections(MAX_TOTAL_CONNECTIONS);// 总连接数
			httpclient = new HttpClient(httpConnectionManager);
			// 创建POST对象
			method = new PostMethod(url);
			// With no servlet request to supply an encoding, parameters are encoded as GBK.
			method.getParams().setContentCharset("GBK");
			// 构造请求参数
			method = setRequestParameters(null, params, method);
			// 发起HTTP请求
			httpclient.executeMethod(method);
			// Any status other than 200 counts as failure; the body is read as text for the log,
			// which also gets the URL, while the thrown message carries only the body.
			if (method.getStatusCode() != HttpStatus.SC_OK) {
				String resBody = method.getResponseBodyAsString();
				LogHandler.saveException("向BE端发请求【" + url + "】时出错，返回结果为：" + resBody);
				throw new AppException("向BE端发请求时出错，返回结果为：" + resBody);
			}
			// 返回HTTP请求结果
			resultStream = method.getResponseBodyAsStream();
			// The whole body is buffered into memory, so the returned array is the complete
			// back-end response.
			resultByte = IOUtils.toByteArray(resultStream);
		} catch (AppException e) {
			LogHandler.saveException(e);
			throw new AppException(e.getMessage(), e);
		} catch (HttpException e) {
			LogHandler.saveException(e);
			throw new AppException(e.getMessage(), e);
		} catch (IOException e) {
			LogHandler.saveException(e);
			throw new AppException(e.getMessage(), e);
		} finally {
			// If closing the stream fails, the connection is released and idle connections dropped
			// before throwing, because the throw skips the cleanup below; a throw from finally
			// replaces any exception already propagating.
			if (resultStream != null) {
				try {
					resultStream.close();
				} catch (IOException e) {
					LogHandler.saveException(e);
					method.releaseConnection();
					httpclient.getHttpConnectionManager().closeIdleConnections(0L);
					throw new AppException(e.getMessage(), e);
				}
			}
			if (method != null) {
				method.releaseConnection();
			}
			if (httpclient != null) {
				// Closing idle connections with a zero timeout shuts every idle connection of this
				// per-call manager, so nothing stays open after return.
				httpclient.getHttpConnectionManager().closeIdleConnections(0L);
			}
		}
		return resultByte;
	}

	/**
	 * 前端发往后端请求，传递request
	 * 
	 * @param request
	 * @param url
	 * @param params
	 * @return BE端返回结果
	 * @throws AppException
	 */
	private static byte[] executeBeMethodWithRequest(HttpServletRequest request, String url, DataObject params)
			throws AppException {
		// 检查参数
		byte[] resultByte = null;
		// Same flow as the request-less path, but the incoming request's parameters and headers
		// are forwarded and the back-end session id is captured afterwards.
		if (url == null || "".equals(url)) {
			throw new AppException("请求参数url不能为空！");
		}
		if (params == null) {
			throw new AppException("请求参数params不能为空！");
		}
		HttpClient httpclient = null;
		PostMethod method = null;
		InputStream resultStream = null;
		try {
			// 创建HttpClient实例对象
			HttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
			HttpConnectionManagerParams httpConnectionManagerParams = httpConnectionManager.getParams();
			httpConnectionManagerParams.setDefaultMaxConnectionsPerHost(MAX_CONNECTIONS_PER_HOST);// 每个host最大连接数
			httpConnectionManagerParams.setMaxTotalConnections(MAX_TOTAL_CONNECTIONS);// 总连接数
			httpclient = new HttpClient(httpConnectionManager);
			// 创建POST对象
			method = new PostMethod(url);
			// The charset is taken from the incoming request rather than fixed to GBK, so
			// parameters go out in the encoding the request declared.
			method.getParams().setContentCharset(request.getCharacterEncoding());
			// 构造请求参数
			method = setRequestParameters(request, params, method);
			// 构造请求头
			method = setRequestHeaders(request, method);
			// 发起HTTP请求
			httpclient.executeMethod(method);
			// Checked before the session id is saved, so a failed call never updates the stored
			// back-end session.
			if (method.getStatusCode() != HttpStatus.SC_OK) {
				String resBody = method.getResponseBodyAsString();
				LogHandler.saveException("向BE端发请求【" + url + "】时出错，返回结果为：" + resBody);
				throw new AppException("向BE端发请求时出错，返回结果为：" + resBody);
			}
			// 将BE返回的JSESSIONID值保存至FE的session
			saveBeJsessionidToFeSession(request, method);

			// 返回HTTP请求结果
			resultStream = method.getResponseBodyAsStream();
			resultByte = IOUtils.toByteArray(resultStream);

		} catch (AppException e) {
			LogHandler.saveException(e);
			throw new AppException(e.getMessage(), e);
		} catch (HttpException e) {
			LogHandler.saveException(e);
			throw new AppException(e.getMessage(), e);
		} catch (IOException e) {
			LogHandler.saveException(e);
			throw new AppException(e.getMessage(), e);
		} finally {
			if (resultStream != null) {
				try {
					resultStream.close();
				} catch (IOException e) {
					LogHandler.saveException(e);
					method.releaseConnection();
					httpclient.getHttpConnectionManager().closeIdleConnections(0L);
					throw new AppException(e.getMessage(), e);
				}
			}
			if (method != null) {
				method.releaseConnection();
			}
			if (httpclient != null) {
				httpclient.getHttpConnectionManager().closeIdleConnections(0L);
			}
		}
		return resultByte;
	}

	/**
	 * 前端发往后端请求，传递request，并将BE端返回的响应头设置到response
	 * 
	 * @param request
	 * @param response
	 * @param url
	 * @param params
	 * @return BE端返回结果
	 * @throws AppException
	 */
	private static byte[] executeBeMethodWithReqAndRes(HttpServletRequest request, HttpServletResponse response,
			String url, DataObject params) throws AppException {
		// 检查参数
		byte[] resultByte = null;
		// Extends the request path by also copying back-end response headers into the servlet
		// response, after the status check and session capture.
		if (url == null || "".equals(url)) {
			throw new AppException("请求参数url不能为空！");
		}
		if (params == null) {
			throw new AppException("请求参数params不能为空！");
		}
		HttpClient httpclient = null;
		PostMethod method = null;
		InputStream resultStream = null;
		try {
			// 创建HttpClient实例对象
			HttpConnectionManager httpConnectionManager = new MultiThreadedHttpConnectionManager();
			HttpConnectionManagerParams httpConnectionManagerParams = httpConnectionManager.getParams();
			httpConnectionManagerParams.setDefaultMaxConnectionsPerHost(MAX_CONNECTIONS_PER_HOST);// 每个host最大连接数
			httpConnectionManagerParams.setMaxTotalConnections(MAX_TOTAL_CONNECTIONS);// 总连接数
			httpclient = new HttpClient(httpConnectionManager);
			// 创建POST对象
			method = new PostMethod(url);
			method.getParams().setContentCharset(request.getCharacterEncoding());
			// 构造请求参数
			method = setRequestParameters(request, params, method);
			// 构造请求头
			method = setRequestHeaders(request, method);
			// 发起HTTP请求
			httpclient.executeMethod(method);
			if (method.getStatusCode() != HttpStatus.SC_OK) {
				String resBody = method.getResponseBodyAsString();
				LogHandler.saveException("向BE端发请求【" + url + "】时出错，返回结果为：" + resBody);
				throw new AppException("向BE端发请求时出错，返回结果为：" + resBody);
			}
			// 将BE返回的JSESSIONID值保存至FE的session
			saveBeJsessionidToFeSession(request, method);

			// 将BE端返回的Response Header设置到FE
			setResponseHeaders(response, method);
			// 返回HTTP请求结果
			resultStream = method.getResponseBodyAsStream();
			resultByte = IOUtils.toByteArray(resultStream);
		} catch (AppException e) {
			LogHandler.saveException(e);
			throw new AppException(e.getMessage(), e);
		} catch (HttpException e) {
			LogHandler.saveException(e);
			throw new AppException(e.getMessage(), e);
		} catch (IOException e) {
			LogHandler.saveException(e);
			throw new AppException(e.getMessage(), e);
		} finally {
			if (resultStream != null) {
				try {
					resultStream.close();
				} catch (IOException e) {
					LogHandler.saveException(e);
					method.releaseConnection();
					httpclient.getHttpConnectionManager().closeIdleConnections(0L);
					throw new AppException(e.getMessage(), e);
				}
			}
			if (method != null) {
				method.releaseConnection();
			}
			if (httpclient != null) {
				httpclient.getHttpConnectionManager().closeIdleConnections(0L);
			}
		}
		return resultByte;
	}

	/**
	 * Picks the body format: no request gives a form body from params only; a multipart request
	 * gives a multipart entity with params, request fields and uploaded files; any other request
	 * gives a form body of params followed by request parameters.
	 */
	private static PostMethod setRequestParameters(HttpServletRequest request, DataObject params, PostMethod method)
			throws AppException {
		if (request == null) {
			NameValuePair[] nameValuePairs = genNormalParametersFromDataObject(params);
			method.setRequestBody(nameValuePairs);
		} else if (request instanceof MultipartHttpServletRequest) {// html的form表单流的方式
			Part[] dataObjectParts = HttpClientUtil.genMultiPartParametersFromDataObject(params);
			Part[] requestParts = HttpClientUtil.genMultiPartParametersFromRequest(request);
			// DataObject entries come first; a name present in both sources is sent twice rather
			// than merged.
			Part[] parts = (Part[]) ArrayUtils.addAll(dataObjectParts, requestParts);
			// The entity is built with the method's params, which already hold the content charset
			// chosen by the caller.
			MultipartRequestEntity mre = new MultipartRequestEntity(parts, method.getParams());
			method.setRequestEntity(mre);
		} else {// 普通非二进制请求方式
			NameValuePair[] dataObjectNameValuePairs = genNormalParametersFromDataObject(params);
			NameValuePair[] requestNameValuePairs = genNormalParametersFromRequest(request);
			NameValuePair[] nameValuePairs = (NameValuePair[]) ArrayUtils.addAll(dataObjectNameValuePairs,
					requestNameValuePairs);
			method.setRequestBody(nameValuePairs);
		}
		return method;
	}

	/**
	 * Turns each DataObject entry into one name/value pair; the array is sized by params.size() so
	 * every slot is filled, and values come from getString rather than the raw entry.
	 */
	private static NameValuePair[] genNormalParametersFromDataObject(DataObject params) throws AppException {
		// 检查参数
		if (params == null) {
			throw new AppException("入参DataObject不能为空！");
		}
		// 构造NameValuePair
		NameValuePair[] nameValuePairs = new NameValuePair[params.size()];
		int i = 0;
		Iterator<Map.Entry<String, String>> paramsIter = params.entrySet().iterator();
		while (paramsIter.hasNext()) {
			Map.Entry<String, String> entry = paramsIter.next();
			String key = entry.getKey();
			String value = params.getString(key);
			nameValuePairs[i] = new NameValuePair(key, value);
			i++;
		}
		return nameValuePairs;
	}

	/**
	 * Same walk as the form version, but each entry becomes a text part of a multipart body.
	 */
	private static Part[] genMultiPartParametersFromDataObject(DataObject params) throws AppException {
		// 检查参数
		if (params == null) {
			throw new AppException("入参DataObject不能为空！");
		}
		// 构造Part[]
		Part[] parts = new Part[params.size()];
		int i = 0;
		Iterator<Map.Entry<String, String>> paramsIter = params.entrySet().iterator();
		while (paramsIter.hasNext()) {
			Map.Entry<String, String> entry = paramsIter.next();
			String key = entry.getKey();
			String value = params.getString(key);
			parts[i] = new StringPart(key, value);
			i++;
		}
		return parts;
	}

	/**
	 * Sizes the array as the request parameter count plus the number of distinct file field names,
	 * matching one text part per parameter name and one file part per field name.
	 */
	private static Part[] genMultiPartParametersFromRequest(HttpServletRequest request) throws AppException {
		try {
			int size = request.getParameterMap().size();
			int fileSize = ((MultipartHttpServletRequest) request).getMultiFileMap().size();
			Part parts[] = new Part[size + fileSize];
			// Repeated values are already joined with commas here, so each name yields a single
			// text part.
			Map<String, String> paraMap = getRequestParameterMap(request);
			int count = 0;
			Iterator<Map.Entry<String, String>> paramsIter = paraMap.entrySet().iterator();
			while (paramsIter.hasNext()) {
				Map.Entry<String, String> entry = paramsIter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				parts[count] = new StringPart(key, value);
				count++;
			}
			// 上传文件，每个参数名只取第一个文件
			MultiValueMap<String, MultipartFile> fileParts = ((MultipartHttpServletRequest) request).getMultiFileMap();
			if(fileParts != null) {
				Iterator<Map.Entry<String, List<MultipartFile>>> filePartIt = fileParts.entrySet().iterator();
				while (filePartIt.hasNext()) {
					Map.Entry<String, List<MultipartFile>> entry = filePartIt.next();
					String key = entry.getKey();
					// getFile returns the first file for the field, so further files under the
					// same name are dropped; the cast requires a CommonsMultipartFile, otherwise a
					// ClassCastException escapes.
					CommonsMultipartFile vlaue = (CommonsMultipartFile) ((MultipartHttpServletRequest) request).getFile(key);
					// The whole upload is copied into memory and sent under its original file
					// name.
					ByteArrayPartSource bps = new ByteArrayPartSource(vlaue.getOriginalFilename(), vlaue.getBytes());
					CustomFilePart filePart = new CustomFilePart(key, bps);
					parts[count] = filePart;
					count++;
				}
			}
			return parts;
		} catch (FileNotFoundException e) {
			throw new AppException(e.getMessage(), e);
		}
	}

	/**
	 * Form-encoded counterpart: one pair per parameter name, with repeated values joined by
	 * commas.
	 */
	private static NameValuePair[] genNormalParametersFromRequest(HttpServletRequest request) throws AppException {
		NameValuePair[] nameValuePairs = new NameValuePair[request.getParameterMap().size()];
		Map<String, String> paraMap = getRequestParameterMap(request);
		int count = 0;
		Iterator<Map.Entry<String, String>> paramsIter = paraMap.entrySet().iterator();
		while (paramsIter.hasNext()) {
			Map.Entry<String, String> entry = paramsIter.next();
			String key = entry.getKey();
			String value = entry.getValue();
			nameValuePairs[count] = new NameValuePair(key, value);
			count++;
		}
		return nameValuePairs;
	}

	/**
	 * 获取请求中的所有参数，同名的多个参数值以“,”分隔
	 * 
	 * @param request
	 * @return 参数名与参数值的映射
	 * @throws AppException
	 */
	private static Map<String, String> getRequestParameterMap(HttpServletRequest request) throws AppException {
		// Example: a request with a=1&b=x&b=y gives {a=1, b=x,y}; a name with no values maps to
		// null, and key order follows HashMap, not the request.
		Map<String, String> resultMap = new HashMap<String, String>();
		Map<String, String[]> paraMap = request.getParameterMap();
		Object[] keyArray = paraMap.keySet().toArray();
		// Loops over a snapshot of the keys up to the map's size, so each parameter name is
		// visited once.
		for (int i = 0; i < paraMap.size(); i++) {
			String paraName = (String) keyArray[i];
			String paraValue = request.getParameter(paraName);
			String[] paraValues = request.getParameterValues(paraName);
			if (paraValues == null || paraValues.length == 0) {
				resultMap.put(paraName, null);
			} else if (paraValues.length == 1) {
				// For a single value getParameter returns that same value.
				resultMap.put(paraName, paraValue);
			} else {
				StringBuffer sb = new StringBuffer();
				for (int index = 0; index < paraValues.length; index++) {
					sb.append(paraValues[index]);
					if (index != paraValues.length - 1) {
						sb.append(",");
					}
				}
				resultMap.put(paraName, sb.toString());
			}
		}
		return resultMap;
	}

	/**
	 * Copies every incoming header onto the POST by name, taking only the first value of each.
	 * Content-Length is skipped, and so is Content-Type for multipart uploads, because the body is
	 * rebuilt and HttpClient adds those headers from the new entity.
	 */
	private static PostMethod setRequestHeaders(HttpServletRequest request, PostMethod method) throws AppException {
		// 构造请求头
		Enumeration<String> headersEnumeration = request.getHeaderNames();
		while (headersEnumeration.hasMoreElements()) {
			String hearderName = headersEnumeration.nextElement();
			String headerValue = request.getHeader(hearderName);
			if(hearderName.equalsIgnoreCase("content-length")){
				// content-length 请求头不再重新赋值
			}else if(ServletFileUpload.isMultipartContent(request) && hearderName.equalsIgnoreCase("content-type")){
				// multipart 请求的 content-type 不再重新赋值
			} else {
				// cookie 特殊处理
				if (hearderName.equalsIgnoreCase("cookie")) {
					// Only the Cookie header is altered, swapping in the back-end session id so
					// the back end sees its own session.
					headerValue = replaceJsessionid(request, headerValue);
				}
				method.setRequestHeader(hearderName, headerValue);
			}
		}
		return method;
	}

	/**
	 * 
	 * @param request
	 *            FE请求
	 * @param cookieValue
	 *            FE请求携带的cookie值
	 * @return 替换FE的JSESSIONID值为BE中响应回来的JSESSIONID值后的cookie值
	 * @throws AppException
	 */
	private static String replaceJsessionid(HttpServletRequest request, String cookieValue) throws AppException {
		// getSession creates a front-end session if none exists; the cookie is left untouched
		// until an earlier call has stored a back-end id.
		String beJsessionidStr = (String) request.getSession().getAttribute("__bejsessionid_save_key");
		if (beJsessionidStr != null) {
			String feJsessionidStr = getFeJsessionid(cookieValue);
			if (feJsessionidStr != null) {
				// Example: cookie "a=1; JSESSIONID=FE123" with stored BE456 becomes "a=1;
				// JSESSIONID=BE456"; replace swaps every occurrence of the old value text anywhere
				// in the header.
				cookieValue = cookieValue.replace(feJsessionidStr, beJsessionidStr);
			} else {
				// Without a JSESSIONID cookie, the back-end id is appended as a new cookie.
				cookieValue = cookieValue + "; JSESSIONID=" + beJsessionidStr;
			}
		}
		return cookieValue;
	}

	/**
	 * 
	 * @param cookieValue
	 *            FE请求携带的cookie值
	 * @return FE请求携带的JSESSIONID值
	 * @throws AppException
	 */
	private static String getFeJsessionid(String cookieValue) throws AppException {
		// Splits the Cookie header on semicolons and takes the text after the first "=" of the
		// first segment containing JSESSIONID; returns null when no segment does.
		String feJsessionidStr = null;
		String[] cookies = cookieValue.split(";");
		for (int i = 0; i < cookies.length; i++) {
			// The match is a substring test on the whole segment, name and value alike.
			if (cookies[i].indexOf("JSESSIONID") > -1) {
				int index = cookies[i].indexOf("=");
				feJsessionidStr = cookies[i].substring(index + 1);
				break;
			}
		}
		return feJsessionidStr;
	}

	private static void saveBeJsessionidToFeSession(HttpServletRequest request, PostMethod method)
			throws AppException {
		// Runs after each successful back-end call; when the response sets no session cookie, the
		// stored id is left as it was.
		String beJsessionidValue = getBeJsessionidFromResponse(method);
		if (beJsessionidValue != null) {
			request.getSession().setAttribute("__bejsessionid_save_key", beJsessionidValue);
		}
	}

	/**
	 * 获取后台响应的Set-Cookie中的JSESSIONID
	 * 
	 * @param method
	 * @return 后台响应的Set-Cookie中的JSESSIONID
	 * @throws AppException
	 */
	private static String getBeJsessionidFromResponse(PostMethod method) throws AppException {
		// Scans response headers for the first Set-Cookie header (exact-case name) that mentions
		// JSESSIONID, then stops.
		Header[] responseheaders = method.getResponseHeaders();
		String beJsessionidValue = null;
		for (Header h : responseheaders) {
			if (h.getName().equals("Set-Cookie")) {
				if (h.getValue().indexOf("JSESSIONID") > -1) {
					String[] cookies = h.getValue().split(";");
					// Within that header the last segment containing JSESSIONID wins, since the
					// inner loop does not break. Example: "JSESSIONID=BE456; Path=/app; HttpOnly"
					// yields BE456.
					for (int i = 0; i < cookies.length; i++) {
						if (cookies[i].indexOf("JSESSIONID") > -1) {
							int index = cookies[i].indexOf("=");
							beJsessionidValue = cookies[i].substring(index + 1);
						}
					}
					break;
				}
			}
		}
		return beJsessionidValue;
	}

	/**
	 * Adds every back-end response header to the front-end response, except Set-Cookie headers
	 * mentioning JSESSIONID, so the browser keeps its front-end session cookie while the back-end
	 * id stays in the session attribute.
	 */
	private static void setResponseHeaders(HttpServletResponse response, PostMethod method) throws AppException {
		Header[] responseheaders = method.getResponseHeaders();

		for (Header h : responseheaders) {
			if (h.getName().equals("Set-Cookie")) {
				// indexOf <= -1 means the cookie value does not contain JSESSIONID.
				if (h.getValue().indexOf("JSESSIONID") <= -1) {
					response.addHeader(h.getName(), h.getValue());
				}
			} else {
				response.addHeader(h.getName(), h.getValue());
			}
		}
	}
}
