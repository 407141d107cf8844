/*
 * Builds paths for a web application. When the servlet context maps its root to a real directory,
 * that root plus the given relative path is used; otherwise the root is derived by decoding the
 * classloader's root resource URL and walking up directories. getRealPath returns "/"-separated
 * text, getLocationPath joins with the platform separator, and getRemotePath builds an http URL
 * from the request.
 */
package com.solvovex.framework.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * 
 * <br>
 * <b>功能：</b>获得Web项目各种相对路径<br>
 * <b>用法：</b><br>
 */
public class PathUtil {

	public  static String WEBPATHSEPARATOR = "/";
	/**
	 * <br>
	 * <b>功能：</b>得到web服务器开发地址<br>
	 * <b>用法：</b><br>
	 * 路径分隔符为"/"。需要作为绝对路径 new File() 而作他用（如写文件等）时，
	 * 应该使用 PathUtil.getLocationPath(servletContext, path)
	 * 
	 * @param servletContext
	 *            serlvet容器的上下文
	 * @param path
	 *            相对于web根目录的路径
	 * @return 服务器资源路径
	 * @see getLocationPath
	 */
	public static String getRealPath(ServletContext servletContext, String path) {
		String s = null;
		if (servletContext.getRealPath("") != null) {
			s = servletContext.getRealPath("");
			s=s+path;
			// The regex matches one backslash, so "C:\app" plus "\x" becomes "C:/app/x".
			s = s.replaceAll("\\\\", WEBPATHSEPARATOR);
		} else {
			s=PathUtil.class.getClassLoader().getResource("").getPath();
			try {
				// Literal "+" is escaped first because URLDecoder would otherwise turn it into a
				// space.
				s=URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			// The resource path ends in "/", so "/app/WEB-INF/classes/" becomes
			// "/app/WEB-INF/classes", then "/app/WEB-INF", then "/app".
			s=s.substring(0, s.lastIndexOf(WEBPATHSEPARATOR));
			s = s.substring(0, s.lastIndexOf(WEBPATHSEPARATOR));
			s = s.substring(0, s.lastIndexOf(WEBPATHSEPARATOR));
			s = s + path;
		}
		return s;
	}

	/**
	 * <br>
	 * <b>功能：</b>得到web服务器开发物理地址<br>
	 * <b>用法：</b><br>
	 * 
	 * @param servletContext
	 *            serlvet容器的上下文
	 * @return 服务器资源路径
	 * @see getLocationPath
	 */
	public static String getLocationPath(ServletContext servletContext,String path) {
		String s = null;
		if (servletContext.getRealPath("") != null) {
			s = servletContext.getRealPath("");
			s=s+path;
		} else {
			s=PathUtil.class.getClassLoader().getResource("").getPath();
			try {
				s=URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
			// On Windows the URL path looks like "/C:/app/...", and the leading "/" before the
			// drive letter is dropped.
			if(System.getProperty("os.name").toUpperCase().indexOf("WINDOWS")!=-1&& s.substring(0, 1).equalsIgnoreCase(WEBPATHSEPARATOR)){
				s=s.substring(1);
			}
			// split drops the trailing empty piece, so "C:/app/WEB-INF/classes/" gives four parts;
			// the loop keeps all but the last two, and the final cut removes the trailing
			// separator, giving "C:\app" on Windows.
			String[] rootPath=s.split(WEBPATHSEPARATOR);
			StringBuffer sb=new StringBuffer();
			for(int i=0;i<rootPath.length-2;i++){
				sb.append(rootPath[i]+File.separator);
			}
			s=sb.substring(0,sb.lastIndexOf(File.separator));
		}
		return s;
	}
	
	public static String getRemotePath(HttpServletRequest request,String path){
		String root="http://"+request.getServerName()+":"+request.getServerPort()+request.getContextPath();
		return root+path;
	}

}
