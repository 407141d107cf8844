/*
 * Relays an HTTP request from a front-end node to a back-end node through a LESB service call and
 * replays it there as a local HTTP POST. On the front end, executeBeMethodViaLesb packs the URL,
 * the caller's DataObject, the request headers, the request parameters and any uploaded files (as
 * Base64) into one DataObject. On the receiving node, executeBeMethodInBe reads those same keys,
 * posts them to its own web app with HttpClient, and returns the Base64 body, the response headers
 * and the back-end session id. The front end keeps that id in the HTTP session and writes it into
 * the JSESSIONID cookie of later forwarded requests.
 */
package com.solvovex.framework.deployConfig.LESBFE;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.custom.BusinessCustomHandler;
import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.deployConfig.FE.CustomFilePart;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.lesb.AppInstanceConfig;
import com.solvovex.lesb.serviceclient.LocalServiceClient;
import com.solvovex.lesb.serviceengine.ServiceClient;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.util.MultiValueMap;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * Holds no fields and every method is static; the two public methods are the two ends of one round
 * trip, joined only by the key names of the DataObjects they exchange.
 */
public class HttpClientUtilViaLesb {
    /**
	 * LESBFE模式下，处理BE服务访问
     *
     */
    public static byte[] executeBeMethodViaLesb(HttpServletRequest request,HttpServletResponse response,String url
            ,DataObject params) throws AppException {
    	try {
    		// Null url and params are replaced with empty values so the later params.put and
    		// params.toJSON calls never see null.
    		if(url==null) {
    			url="";
    		}
    		if(params==null) {
    			params=new DataObject();
    		}
        	// The app version is mandatory in this mode: a missing or empty value aborts the call
        	// before anything is sent, otherwise it travels inside params under __app_version_key.
        	String appVersion=BusinessCustomHandler.getAppVersion();
    		if(appVersion==null||"".equals(appVersion)) {
    			throw new AppException("FE、BE分离模式下，必须实现【BusinessCustomHandler的getAppVersion()】接口，请检查！");
    		}
    		params.put("__app_version_key",BusinessCustomHandler.getAppVersion());
    		String serviceName= DeployPluginNames.getLesbBeServiceName();
            DataObject  result=new DataObject();
            //封装请求参数和文件等
            DataObject servicePara=genServicePara(request,response,url,params);
            String uddiaddress= DeployPluginNames.getLesbAddress();
            // Sets the network flag on the shared instance returned by getInstance before each
            // invocation; this is process-wide state, not per-request.
            AppInstanceConfig.getInstance().setNetAble(false);
            // The ServiceClient timeout is multiplied by 1000, so it is read as seconds and passed
            // on as milliseconds, e.g. 30 becomes 30000.
            result=LocalServiceClient.invokeServiceByUddiAddress(uddiaddress,serviceName,"executeBeMethodViaLesb", servicePara, ServiceClient.getSERVICE_INVOKE_TIMEOUT()*1000);
	        //------------获取返回值，包括返回值、BESessionId
    		String beJsessionId=result.getString("beJsessionId");
    		// A returned back-end session id is saved in the front-end session so
    		// replaceJsessionid can put it into the cookie of the next forwarded request; without
    		// a request there is no session to hold it.
    		if(beJsessionId!=null&&request!=null) {
    			request.getSession().setAttribute("__bejsessionid_save_key",beJsessionId);
    		}
        	if(response!=null) {
				//设置response Header
        		String responseStr=result.getString("responseHeader","");
        		JSONObject responseObj=new JSONObject(responseStr);
				setResponseHeaders(response,responseObj);
			}
    		String resultStr=result.getString("resultStr");
	        // The body crosses the bus as Base64 text and is decoded back to the raw bytes the
	        // back-end page produced.
	        byte[] resultByte=SecUtil.base64Decode(resultStr);
	        return resultByte;
    	}catch(AppException e) {
    		LogHandler.saveException(e);
    		throw new AppException(e.getMessage(),e);
    	}catch(BusinessException e) {
    		LogHandler.saveException(e);
    		throw new AppException(e.getMessage(),e);
    	}catch(Exception  e) {
    		LogHandler.saveException(e);
    		throw new AppException(e.getMessage(),e);
    	}
    }
    
