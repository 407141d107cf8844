/*
 * Exposes SessionUtil's session operations as request handlers that read their arguments from the
 * DataObject and answer in the response body as plain text. Values travel as base64 Java
 * serialization. Put handlers decode objBase64Str with SerializeUtil.deserialize, which only
 * resolves allowed classes, and get handlers encode the stored value with SerializeUtil.serialize.
 * Every handler catches AppException, logs it through LogHandler and writes the full stack trace
 * in GBK in place of the result, so a caller must tell a result from a trace by its content.
 * Handlers return null once the reply is written.
 */
package com.solvovex.framework.deployConfig.BE;

import com.solvovex.framework.deployConfig.SerializeUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class BeSessionUtilController extends BizDispatchControler{
	
	/**
	 * The reply is the text "true" or "false", or a stack trace when the lookup throws.
	 */
	public ModelAndView isUserExist(HttpServletRequest request,HttpServletResponse response,DataObject para) throws AppException{
		try {
			boolean result = SessionUtil.isUserExist(request);
			ActionUtil.writeMessageToResponse(response,Boolean.toString(result));
		} catch (AppException e) {
			LogHandler.saveException(e);
			ActionUtil.writeMessageToResponse(response,getErrorStack(e),"GBK");
		}
		return null;
	}
	
	public ModelAndView getUser(HttpServletRequest request,HttpServletResponse response,DataObject para) throws AppException{
		try {
			// When no user is found, serialize rejects the null, and the caller receives the stack
			// trace of that AppException instead of a base64 string.
			CurrentUser user = SessionUtil.getUser(request);
			String userStr = SerializeUtil.serialize(user);
			ActionUtil.writeMessageToResponse(response,userStr);
		} catch (AppException e) {
			LogHandler.saveException(e);
			ActionUtil.writeMessageToResponse(response,getErrorStack(e),"GBK");
		}
		return null;
	}
	
	public ModelAndView putObject(HttpServletRequest request,HttpServletResponse response,DataObject para) throws AppException{
		try {
			// Key and value arrive as two separate parameters. The value must be base64 text in
			// the form SerializeUtil.serialize produces, and a stream naming a class outside the
			// allowed packages ends in an error trace.
			String sesionPutKey = para.getString("objPutKey");
			String objBase64Str = para.getString("objBase64Str");
			Object object = SerializeUtil.deserialize(objBase64Str);
			SessionUtil.putObject(request,sesionPutKey,object);
			ActionUtil.writeMessageToResponse(response,"true");
		} catch (AppException e) {
			LogHandler.saveException(e);
			ActionUtil.writeMessageToResponse(response,getErrorStack(e),"GBK");
		}
		return null;
	}
	
	public ModelAndView getObject(HttpServletRequest request,HttpServletResponse response,DataObject para) throws AppException{
		try {
			// The parameter is getObjkey with a lower-case k, the same name getObjectAlone reads.
			String sessiongetKey = para.getString("getObjkey");
			Object object = SessionUtil.getObject(request,sessiongetKey);
			// A key with no stored value yields null, which serialize rejects, so the reply is an
			// error trace, not an empty value.
			String returnStr = SerializeUtil.serialize(object);
			ActionUtil.writeMessageToResponse(response,returnStr);
		} catch (AppException e) {
			LogHandler.saveException(e);
			ActionUtil.writeMessageToResponse(response,getErrorStack(e),"GBK");
		}
		return null;
	}
	
	public ModelAndView removeObject(HttpServletRequest request,HttpServletResponse response,DataObject para) throws AppException{
		try {
			String removeObjKey = para.getString("removeObjKey");
			SessionUtil.removeObject(request,removeObjKey);
			ActionUtil.writeMessageToResponse(response,"true");
		} catch (AppException e) {
			LogHandler.saveException(e);
			ActionUtil.writeMessageToResponse(response,getErrorStack(e),"GBK");
		}
		return null;
	}
	
	public ModelAndView containsObject(HttpServletRequest request,HttpServletResponse response,DataObject para) throws AppException{
		try {
			// The key parameter is containsObjectKey here but containsObjAloneKey in
			// containsObjectAlone, just as the remove handlers use removeObjKey and
			// removeObjAloneKey.
			String sesionrecontainsKey = para.getString("containsObjectKey");
			boolean result = SessionUtil.containsObject(request,sesionrecontainsKey);
			ActionUtil.writeMessageToResponse(response,Boolean.toString(result));
		} catch (AppException e) {
			LogHandler.saveException(e);
			ActionUtil.writeMessageToResponse(response,getErrorStack(e),"GBK");
		}
		return null;
	}
	
	/**
	 * The ...Alone handlers declare Exception but, like the others, catch only AppException, so
	 * any other exception propagates to the caller instead of becoming an error trace.
	 */
	public ModelAndView putObjectAlone(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		try {
			String sesionPutKey = para.getString("objPutKey");
			String objBase64Str = para.getString("objBase64Str");
			Object object = SerializeUtil.deserialize(objBase64Str);
			SessionUtil.putObjectAlone(request,sesionPutKey,object);
			ActionUtil.writeMessageToResponse(response,"true");
		} catch (AppException e) {
			LogHandler.saveException(e);
			ActionUtil.writeMessageToResponse(response,getErrorStack(e),"GBK");
		}
		return null;
	}
	
	public ModelAndView getObjectAlone(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		try {
			String sessiongetKey = para.getString("getObjkey");
			Object object = SessionUtil.getObjectAlone(request,sessiongetKey);
			String returnStr = SerializeUtil.serialize(object);
			ActionUtil.writeMessageToResponse(response,returnStr);
		} catch (AppException e) {
			LogHandler.saveException(e);
			ActionUtil.writeMessageToResponse(response,getErrorStack(e),"GBK");
		}
		return null;
	}
	
	public ModelAndView containsObjectAlone(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		try {
			String sesionrecontainsKey = para.getString("containsObjAloneKey");
			boolean result = SessionUtil.containsObjectAlone(request,sesionrecontainsKey);
			ActionUtil.writeMessageToResponse(response,Boolean.toString(result));
		} catch (AppException e) {
			LogHandler.saveException(e);
			ActionUtil.writeMessageToResponse(response,getErrorStack(e),"GBK");
		}
		return null;
	}
	
	public ModelAndView removeObjectAlone(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		try {
			String removeObjKey = para.getString("removeObjAloneKey");
			SessionUtil.removeObjectAlone(request,removeObjKey);
			ActionUtil.writeMessageToResponse(response,"true");
		} catch (AppException e) {
			LogHandler.saveException(e);
			ActionUtil.writeMessageToResponse(response,getErrorStack(e),"GBK");
		}
		return null;
	}
	
	/**
	 * Renders printStackTrace output, including the cause chain, into an in-memory string. The
	 * autoflushing PrintWriter over a CharArrayWriter leaves nothing pending when toString is
	 * called.
	 */
	private String getErrorStack(Exception exception){
		CharArrayWriter cw = new CharArrayWriter();
		PrintWriter pw = new PrintWriter(cw,true);
		exception.printStackTrace(pw);
		return cw.toString();
	}
	

}
