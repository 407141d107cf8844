/*
 * Replays an upload request from a Flash client as a local HTTP POST inside the session named by
 * the __swfjsessionid parameter, then copies the reply's headers and body back to the client.
 * doFilter handles any request whose __swfjsessionid parameter is non-empty and passes every other
 * request down the chain. genServicePara packs the request's headers, plain parameters and
 * multipart items into a DataObject of JSON strings. executeBeMethodInBe rebuilds a POST from
 * those strings, sends it to this server's own address and port under GlobalNames.WEB_APP, and
 * returns the response body as base64 with the headers as JSON. File bytes and the response body
 * travel as base64 strings between these steps.
 */
package com.solvovex.framework.taglib.multiFileUpload;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.deployConfig.FE.CustomFilePart;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SecUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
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
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 该类用于接收并转发SWFUpload控件上传的请求
 * 会按输入参数__swfjsessionid替换请求中的JSESSIONID，保证后台session处理的通用性
 */
public class SWFUploadFilter implements Filter {
    /**
     * Holds the filter configuration from init until destroy sets it back to null.
     */
    protected FilterConfig config = null;

    /**
     * Stores the container's configuration so the config field is set before any request is
     * filtered.
     */
    public void init(FilterConfig filterConfig) throws ServletException {
        this.config = filterConfig;
    }

    /**
     * Builds the DataObject whose keys executeBeMethodInBe reads: characterEncoding, params, url
     * and, when a request is given, requestHeaders, requestParameters and, for multipart bodies
     * only, fileUploadRequestParameters. With a null request only the first three keys are set and
     * the encoding stays GBK.
     */
    private static DataObject genServicePara(HttpServletRequest request, HttpServletResponse response, String url,
                                             DataObject params) throws AppException {
        DataObject result = new DataObject();
        // GBK is kept only when no request is given; otherwise the request's own encoding replaces
        // it, and getCharacterEncoding returns null when the client declared none.
        String characterEncoding = "GBK";

        if (request != null) {
            characterEncoding = request.getCharacterEncoding();
        }
        result.put("characterEncoding", characterEncoding);
        // DataObject转为JSON字符串
        result.put("params", params.toJSON());
        result.put("url", url);
        if (request != null) {
            result.put("requestHeaders", genRequestHeaders(request).toString());
            //----------获取非multipart请求String------------
            String requestParameterStr = getNormalRequestStr(request);
            result.put("requestParameters", requestParameterStr);
            //------------------------------------------------
            //----------获取multipart请求String------------
            if (request != null && ServletFileUpload.isMultipartContent(request)) {
                String multiRequestStr = getMultiRequestStr(request);
                result.put("fileUploadRequestParameters", multiRequestStr);
            }
        }
        return result;
    }

    /**
     * Copies every incoming header into a JSON object keyed by header name, rewriting the cookie
     * so the replayed call joins the session named by __swfjsessionid. getHeader returns only the
     * first value of a repeated header, and a later put with the same name replaces an earlier
     * one.
     */
    private static JSONObject genRequestHeaders(HttpServletRequest request) throws AppException {
        JSONObject headersResult = new JSONObject();
        Enumeration headersEnumeration = request.getHeaderNames();
        boolean cookieExist = false;
        while (headersEnumeration.hasMoreElements()) {
            String hearderName = (String) headersEnumeration.nextElement();
            String headerValue = request.getHeader(hearderName);
            // Content-Length is always dropped, and Content-Type is dropped for multipart bodies,
            // because the replayed body is rebuilt with its own length and, for multipart, a new
            // boundary, so the original values would not match it.
            if ((hearderName.equalsIgnoreCase("content-length"))
                    || (ServletFileUpload.isMultipartContent(request)
                    && hearderName.equalsIgnoreCase("content-type"))) {
                continue;
            }
            if (hearderName.equalsIgnoreCase("cookie")) {
                cookieExist = true;
                headerValue = replaceJsessionid(request, headerValue);
            }

            try {
                headersResult.put(hearderName, headerValue);
            } catch (JSONException e) {
                throw new AppException(e);
            }

        }

        // Without any cookie header the replayed request would carry no session, so one is added
        // holding only the id from the parameter, e.g. "JSESSIONID=abc".
        if (!cookieExist) {
            String beJsessionidStr = request.getParameter("__swfjsessionid");
            try {
                headersResult.put("cookie", "JSESSIONID=" + beJsessionidStr);
            } catch (JSONException e) {
                throw new AppException(e);
            }

        }
        return headersResult;
    }