    private static DataObject genServicePara(HttpServletRequest request,HttpServletResponse response,String url,DataObject params) throws AppException {
    	DataObject result = new DataObject();
    	// GBK is used only when there is no request; with a request, its own encoding is taken as
    	// is.
    	String characterEncoding="GBK";
    	if(request!=null) {
    		characterEncoding=request.getCharacterEncoding();
    	}
    	result.put("characterEncoding",characterEncoding);
    	// The DataObject travels as JSON text; executeBeMethodInBe parses it back with
    	// DataObject.parseJSON.
    	result.put("params", params.toJSON());
    	result.put("url", url);

    	// Headers, parameters and files are gathered only when a servlet request exists; otherwise
    	// the back end receives just the URL, params and encoding.
    	if(request!=null) {
    		//get 请求head
        	result.put("requestHeaders", genRequestHeaders(request).toString());
    		String requestParameterStr=getNormalRequestStr(request);
    		result.put("requestParameters", requestParameterStr);
    		
    		//get请求文件
    		if(request!=null && request instanceof MultipartHttpServletRequest){
    			String multiRequestStr=getMultiRequestStr(request);
    			result.put("fileUploadRequestParameters", multiRequestStr);
    		}

    	}
    	
    	return result;
    }
    
    private static JSONObject genRequestHeaders(HttpServletRequest request) throws AppException {
    	JSONObject headersResult = new JSONObject(); 
    	@SuppressWarnings("unchecked")
		Enumeration<String> headersEnumeration=request.getHeaderNames();
    	while(headersEnumeration.hasMoreElements()) {
    		String hearderName=headersEnumeration.nextElement();
    		// Only the first value of a repeated header is kept, since getHeader returns one value
    		// per name.
    		String headerValue=request.getHeader(hearderName);
    		//不传递content-length
    		if(hearderName.equalsIgnoreCase("content-length")) {
    			continue;
    		}
    		//当是文件上传请求时去掉content-type(到BE端后采用httpclient重新生成)
    		if(ServletFileUpload.isMultipartContent(request)) {
    			if(hearderName.equalsIgnoreCase("content-type")) {
    				continue;
    			}
    		}
    		//cookie需要进行处理
    		if(hearderName.equalsIgnoreCase("cookie")) {
    			headerValue=replaceJsessionid(request,headerValue);
    		}
    		try {
    			headersResult.put(hearderName, headerValue);
    		} catch (JSONException e) {
    			throw new AppException(e);
    		} 
    	}
    	return headersResult;
    }
    
    private static String getNormalRequestStr(HttpServletRequest request) throws AppException {
    	JSONObject result=new JSONObject();
		try {
			@SuppressWarnings("unchecked")
			Map<String,String[]> paraMap=request.getParameterMap();
			Object[] keyArray=paraMap.keySet().toArray();
			for(int i=0;i<paraMap.size();i++) {
				String paraName=(String)keyArray[i];
				String paraValue=request.getParameter(paraName);
				String[] paraValues=request.getParameterValues(paraName);
				if(paraValues==null||paraValues.length==0) {
					result.put(paraName, paraValues);
					continue;
				}
				// One value is stored as is; several are joined with commas, so ids=[1,2,3]
				// becomes the single string "1,2,3" and the back end receives one field, not
				// three.
				if(paraValues.length==1) {
					result.put(paraName, paraValue);
				}else {
					StringBuffer sb=new StringBuffer();
					for(int index=0;index<paraValues.length;index++) {
						sb.append(paraValues[index]);
						if(index!=(paraValues.length-1)) {
							sb.append(",");
						}
					}	
					result.put(paraName, sb.toString());
				}
			}
		} catch (JSONException e) {
			throw new AppException(e);
		}
		return result.toString();
	}
    
