/*
 * Servlet filter that acts only on requests carrying fromsso=1 and passes every other request down
 * the chain untouched. In an FE or LESB FE deployment it sends the request on to a back-end call,
 * named by the last segment of the URI, and writes the returned bytes straight to the response. In
 * any other deployment it checks the SSO ticket with a local service and logs the user on through
 * a class loaded by reflection. It then stores the returned session id on the request and forwards
 * to a start page. Logon failures get either a base64 alert for business errors or a generic
 * escaped message.
 */
package com.solvovex.framework.dwsso;

import com.solvovex.framework.deployConfig.DeployPluginNames;
import com.solvovex.framework.deployConfig.FE.HttpClientUtil;
import com.solvovex.framework.deployConfig.LESBFE.HttpClientUtilViaLesb;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class DwssoFilter implements Filter{
	/**
	 * Set by init and set back to null by destroy.
	 */
	protected FilterConfig config = null;
	public void init(FilterConfig filterConfig) throws ServletException {
		this.config = filterConfig;
	}
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req=(HttpServletRequest)request;
		HttpServletResponse res=(HttpServletResponse)response;
		String fromsso=request.getParameter("fromsso");
		// Only the exact value "1" starts SSO handling, and a missing parameter gives null, which
		// also passes straight through.
		if (!("1".equals(fromsso))){
			chain.doFilter(request, response);//从其他url跳进来的，不过滤
		}else {
			//先执行逻辑，再跳转
			if(DeployPluginNames.isDeployAsFe()){
				// A configuration error is logged but does not stop the request from reaching the
				// back-end call.
				try {
                    DeployPluginNames.checkConfigCorrect();
                }catch (AppException e1){
                    e1.printStackTrace();
                    LogHandler.saveException(e1);
                }
				OutputStream outputStream = null;
				try{
					String url=req.getRequestURI();
					// Keeps only the text after the last slash, e.g. "/ctx/sso/abc.do" becomes
					// "abc.do"; a URI that ends in a slash gives an empty name.
					int index=url.lastIndexOf("/");
					url=url.substring(index+1);
					byte[] resultByte=HttpClientUtil.executeBeMethod(req, res, url,null);
					outputStream = response.getOutputStream();//二进制下载
					outputStream.write(resultByte);
					// This return skips chain.doFilter, but the finally block still flushes and
					// closes the stream. On an exception before the stream is obtained, control
					// falls through to chain.doFilter below.
					return;
				}catch (Exception e){
					e.printStackTrace();
					LogHandler.saveException(e);
					// Stops here when output may already have begun, either on this stream or
					// because the back-end call committed the response.
					if(outputStream != null || res.isCommitted()){
						return;
					}
				}finally {
					if(outputStream != null){
						outputStream.flush();
						outputStream.close();
					}
				}
			}else if(DeployPluginNames.isDeployAsLesbFe()){
                // Same flow as the FE branch but through the LESB client, so an early failure here
                // also falls through to chain.doFilter.
                try {
                    DeployPluginNames.checkConfigCorrect();
                }catch (AppException e1){
                    e1.printStackTrace();
                    LogHandler.saveException(e1);
                }
				OutputStream outputStream = null;
				try{
					String url=req.getRequestURI();
					int index=url.lastIndexOf("/");
					url=url.substring(index+1);
					byte[] resultByte=HttpClientUtilViaLesb.executeBeMethodViaLesb(req, res, url,null);
					outputStream = response.getOutputStream();//二进制下载
					outputStream.write(resultByte);
					return;
				}catch (Exception e){
					e.printStackTrace();
					LogHandler.saveException(e);
					if(outputStream != null || res.isCommitted()){
						return;
					}
				}finally {
					if(outputStream != null){
						outputStream.flush();
						outputStream.close();
					}
				}
			}
			else {


				// The servlet path starts with a slash, so a page name in it has an index above
				// zero and indexOf gives -1 when absent, e.g. "/mainFrame.jsp" gives 1 and skips
				// logon, while "/report.do" gives -1 for all three names and runs it.
				String requestURL=((HttpServletRequest) request).getServletPath();
				if (requestURL.indexOf("entrance.jsp")<=0&&requestURL.indexOf("mainFrame.jsp")<=0&&requestURL.indexOf("index.jsp")<=0){ //如果避免sso死循环，因为首页总是mainFrame,而mainFrame不通过jsp forward

					try {
						// The logon result must be a JSON string holding __usersession_uuid, and a
						// result that is not a String, or a missing key, throws into the generic
						// handler.
						Object oret = LogonBySsoTicketInRequest(req, res);
						String logonRet = (String) oret;
						JSONObject jRet = new JSONObject(logonRet);
						request.setAttribute("__usersession_uuid",jRet.getString("__usersession_uuid"));
						String entryid=request.getParameter("entryid");
						// A missing or empty entryid opens mainFrame.jsp, and any other value goes
						// to the entrance page.
						if (entryid==null||("".equals(entryid))) {
							request.getRequestDispatcher("mainFrame.jsp").forward(request, response);
						}else {
							request.getRequestDispatcher("jsp/appEntry/entrance.jsp").forward(request,response);
						}
						return ;
					} catch (Exception e) {
						// Reflection wraps a BusinessException thrown by doLogonCheck in
						// InvocationTargetException, and the ticket check wraps service failures
						// in AppException, so the cause is what gets tested.
						if((e.getCause()) instanceof BusinessException){

							dealBusinessExceptionWhenSsoLogon(res,(BusinessException)(e.getCause()));
							return;
						}
						dealExceptionWhenSsoLogon(res,e);
						return;
					}
				}
			}
			chain.doFilter(request, response);
		}
		
	}
	
	/**
	 * Checks the ssoticket request parameter with ODSSUService.checkSSOTicket and, if accepted,
	 * logs on with the userid and ssopassword it returns.
	 */
	private Object LogonBySsoTicketInRequest(HttpServletRequest  req,HttpServletResponse res)throws Exception {
		if(DeployPluginNames.isDeployAsFe()){
			throw new BusinessException("单点登录时,FE端不能调用【LogonBySsoTicketInRequest】方法!");
		}
		String ssoticket=req.getParameter("ssoticket");
		DataObject paras=new DataObject();
		paras.put("ssoticket",ssoticket);
		DataObject result=new DataObject();
		try {
			result=LocalServiceClient.invokeService("ODSSUService", "checkSSOTicket", paras);
		}catch (Exception e){
			throw new AppException("调用服务【ODSSUService.checkSSOTicket】时出错!",e);
		}
		String deal_result=result.getString("deal_result");
		// Only the exact string false rejects the ticket, so any other or missing deal_result goes
		// on to logon.
		if ("false".equals(deal_result)){
			throw new AppException(result.getString("deal_message"));
		}
		String userid=result.getString("userid");
		String ssopassword=result.getString("ssopassword");
		DataObject para=new DataObject();
		para.put("userid",userid);
		para.put("passwd",ssopassword);
		return doLogon(req,res,para);
	}
	
	/**
	 * Creates a new instance of the class named in DwssoNames.LOGON_CLASS on each call, using its
	 * no-argument constructor, and invokes its public doLogonCheck(HttpServletRequest,
	 * HttpServletResponse, DataObject); a missing class or method throws.
	 */
	private Object doLogon(HttpServletRequest req,HttpServletResponse res,DataObject para) throws Exception{
		if(DeployPluginNames.isDeployAsFe()){
			throw new BusinessException("单点登录时,FE端不能调用【doLogon】方法!");
		}
		String logonClassName=DwssoNames.LOGON_CLASS;
		/*
			fw引用用法
		 */
		Class<?> logonClass=Class.forName(logonClassName);
		Object newInstance=logonClass.newInstance();
		Class<?>[] logonParaClasses={HttpServletRequest.class,HttpServletResponse.class,DataObject.class};
		Method logonMethod=logonClass.getMethod("doLogonCheck",logonParaClasses);
		return logonMethod.invoke(newInstance, req,res,para);
	}
	
	/**
	 * Logs the exception and sends a generic escaped message inside a pre block. Errors while writing are only printed,
	 * never thrown.
	 */
	private void dealExceptionWhenSsoLogon(HttpServletResponse  res,Exception e){
		try {
			LogHandler.saveException(e);
			e.printStackTrace();
			String errorMsg="单点登录失败!";
			StringBuffer sb=new StringBuffer();
			sb.append("<pre>");
			sb.append(escapeHtml(errorMsg));
			sb.append("</pre>");
			// The encoding is set before getWriter, since the servlet API ignores a change made
			// after the writer is obtained.
			res.setCharacterEncoding("GBK");
			res.getWriter().write(sb.toString());
		}catch (Exception e1){
			e1.printStackTrace();
		}
	}
	
	private static String escapeHtml(String text){
		// Escapes the five HTML-special characters; for example "<a>" becomes "&lt;a&gt;". A null
		// text throws.
		StringBuilder out=new StringBuilder(text.length());
		for (int i=0;i<text.length();i++){
			char c=text.charAt(i);
			switch (c){
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}
	
	/**
	 * Shows the business message to the browser as a JavaScript alert, e.g. user 'abc' locked
	 * becomes user 【abc】 locked before encoding.
	 */
	private void dealBusinessExceptionWhenSsoLogon(HttpServletResponse  res,BusinessException ex){
		try {
			String message=ex.getMessage();
			// A null or empty message is not encoded and goes into the script unchanged.
			if(message!=null && !message.equalsIgnoreCase("")) {
                // Paired single quotes become brackets, then the message is
                // base64-encoded from UTF-8 bytes. This lets it sit inside a JS string literal and
                // be decoded by base64.js.
                message= SecUtil.base64Encode(message.replaceAll("'([^']*)'","【$1】").getBytes("UTF-8"));
            }
			StringBuffer sb=new StringBuffer();
			// base64.js is loaded by a path relative to the current request before the alert calls
			// base64.decode.
			sb.append("<script type=\"text/javascript\" charset=\"UTF-8\" src=\"./widgets/util/base64.js\"></script>\n");
			sb.append("<script>");
			sb.append("alert(base64.decode(\"" + message + "\"));");
			sb.append("</script>");
			res.setCharacterEncoding("GBK");
			res.getWriter().write(sb.toString());
		}catch (Exception e1){
			e1.printStackTrace();
		}
	}
	
	
	
	public void destroy() {
		this.config = null;		
	}
}