    /**
     * Flattens the parameter map into a JSON object, leaving out __swfjsessionid. A single value
     * is stored as a string and several values are joined with commas, e.g. a=1&a=2 becomes
     * "a":"1,2", so a value that itself contains a comma cannot be told apart afterwards.
     */
    private static String getNormalRequestStr(HttpServletRequest request) throws AppException {
        JSONObject result = new JSONObject();
        try {
            Map<String, String[]> paraMap = request.getParameterMap();
            Object[] keyArray = paraMap.keySet().toArray();
            for (int i = 0; i < paraMap.size(); i++) {
                String paraName = (String) keyArray[i];
                if ("__swfjsessionid".equals(paraName)) {
                    continue;
                }
                String paraValue = request.getParameter(paraName);
                String[] paraValues = request.getParameterValues(paraName);
                //数组里面只有一个值，则直接将字符串put进去。反之，则先转换成逗号分隔的字符串，然后再put
                if (paraValues == null || paraValues.length == 0) {
                    result.put(paraName, paraValues);
                    continue;
                }
                if (paraValues.length == 1) {
                    result.put(paraName, paraValue);
                    continue;
                }
                StringBuffer sb = new StringBuffer();
                for (int index = 0; index < paraValues.length; index++) {
                    sb.append(paraValues[index]);
                    if (index != (paraValues.length - 1)) {
                        sb.append(",");
                    }
                }
                result.put(paraName, sb.toString());
            }
        } catch (JSONException e) {
            throw new AppException(e);
        }
        return result.toString();
    }

