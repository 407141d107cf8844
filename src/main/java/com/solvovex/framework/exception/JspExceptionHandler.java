/*
 * Turns a JSP page failure into a logged stack trace and an HTML snippet stored in the session.
 * Each overload prints the trace into a string and passes it to LogHandler. It then wraps the
 * escaped request URI and trace in a red table and stores it under the session key
 * "exception_context" for a later page to show. A failure from SessionUtil while storing is caught
 * and printed, so neither overload throws a checked exception.
 */
package com.solvovex.framework.exception;

import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.SessionUtil;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public class JspExceptionHandler {
	public static void HandleJspException(PageContext pageContext,JspException e) {
		CharArrayWriter cw = new CharArrayWriter();
		// Auto-flush makes sure what printStackTrace writes reaches the CharArrayWriter before
		// cw.toString() reads it.
		PrintWriter pw = new PrintWriter(cw, true);
		e.printStackTrace(pw);
		//将异常写入到日志
		LogHandler.saveException(cw.toString());
		
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		
        // The URI and the trace are both escaped because either can hold characters such as < from
        // request input or exception messages, which would otherwise become markup.
        String data = "<table border=0 width=100><tr><td><font color=red><pre>当前抛出异常路径为："+escapeHtml(request.getRequestURI())+"\n"+escapeHtml(cw.toString())+"</pre></font></td></tr></table>";
	    try {
			SessionUtil.putObject((HttpServletRequest)pageContext.getRequest(), "exception_context", data);
		} catch (AppException appException) {
			LogHandler.saveException(appException);
			appException.printStackTrace();
		} 
	}
	
	/**
	 * A JspException argument binds to the overload above because it is the more specific type;
	 * this one also prints the trace to standard error first.
	 */
	public static void HandleJspException(PageContext pageContext,Exception e) {
		e.printStackTrace();

		CharArrayWriter cw = new CharArrayWriter();
		PrintWriter pw = new PrintWriter(cw, true);
		e.printStackTrace(pw);
		LogHandler.saveException(cw.toString());
		
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		
        String data = "<table border=0 width=100><tr><td><font color=red><pre>当前抛出异常路径为："+escapeHtml(request.getRequestURI())+"\n"+escapeHtml(cw.toString())+"</pre></font></td></tr></table>";
	    try {
			SessionUtil.putObject((HttpServletRequest)pageContext.getRequest(), "exception_context", data);
		} catch (AppException appException) {
			appException.printStackTrace();
		} 
	}

	/**
	 * Null gives "". One pass over the input, so replacements are never escaped again, e.g.
	 * "<a&b>" becomes "&lt;a&amp;b&gt;".
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