    private static String getMultiRequestStr(HttpServletRequest request) throws AppException {
    	//因不支持传流，这里需要手动将文件转成byte；
    	JSONObject fileuploadRequestParameters= new JSONObject();
		try {
			//获取文件
			MultiValueMap<String, MultipartFile> fileParts = ((MultipartHttpServletRequest) request).getMultiFileMap(); 
			if(fileParts!=null) {
				// Iterates field names only; getFile(key) returns a single file per name, so a
				// field holding several files forwards just one of them.
				Iterator<Entry<String, List<MultipartFile>>> filePartIt=fileParts.entrySet().iterator();
				while(filePartIt.hasNext()) {
					Entry<String, List<MultipartFile>> entry=filePartIt.next();
					String key=entry.getKey();
					// The cast requires the multipart resolver to produce CommonsMultipartFile
					// instances; any other MultipartFile type fails here.
					CommonsMultipartFile vlaue=(CommonsMultipartFile) ((MultipartHttpServletRequest) request).getFile(key);
					ByteArrayPartSource byteArrayPartSource=new ByteArrayPartSource(vlaue.getOriginalFilename(), vlaue.getBytes());
					JSONObject object=new JSONObject();
					// Each file becomes an object with originalName and Base64 fileByteStr;
					// genMultiPartParametersFromRequest reads these two keys back.
					object.put("originalName", vlaue.getOriginalFilename());
					String byteStr=SecUtil.base64Encode(vlaue.getBytes());
					object.put("fileByteStr",byteStr);
					fileuploadRequestParameters.put(key, object);
				}
			}
		} catch (JSONException e) {
			throw new AppException(e);
		}
		return fileuploadRequestParameters.toString();
	}
    
    private static String replaceJsessionid(HttpServletRequest request,String cookieValue) throws AppException {
    	String beJsessionidStr=(String) request.getSession().getAttribute("__bejsessionid_save_key");
    	// Without a stored back-end id, as on the first call, the cookie header passes through
    	// unchanged.
    	if(beJsessionidStr!=null) {
    		String feJsessionidStr=getFeJsessionid(cookieValue);
    		if(feJsessionidStr!=null) {
    			// Example: cookie "a=1; JSESSIONID=FE123" with stored id BE456 gives "a=1;
    			// JSESSIONID=BE456"; with no JSESSIONID present, "a=1" becomes "a=1;
    			// JSESSIONID=BE456".
    			cookieValue=cookieValue.replace(feJsessionidStr, beJsessionidStr);
    		}else {
    			cookieValue=cookieValue+"; JSESSIONID="+beJsessionidStr;
    		}
    	}
    	return cookieValue;
    }
    
    private static String getFeJsessionid(String cookieValue) throws AppException {
    	String feJsessionidStr=null;
		// Takes the first segment containing JSESSIONID and returns everything after its first
		// '='; for " JSESSIONID=FE123" that is "FE123". Returns null when no segment matches.
		String[] cookies=cookieValue.split(";");
		for(int i=0;i<cookies.length;i++) {
			if(cookies[i].indexOf("JSESSIONID")>-1) {
				int index=cookies[i].indexOf("=");
				feJsessionidStr=cookies[i].substring(index+1);
				break;
			}
		}
		return feJsessionidStr;
	}
    
    private static void setResponseHeaders(HttpServletResponse response,JSONObject responseObj) throws AppException {
		try {
			@SuppressWarnings("unchecked")
			Iterator<String> headerIter=responseObj.keys();
			while(headerIter.hasNext()) {
				String hearderName=headerIter.next();
				String headerValue=responseObj.getString(hearderName);
				//此处JESESSIONID不用更改，前端在调用过程中再根据BeJesessionid替换
				if(hearderName.equals("Set-Cookie")&&headerValue.indexOf("JSESSIONID")>-1) {
					continue;
				}
				// addHeader appends rather than replaces, so a header the response already has
				// keeps its earlier value as well.
				response.addHeader(hearderName, headerValue);
			}
		} catch (JSONException e) {
			throw new AppException(e);
		}
	}
    