    /**
     * Parses the multipart body with commons-fileupload and stores one JSON object per field name.
     * A file item becomes {isFormField:false, originalName, fileByteStr}, where fileByteStr is the
     * whole file read into memory and base64-encoded; a form field becomes {isFormField:true,
     * fieldValue}. Because items are keyed by field name, a later item with a repeated name
     * replaces an earlier one.
     */
    private static String getMultiRequestStr(HttpServletRequest request) throws AppException {
        JSONObject fileuploadRequestParameters = new JSONObject();
        try {
            DiskFileItemFactory factory = new DiskFileItemFactory();
            ServletFileUpload upload = new ServletFileUpload(factory);
            // genServicePara checks the same condition before calling, so from there this null
            // return is not reached.
            if (!ServletFileUpload.isMultipartContent(request)) {
                return null;
            }
            List list = upload.parseRequest(request);
            Iterator it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                FileItem item = (FileItem) it.next();
                if (!item.isFormField()) {
                    String fieldame = item.getFieldName();
                    String nama = item.getName();
                    InputStream itemStream = item.getInputStream();
                    byte[] fileBytes;
                    try {
                        // The whole file is buffered in memory; the finally block closes the
                        // stream even when reading fails.
                        fileBytes = IOUtils.toByteArray(itemStream);
                    } finally {
                        IOUtils.closeQuietly(itemStream);
                    }
                    JSONObject object = new JSONObject();
                    object.put("isFormField", false);
                    object.put("originalName", nama);
                    object.put("fileByteStr", SecUtil.base64Encode(fileBytes));
                    fileuploadRequestParameters.put(fieldame, object);
                } else {
                    String fieldame = item.getFieldName();
                    String fieldvalue = item.getString();
                    JSONObject object = new JSONObject();
                    object.put("isFormField", true);
                    object.put("fieldValue", fieldvalue);
                    fileuploadRequestParameters.put(fieldame, object);

                }
            }
            return fileuploadRequestParameters.toString();
        } catch (IOException e) {
            throw new AppException(e);
        } catch (FileUploadException e) {
            throw new AppException(e);
        } catch (JSONException e) {
            throw new AppException(e);
        }
    }

    /**
     * 用请求参数__swfjsessionid替换cookie中的JSESSIONID，cookie中没有JSESSIONID时追加
     *
     * @param cookieValue
     * @return
     */
    private static String replaceJsessionid(HttpServletRequest request, String cookieValue) throws AppException {
        // When the parameter is absent the cookie is returned unchanged. Otherwise every
        // occurrence of the old id text is replaced, e.g. "a=1; JSESSIONID=old" with parameter
        // "new" becomes "a=1; JSESSIONID=new"; a cookie with no JSESSIONID gets "; JSESSIONID=new"
        // appended.
        String beJsessionidStr = request.getParameter("__swfjsessionid");
        if (beJsessionidStr != null) {
            String feJsessionidStr = getFeJsessionid(cookieValue);
            if (feJsessionidStr != null) {
                cookieValue = cookieValue.replace(feJsessionidStr, beJsessionidStr);
            } else {
                cookieValue += "; JSESSIONID=" + beJsessionidStr;
            }
        }
        return cookieValue;
    }

    /**
     * Splits the cookie header on ";" and returns the text after the first "=" of the first
     * segment containing JSESSIONID, or null when no segment contains it. Matching is by
     * substring, so the first segment whose text contains JSESSIONID anywhere wins.
     */
    private static String getFeJsessionid(String cookieValue) throws AppException {
        String feJsessionidStr = null;
        String[] cookies = cookieValue.split(";");
        for (int i = 0; i < cookies.length; i++) {
            if (cookies[i].indexOf("JSESSIONID") <= -1) {
                continue;
            }
            int index = cookies[i].indexOf("=");
            feJsessionidStr = cookies[i].substring(index + 1);
            break;
        }
        return feJsessionidStr;
    }

    /**
     * Takes a DataObject shaped like genServicePara's result and replays it as a POST. Any status
     * other than 200 is logged together with the body and thrown as an AppException. On success it
     * returns resultStr, the base64 body; beJsessionId, the session id from Set-Cookie or null;
     * and responseHeader, the remaining headers as a JSON string. JSON, protocol and I/O failures
     * are all wrapped in AppException.
     */
    public static DataObject executeBeMethodInBe(DataObject para) throws AppException {
        try {
            String characterEncoding = para.getString("characterEncoding");
            String url = para.getString("url");

            String requestHeaders = para.getString("requestHeaders", "");
            String params = para.getString("params", "");
            String requestParameterStr = para.getString("requestParameters", "");
            String fileUploadRequestParameterStr = para.getString("fileUploadRequestParameters", "");


            JSONObject headerObj = new JSONObject();
            // Missing or empty strings become empty JSON objects, so an absent key means no
            // headers or parameters rather than a parse error.
            if (!requestHeaders.equals(""))
                headerObj = new JSONObject(requestHeaders);
            DataObject paramsObj = DataObject.parseJSON(params);
            JSONObject requestParameterObj = new JSONObject();
            if (!requestParameterStr.equals("")) {
                requestParameterObj = new JSONObject(requestParameterStr);
            }
            JSONObject fileUploadRequestParameterObj = new JSONObject();
            if (!fileUploadRequestParameterStr.equals("")) {
                fileUploadRequestParameterObj = new JSONObject(
                        fileUploadRequestParameterStr);
            }


            // Reads the current request from Spring's thread-bound holder; getRequestAttributes
            // returns null when no request is bound to this thread, and the cast call would then
            // fail.
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder
                    .getRequestAttributes()).getRequest();
            String localAddr = request.getLocalAddr();
            if (localAddr.indexOf(':') > -1) {
                localAddr = "[" + localAddr + "]";
            }
            url = request.getScheme() + "://" + localAddr + ":"
                    + request.getLocalPort() + GlobalNames.WEB_APP + "/" + url;
            HttpClient httpclient = new HttpClient();
            PostMethod method = new PostMethod(url);
            try {

            // Set before the body is built so the form-encoded parameters use the original
            // request's encoding.
            method.getParams().setContentCharset(characterEncoding);
            // setRequestHeaders runs before setRequestParameters, so the rebuilt body and its
            // entity are attached only after the copied headers.
            method = setRequestHeaders(method, headerObj);
            method = setRequestParameters(method, paramsObj, requestParameterObj,
                    fileUploadRequestParameterObj);
            httpclient.executeMethod(method);

            // HttpClient's PostMethod does not follow redirects by itself, so a redirect status
            // also counts as an error here.
            if (method.getStatusCode() != HttpStatus.SC_OK) {
                String resBody = method.getResponseBodyAsString();
                LogHandler.saveException("向BE端发请求【" + url + "】时出错，返回结果为："
                        + resBody);
                throw new AppException("向BE端发请求时出错，返回结果为：" + resBody);
            }
            // The backend session id is kept apart from the other headers; getResponseHeadersObj
            // leaves out the JSESSIONID Set-Cookie.
            String beJsessionId = getBeJsessionidFromResponse(method);
            JSONObject responseObj = getResponseHeadersObj(method);

            // The body is base64-encoded so binary content survives being stored as a string in
            // the DataObject; doFilter decodes it again.
            String resultStr = SecUtil.base64Encode(IOUtils.toByteArray(method.getResponseBodyAsStream()));
            DataObject result = new DataObject();
            result.put("resultStr", resultStr);
            result.put("beJsessionId", beJsessionId);
            result.put("responseHeader", responseObj.toString());

            return result;
            } finally {
                // Runs after the body has been read and also on the error throw, so the connection
                // is returned on every path.
                method.releaseConnection();
            }
        } catch (JSONException e) {
            throw new AppException(e);
        } catch (HttpException e) {
            throw new AppException(e);
        } catch (IOException e) {
            throw new AppException(e);
        }
    }

    /**
     * Sets each JSON entry as a request header; setRequestHeader replaces any earlier value under
     * the same name. Returns the same method object.
     */
    private static PostMethod setRequestHeaders(PostMethod method,
                                                JSONObject headerObj) throws AppException {
        try {
            for (Iterator<?> paramsIter = headerObj.keys(); paramsIter.hasNext(); ) {
                String hearderName = (String) paramsIter.next();
                String headerValue = headerObj.getString(hearderName);
                method.setRequestHeader(hearderName, headerValue);
            }
            return method;
        } catch (JSONException e) {
            throw new AppException(e);
        }
    }

    /**
     * Chooses the body form. With no request parameters, only the DataObject pairs are sent,
     * form-encoded. With parameters but no multipart items, the DataObject pairs come first and
     * the request pairs follow. Otherwise everything is sent as multipart parts. Called from
     * doFilter, the parameter map holds at least __action, so the first branch is not taken there.
     */
    private static PostMethod setRequestParameters(PostMethod method,
                                                   DataObject paramsObj, JSONObject requestParameterObj, JSONObject fileUploadRequestParameterObj) throws AppException {
        try {
            if (requestParameterObj.length() == 0) {
                //没有请求参数时只传DataObject中的参数
                NameValuePair[] dataObjectNameValuePairs = genNormalParametersFromDataObject(paramsObj);
                method.setRequestBody(dataObjectNameValuePairs);
            } else {
                if (fileUploadRequestParameterObj.length() == 0) {
                    //非multipart请求：先取DataObject中的参数
                    NameValuePair[] dataObjectNameValuePairs = genNormalParametersFromDataObject(paramsObj);
                    //将前端页面放置在request中的参数放在后面
                    NameValuePair[] requestNameValuePairs = genNormalParametersFromJSONObject(requestParameterObj);
                    // ArrayUtils.addAll returns a new array holding the first array's elements
                    // followed by the second's; its runtime type follows the first array, which
                    // makes the cast valid.
                    NameValuePair[] nameValuePairs = (NameValuePair[]) ArrayUtils
                            .addAll(dataObjectNameValuePairs,
                                    requestNameValuePairs);
                    method.setRequestBody(nameValuePairs);
                } else {
                    //multipart请求：所有参数和文件都放进MultipartRequestEntity
                    Part[] dataObjectParts = genMultiPartParametersFromDataObject(paramsObj);
                    Part[] requestParts = genMultiPartParametersFromRequest(requestParameterObj, fileUploadRequestParameterObj);
                    Part[] parts = (Part[]) ArrayUtils.addAll(dataObjectParts,
                            requestParts);
                    MultipartRequestEntity mre = new MultipartRequestEntity(parts,
                            method.getParams());
                    method.setRequestEntity(mre);
                }
            }
            return method;
        } catch (JSONException e) {
            throw new AppException(e);
        }
    }

    /**
     * Turns each DataObject entry into a name/value pair in iteration order, reading the value
     * through getString; the array is sized by size(), so every slot is filled.
     */
    private static NameValuePair[] genNormalParametersFromDataObject(
            DataObject params) throws AppException {
        if (params == null) {
            throw new AppException("入参DataObject不能为空！");
        }
        NameValuePair[] nameValuePairs = new NameValuePair[params.size()];
        int i = 0;
        for (Iterator<Map.Entry<String, String>> paramsIter = params.entrySet()
                .iterator(); paramsIter.hasNext(); ) {
            Map.Entry<String, String> entry = paramsIter
                    .next();
            String key = entry.getKey();
            String value = params.getString(key);
            nameValuePairs[i] = new NameValuePair(key, value);
            i++;
        }
        return nameValuePairs;
    }

    /**
     * Multi-valued request parameters already arrive here as one comma-joined string, so each name
     * yields a single pair.
     */
    private static NameValuePair[] genNormalParametersFromJSONObject(
            JSONObject params) throws AppException, JSONException {
        if (params == null) {
            throw new AppException("入参DataObject不能为空！");
        }
        NameValuePair[] nameValuePairs = new NameValuePair[params.length()];
        int i = 0;
        for (Iterator<?> paramsIter = params.keys(); paramsIter.hasNext(); ) {

            String key = (String) paramsIter.next();
            String value = params.getString(key);
            nameValuePairs[i] = new NameValuePair(key, value);
            i++;
        }
        return nameValuePairs;
    }

    /**
     * Same as genNormalParametersFromDataObject but produces string parts for a multipart body.
     */
    private static Part[] genMultiPartParametersFromDataObject(
            DataObject params) throws AppException {
        if (params == null) {
            throw new AppException("入参DataObject不能为空！");
        }
        Part[] parts = new Part[params.size()];
        int i = 0;
        for (Iterator<Map.Entry<String, String>> paramsIter = params.entrySet()
                .iterator(); paramsIter.hasNext(); ) {
            Map.Entry<String, String> entry = paramsIter
                    .next();
            String key = entry.getKey();
            String value = params.getString(key);
            parts[i] = new StringPart(key, value);
            i++;
        }
        return parts;
    }

    private static Part[] genMultiPartParametersFromRequest(
            JSONObject requestParameterObj, JSONObject fileUploadRequestParameterObj)
            throws AppException {

        // Every upload entry is either a form field or a file, so the two loops below together
        // fill exactly the slots counted here. Order in the result: plain parameters, then files,
        // then multipart form fields.
        Part[] parts = new Part[requestParameterObj.length() + fileUploadRequestParameterObj.length()];
        try {
            int count = 0;
            for (Iterator<?> paramsIter = requestParameterObj.keys(); paramsIter
                    .hasNext(); ) {
                String key = (String) paramsIter.next();
                String value = requestParameterObj.getString(key);
                parts[count] = new StringPart(key, value);
                count++;
            }

            for (Iterator<?> fielParamsIter4File = fileUploadRequestParameterObj
                    .keys(); fielParamsIter4File.hasNext(); ) {
                String key = (String) fielParamsIter4File.next();
                JSONObject value = fileUploadRequestParameterObj.getJSONObject(key);
                if (value.getBoolean("isFormField")) {
                    continue;
                }
                String originalFilename = value.getString("originalName");
                String byteStr = value.getString("fileByteStr");
                // Decodes the base64 text from getMultiRequestStr back to the original bytes and
                // sends them under the original file name and field name.
                byte[] filebytes = SecUtil.base64Decode(byteStr);
                ByteArrayPartSource bps = new ByteArrayPartSource(originalFilename, filebytes);
                CustomFilePart filePart = new CustomFilePart(key, bps);
                parts[count] = filePart;
                count++;
            }

            for (Iterator<?> fielParamsIter = fileUploadRequestParameterObj
                    .keys(); fielParamsIter.hasNext(); ) {
                String key = (String) fielParamsIter.next();
                JSONObject value = fileUploadRequestParameterObj.getJSONObject(key);
                if (!value.getBoolean("isFormField")) {
                    continue;
                }
                String fieldValue = value.getString("fieldValue");
                parts[count] = new StringPart(key, fieldValue);
                count++;
            }
            return parts;
        } catch (JSONException e) {
            throw new AppException(e);
        } catch (FileNotFoundException e) {
            throw new AppException(e);
        } catch (Exception e) {
            throw new AppException(e);
        }
    }

    /**
     * Returns the session id from the first Set-Cookie header whose name matches "Set-Cookie"
     * exactly and whose value contains JSESSIONID, or null. Inside that header the last segment
     * containing JSESSIONID wins, e.g. "JSESSIONID=abc; Path=/app" yields "abc".
     */
    private static String getBeJsessionidFromResponse(PostMethod method)
            throws AppException {
        Header[] responseheaders = method.getResponseHeaders();
        String beJsessionidValue = null;

        for (Header h : responseheaders) {
            if (!h.getName().equals("Set-Cookie")) {
                continue;
            }
            if (h.getValue().indexOf("JSESSIONID") <= -1) {
                continue;
            }
            String[] cookies = h.getValue().split(";");
            for (int i = 0; i < cookies.length; i++) {
                if (cookies[i].indexOf("JSESSIONID") <= -1) {
                    continue;
                }
                int index = cookies[i].indexOf("=");
                beJsessionidValue = cookies[i].substring(index + 1);
            }
            break;
        }
        return beJsessionidValue;
    }

    /**
     * Copies the response headers into JSON, leaving out a Set-Cookie that carries JSESSIONID so
     * the backend session never reaches the client. Repeated header names keep only their last
     * value.
     */
    private static JSONObject getResponseHeadersObj(PostMethod method)
            throws AppException {
        JSONObject result = new JSONObject();
        Header[] responseheaders = method.getResponseHeaders();

        for (Header h : responseheaders) {
            if (h.getName().equals("Set-Cookie")
                    && h.getValue().indexOf("JSESSIONID") > -1) {
                continue;
            }
            try {
                result.put(h.getName(), h.getValue());
            } catch (JSONException e) {
                throw new AppException(e);
            }
        }
        return result;
    }

    /**
     * Adds each stored header to the client response, repeating the JSESSIONID filter so no
     * backend session cookie is sent back even if the JSON object was built elsewhere.
     */
    private static void setResponseHeaders(HttpServletResponse response,
                                           JSONObject responseObj) throws AppException {
        try {
            for (Iterator<?> headerIter = responseObj.keys(); headerIter
                    .hasNext(); ) {
                String hearderName = (String) headerIter.next();
                String headerValue = responseObj.getString(hearderName);
                //过滤，不用返回带JSESSIONID的Set-Cookie
                if (hearderName.equals("Set-Cookie")
                        && headerValue.indexOf("JSESSIONID") > -1) {
                    continue;
                }
                response.addHeader(hearderName, headerValue);

            }
        } catch (JSONException e) {
            throw new AppException(e);
        }
    }

    /**
     * Runs the replay only when __swfjsessionid is non-empty. The replayed request has no such
     * parameter, because getNormalRequestStr drops it and url keeps only the part of __action
     * before "?". It therefore passes this filter to the chain instead of looping back here.
     */
    public void doFilter(ServletRequest servletRequest,
                         ServletResponse servletResponse, FilterChain chain) throws IOException,
            ServletException {

        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;

        //-----------调用相应的BE方法，然后返回内容-----------
        String __swfjsessionid = request.getParameter("__swfjsessionid");
        if ((__swfjsessionid != null) && !"".equals(__swfjsessionid)) {
            //前台页面中的__action属性，格式为url?参数
            String __action = request.getParameter("__action");
            // __action must be present and contain "?"; otherwise these lines throw before any
            // replay.
            String url = __action.split("\\?")[0];
            String tmp = __action.split("\\?")[1];
            String beService = "";
            // The query part must be at least seven characters long. For example, tmp
            // "abcdef=Svc&k=v" gives substring(7, 10), which is "Svc".
            if (tmp.indexOf("&") < 0) {
                beService = tmp.substring(7);
            } else {
                beService = tmp.substring(7, tmp.indexOf("&"));
            }
            // The DataObject stays empty, so the replayed body carries only what came from the
            // incoming request.
            DataObject params = new DataObject();
            try {
                //------------将请求转化成json传到BE端，执行-------------------
                DataObject servicePara = genServicePara(request, response, url,
                        params);
                DataObject result = executeBeMethodInBe(servicePara);

                //--------------------设置header------------------------------
                String responseStr = result.getString("responseHeader", "");
                JSONObject responseObj = new JSONObject(responseStr);
                // Headers are added before anything is written to the output stream, while the
                // response can still take them.
                setResponseHeaders(response, responseObj);

                String resultStr = result.getString("resultStr");
                byte[] resultByte = SecUtil.base64Decode(resultStr);
                ServletOutputStream outputStream = response.getOutputStream();
                outputStream.write(resultByte);
                // Returns without calling the chain; the response written above is the replayed
                // call's output.
                return;
            } catch (AppException e) {
                // Both failure kinds are printed and rethrown as ServletException, so the
                // container's error handling takes over.
                e.printStackTrace();
                throw new ServletException(e);
            } catch (JSONException e) {
                e.printStackTrace();
                throw new ServletException(e);
            }
        } else {
            chain.doFilter(servletRequest, servletResponse);
        }
    }

    /**
     * Drops the reference set by init.
     */
    public void destroy() {
        this.config = null;
    }
}
