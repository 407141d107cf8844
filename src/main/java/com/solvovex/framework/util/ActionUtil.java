/*
 * Writes text, or a DataObject serialized to XML, to a servlet response. Each writer sets the
 * content type and charset, sets Content-Length to the byte count in that charset, prints the text
 * and closes the writer. An IOException is logged through LogHandler and not rethrown. The
 * remaining helpers all route to writeMessageToResponse.
 */
package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

public class ActionUtil
{
    public static void writeMessageToResponse(HttpServletResponse response, String data) {
    	// The content type is set before getWriter because the writer takes its charset from it; a
    	// null message is sent as an empty body.
    	response.setContentType("text/html;charset=GBK");
        if (data == null)
            data = "";
        try {
            // Content-Length counts bytes, not characters: a two-character Chinese message is 4
            // bytes in GBK, so the length must be taken from the encoded bytes.
            response.setContentLength(data.getBytes("GBK").length);
            PrintWriter out = response.getWriter();
            out.print(data);
            out.close();
        } catch (IOException ex) {
        	LogHandler.saveException("往前台写信息时出现异常，异常信息为" + ex.getMessage());
        }
    }
    
    public static void writeMessageToResponse(HttpServletResponse response, String data,String charset) {
    	response.setContentType("text/html;charset="+charset);
        if (data == null)
            data = "";
        try {
            // An unknown charset name makes getBytes throw UnsupportedEncodingException, which is
            // an IOException, so nothing is written and the error is only logged.
            response.setContentLength(data.getBytes(charset).length);
            PrintWriter out = response.getWriter();
            out.print(data);
            out.close();
        } catch (IOException ex) {
        	LogHandler.saveException("往前台写信息时出现异常，异常信息为" + ex.getMessage());
        }
    }

    public static void writeDataObjectToResponse(HttpServletResponse response, DataObject vdo) throws AppException {
        response.setContentType("text/html;charset=GBK");
        String data = XMLUtil.DataObjectToXmlString(vdo);
        if (data == null)
            data = "";
        try {
            response.setContentLength(data.getBytes("GBK").length);
            PrintWriter out = response.getWriter();
            out.print(data);
            out.close();
        } catch (IOException ex) {
        	LogHandler.saveException("往前台写信息时出现异常，异常信息为" + ex.getMessage());
        }
    }

    public static void writeExceptionToResponse(
        HttpServletResponse response,
        Exception e)
    {
        e.printStackTrace();
        writeMessageToResponse(response, e.getMessage());
    }
    
    public static void handleProxyRequest(HttpServletResponse response, String data) {
        writeMessageToResponse(response, data);
    }
    
    public static void handleJSPException(HttpServletResponse response, String data) {
        writeMessageToResponse(response, data);
    }
    
    public static void handleProxyRequestException(
    HttpServletResponse response,
    Exception e) {
        writeMessageToResponse(response, e.getMessage());
    }
}