    /**
     * Runs on the receiving node: it decodes the DataObject built by genServicePara, replays it as
     * a POST to this node's own web app, and returns resultStr, beJsessionId and responseHeader,
     * the keys executeBeMethodViaLesb reads.
     */
    public static DataObject executeBeMethodInBe(DataObject para) throws AppException {
    	try {
    		//获取传入参数
    		String characterEncoding=para.getString("characterEncoding");
        	String url=para.getString("url");
        	String requestHeaders=para.getString("requestHeaders","");
			String params=para.getString("params","");
	        String requestParameterStr=para.getString("requestParameters","");
	        String fileUploadRequestParameterStr=para.getString("fileUploadRequestParameters","");
	        
	        JSONObject headerObj=new JSONObject();
	        // Missing sections default to empty strings and then to empty JSON objects, which
	        // setRequestParameters treats as having no request parameters or files.
	        if(!requestHeaders.equals("")) {
	        	headerObj = new JSONObject(requestHeaders); 
	        }     
	        DataObject paramsObj=DataObject.parseJSON(params); 
	        JSONObject requestParameterObj=new JSONObject();
	        if(!requestParameterStr.equals("")) {
	        	requestParameterObj=new JSONObject(requestParameterStr);
	        }
	        JSONObject fileUploadRequestParameterObj=new JSONObject();
	        if(!fileUploadRequestParameterStr.equals("")) {
	        	fileUploadRequestParameterObj=new JSONObject(fileUploadRequestParameterStr);
	        }
	        //获取服务地址
    		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
    		String localAddr=request.getLocalAddr();
    		if(localAddr.indexOf(':')>-1) {
    			localAddr="["+localAddr+"]";
    		}
    		String serverAddress="http://"+localAddr+":"+request.getLocalPort();
	        // The forwarded url is relative to the web app: "sys/query.do" becomes the server
	        // address, then WEB_APP, then "/sys/query.do".
	        url=serverAddress+GlobalNames.WEB_APP+"/"+url;
	        // 创建一个http client实例
	        HttpClient httpclient = new HttpClient();
	        // 创建一个post请求实例
	        PostMethod method = new PostMethod(url);
	        try {
	        // The front-end request's encoding becomes the body charset, so form values are
	        // encoded as they were on the front end.
	        method.getParams().setContentCharset(characterEncoding);
			//设置请求头
			method=setRequestHeaders(method,headerObj);
	        //设置请求参数
	        method=setRequestParameters(method, paramsObj, requestParameterObj, fileUploadRequestParameterObj);
	        // 执行请求
	        httpclient.executeMethod(method);
	        //判断请求返回结果
	        if(method.getStatusCode()!=HttpStatus.SC_OK){
	            String resBody = method.getResponseBodyAsString();
	            LogHandler.saveException("向BE端发请求【" + url + "】时出错，返回结果为：" + resBody);
	            throw new AppException("向BE端发请求时出错，返回结果为：" + resBody);
	        }
	        //获取BE sessionId
	        String beJsessionId=getBeJsessionidFromResponse(method);
	        //获取response header
	        JSONObject responseObj=getResponseHeadersObj(method);
	        // The whole body is read into memory and Base64-encoded, since the bus carries text.
	        String resultStr=SecUtil.base64Encode(IOUtils.toByteArray(method.getResponseBodyAsStream()));
	        DataObject result=new DataObject();
			result.put("resultStr",resultStr);
			result.put("beJsessionId", beJsessionId);
			result.put("responseHeader", responseObj.toString());
	        return result;
	        } finally {
	        	// Releases the connection on every path, including the non-200 throw above.
	        	method.releaseConnection();
	        }
    	}catch (JSONException e) {
			throw new AppException(e);
		} catch (HttpException e) {
			throw new AppException(e);
		} catch (IOException e) {
			throw new AppException(e);
		}
    }
    private static PostMethod setRequestHeaders(PostMethod method,JSONObject headerObj) throws AppException {
    	try {
    		@SuppressWarnings("unchecked")
    		Iterator<String> paramsIter=headerObj.keys();
    		while(paramsIter.hasNext()) {
    			String hearderName=paramsIter.next();
    			String headerValue=headerObj.getString(hearderName);
    			// setRequestHeader replaces any header of the same name, so each forwarded header
    			// ends up with one value.
    			method.setRequestHeader(hearderName, headerValue);
    		}
    		return method;
    	} catch (JSONException e) {
    		throw new AppException(e);
    	}
	}
    
