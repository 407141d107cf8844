/*
 * Handles the update-log requests by passing each one to UpdateLogBPO through the inherited
 * dispatch helpers. Every handler creates the BPO with newBPO. It then calls doMethod with
 * GlobalNames.DEFAULT_BIZ, a method name equal to its own, the request parameters in para and the
 * user from getUser(request). Results leave in one of three ways: they are forwarded to a JSP,
 * passed to fillData, or written straight to the response as text. In the last case the handler
 * returns null so that no view is rendered. Any exception from the BPO propagates out of the
 * handler.
 */
package com.solvovex.framework.updateLog;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;

public class UpdateLogController extends BizDispatchControler
{
	public UpdateLogController()
	{
	}

	public ModelAndView importUpdateLog(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		// The cast needs a multipart request, so a plain form post fails here with a
		// ClassCastException before the BPO is reached.
		MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
		// Reads the part named importLogFile; Spring returns null when no such part was sent, and
		// that null is still put into para.
		CommonsMultipartFile file = (CommonsMultipartFile) multipartRequest.getFile("importLogFile");
		para.put("importLogFile", file);
		BPO ibpo = newBPO(UpdateLogBPO.class);
		ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "importUpdateLog", para, getUser(request));
		// The success message is only reached when doMethod returns without throwing, so a failed
		// import never reports success.
		return showMessageForFileUploadWithAfterAction("上传成功！");

	}

	public ModelAndView queryCustomUpdateLog(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryCustomUpdateLog", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/updateLog/customUpdateLog.jsp", result);
	}

	public ModelAndView cancelCustomLog(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "cancelCustomLog", para, getUser(request));
		// fillData receives the raw BPO result, and the base class decides how it is rendered.
		return fillData(request, response, result);

	}

	public ModelAndView cancelLogAndRead(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "cancelLogAndRead", para, getUser(request));
		// The reply is a fixed "true" written after the call, whatever doMethod returned; a thrown
		// exception skips the write.
		ActionUtil.writeMessageToResponse(response, "true");
		return null;
	}

	public ModelAndView customLog(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "customLog", para, getUser(request));
		return fillData(request, response, result);
	}

	public ModelAndView queryUpdatedLog(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryUpdatedLog", para, getUser(request));
		return fillData(request, response, result);
	}

	public ModelAndView showUpdateLog(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "showUpdateLog", para, getUser(request));
		return fillData(request, response, result);
	}

	public ModelAndView showDetailUpdateLog(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "showDetailUpdateLog", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "jsp/updateLog/showDetailUpdateLog.jsp", result);

	}

	public ModelAndView cancelCustomUpdateLog(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "cancelCustomUpdateLog", para, getUser(request));
		return fillData(request, response, result);
	}

	public ModelAndView cancelSelectedCustomLog(HttpServletRequest request, HttpServletResponse response, DataObject para)
		throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "cancelSelectedCustomLog", para, getUser(request));
		return fillData(request, response, result);
	}

	public ModelAndView isShowUpdataLog(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(UpdateLogBPO.class);
		DataObject result=ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "isShowUpdataLog", para, getUser(request));
		// The flag is compared ignoring case, so "TRUE" also gives "true"; every other value gives
		// "false".
		if (result.getString("showUpdateLog").equalsIgnoreCase("true")) {
			ActionUtil.writeMessageToResponse(response, "true");
		} else {
			ActionUtil.writeMessageToResponse(response, "false");
		}
		return null;
	}
}