    /**
     * Branch order decides the body format. With no request parameters and no files, only params
     * are sent as form fields. With request parameters but no files, both sets are sent as form
     * fields. Any files make the body multipart.
     */
    private static PostMethod setRequestParameters(PostMethod method,DataObject paramsObj,JSONObject requestParameterObj,JSONObject fileUploadRequestParameterObj) throws AppException {
    	try {
	    	if(requestParameterObj.length()==0 && fileUploadRequestParameterObj.length()==0) {
	    		//当不存在request参数以及多文件上传时，采用httpclient的传参方式
	    		NameValuePair[] dataObjectNameValuePairs=genNormalParametersFromDataObject(paramsObj);
	    		method.setRequestBody(dataObjectNameValuePairs);
	    	}else if(fileUploadRequestParameterObj.length()==0)  {
	    		NameValuePair[] dataObjectNameValuePairs=genNormalParametersFromDataObject(paramsObj);
	    		NameValuePair[] requestNameValuePairs=genNormalParametersFromJSONObject(requestParameterObj);
	    		// ArrayUtils.addAll builds the result with the first array's component type, which
	    		// makes the cast to NameValuePair[] valid; params come before request parameters.
	    		NameValuePair[] nameValuePairs=(NameValuePair[]) ArrayUtils.addAll(dataObjectNameValuePairs, requestNameValuePairs);
	    		method.setRequestBody(nameValuePairs);
	    	}else {
	    		Part[] dataObjectParts=genMultiPartParametersFromDataObject(paramsObj);
	    		Part[] requestParts=genMultiPartParametersFromRequest(requestParameterObj,fileUploadRequestParameterObj);
	    		// Params form the first parts, then request parameters, then files, all in one
	    		// multipart body.
	    		Part[] parts = (Part[])ArrayUtils.addAll(dataObjectParts, requestParts);
				MultipartRequestEntity mre = new MultipartRequestEntity(parts, method.getParams());
				method.setRequestEntity(mre);
	    	}
			return method;
		} catch (JSONException e) {
			throw new AppException(e);
		}

    }
    
    private static NameValuePair[] genNormalParametersFromDataObject(DataObject params) throws AppException {
		if(params==null){
			throw new AppException("入参DataObject不能为空！");
		}
		// The array is sized from params.size() and filled in iteration order; values come from
		// params.getString rather than the raw entry value.
		NameValuePair[] nameValuePairs = new NameValuePair[params.size()];
		int i = 0;
		Iterator<Entry<String, String>> paramsIter=params.entrySet().iterator();
		while (paramsIter.hasNext()) {
			Entry<String, String> entry = paramsIter.next();
			String key = entry.getKey();
			String value = params.getString(key);
			nameValuePairs[i] = new NameValuePair(key, value);
			i++;
		}
		return nameValuePairs;
	}
    
    private static NameValuePair[] genNormalParametersFromJSONObject(JSONObject params) throws AppException, JSONException {
		if(params==null){
			throw new AppException("入参DataObject不能为空！");
		}
		// Same shape as the DataObject variant, sized by length() and filled in the JSONObject's
		// key order.
		NameValuePair[] nameValuePairs = new NameValuePair[params.length()];
		int i = 0;
		@SuppressWarnings("unchecked")
		Iterator<String> paramsIter=params.keys();
		while (paramsIter.hasNext()) {
			String key = paramsIter.next();
			String value = params.getString(key);
			nameValuePairs[i] = new NameValuePair(key, value);
			i++;
		}
		return nameValuePairs;
	}
    
    private static Part[] genMultiPartParametersFromDataObject(DataObject params) throws AppException {
		if(params==null){
			throw new AppException("入参DataObject不能为空！");
		}
		
    	Part[] parts = new Part[params.size()];
		int i = 0;
		Iterator<Entry<String, String>> paramsIter=params.entrySet().iterator();
		while (paramsIter.hasNext()) {
			//遍历params 生成MultipartEntity对象
			Entry<String, String> entry = paramsIter.next();
			String key = entry.getKey();
			String value = params.getString(key);
			// Every param becomes a text part; none is sent as a file.
			parts[i] = new StringPart(key, value);
			i++;
		}
		return parts;
	}
    
    private static Part[] genMultiPartParametersFromRequest(JSONObject requestParameterObj,JSONObject fileUploadRequestParameterObj) throws AppException {
    	// One slot per request parameter and per file; the shared count places all text parts
    	// before all file parts.
    	Part[] parts=new Part[requestParameterObj.length()+fileUploadRequestParameterObj.length()];
    	try {
    		int count=0;
    		@SuppressWarnings("unchecked")
			Iterator<String> paramsIter=requestParameterObj.keys();
    		while(paramsIter.hasNext()) {
    			String key = paramsIter.next();
    			String value = requestParameterObj.getString(key);
    			parts[count]=new StringPart(key, value);
    			count++;
    		}
    		//会否存在一个key有多个文件的可能？与MultiFileMap()相同
    		@SuppressWarnings("unchecked")
			Iterator<String> fielParamsIter=fileUploadRequestParameterObj.keys();
    		while(fielParamsIter.hasNext()) {
    			String key = fielParamsIter.next();
    			// Reverses getMultiRequestStr: the Base64 content is decoded to bytes and wrapped
    			// as a file part under the original field name and file name.
    			JSONObject value = fileUploadRequestParameterObj.getJSONObject(key);
    			String originalFilename=value.getString("originalName");
    			String byteStr=value.getString("fileByteStr");
    			byte[] filebytes=SecUtil.base64Decode(byteStr);
    			ByteArrayPartSource bps=new ByteArrayPartSource(originalFilename, filebytes);
    			CustomFilePart filePart=new CustomFilePart(key, bps);
    			parts[count]=filePart;
    			count++;
    		}
    	} catch (JSONException e) {
			throw new AppException(e);
		} catch (FileNotFoundException e) {
			throw new AppException(e);
		} catch (Exception e) {
			throw new AppException(e);
		}
    	return parts;
    }
    
    private static String getBeJsessionidFromResponse(PostMethod method) throws AppException {
		//获取response cookie中BE端的JSESSIONID
		Header[] responseheaders=method.getResponseHeaders();
		String beJsessionidValue=null;
		// Stops at the first Set-Cookie header that mentions JSESSIONID; inside it the last
		// matching segment wins, e.g. "JSESSIONID=BE456; Path=/app" yields "BE456". Returns null
		// when none is found.
		for(Header h:responseheaders) {
			if(h.getName().equals("Set-Cookie")) {//获取cookie 返回的值
				if(h.getValue().indexOf("JSESSIONID")>-1) {//判断是否是JSESSIONID 这个cookie
					String[] cookies=h.getValue().split(";");
					for(int i=0;i<cookies.length;i++) {
						if(cookies[i].indexOf("JSESSIONID")>-1) {
							int index=cookies[i].indexOf("=");
							beJsessionidValue=cookies[i].substring(index+1);
						}
					}
					break;
				}
			}
		}
		return beJsessionidValue;

	}
    
    private static JSONObject getResponseHeadersObj(PostMethod method) throws AppException{		
		JSONObject result = new JSONObject();
		//获取response header，跳过设置JSESSIONID的cookie
		Header[] responseheaders=method.getResponseHeaders();
		for(Header h:responseheaders) {
			// Set-Cookie headers carrying JSESSIONID are left out, so the browser never gets the
			// back end's session cookie; the id travels separately as beJsessionId.
			if(h.getName().equals("Set-Cookie")) {//获取cookie 返回的值
				if(h.getValue().indexOf("JSESSIONID")>-1) {//判断是否是JSESSIONID 这个cookie
					continue;
				}
			}
			try {
				// One value per name is kept: a later header with the same name replaces an
				// earlier one in the JSON object.
				result.put(h.getName(), h.getValue());
			} catch (JSONException e) {
				throw new AppException(e);
			}		
		}	
		return result;
	}


}
