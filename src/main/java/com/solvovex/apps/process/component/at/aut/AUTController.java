/*
 * Serves the web actions for an automatic task step, keyed by the request's "tid". Each action
 * builds an AUTUTO with newUTO and calls one of its methods by name with the current user.
 * fwAUTUTC, fwMAUTUTC and refreshStatus all read status through the same backend method,
 * "fwAUTUTC", and differ only in how they return the result: a JSP forward with request
 * attributes, or JSON. redoAUT reruns the step before reading, and canDoNext writes back only a
 * true/false string.
 */
package com.solvovex.apps.process.component.at.aut;

import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BizDispatchControler;
import com.solvovex.framework.workFlow.UTO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * 各组件的UTC
 */
public class AUTController extends BizDispatchControler
{
	public ModelAndView fwAUTUTC(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception
	{
		UTO iuto = this.newUTO(AUTUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwAUTUTC", para, this.getUser(request));
		request.setAttribute("proceduredone", result.getString("proceduredone"));
		request.setAttribute("reporttext", result.getString("reporttext"));
		request.setAttribute("autexetime", result.getString("autexetime"));
		return this.forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/component/at/aut/autUTC.jsp");
	}

	/**
	 * Reads the same three values as fwAUTUTC but forwards to a different JSP page.
	 */
	public ModelAndView fwMAUTUTC(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception
	{
		UTO iuto = this.newUTO(AUTUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwAUTUTC", para, this.getUser(request));
		request.setAttribute("proceduredone", result.getString("proceduredone"));
		request.setAttribute("reporttext", result.getString("reporttext"));
		request.setAttribute("autexetime", result.getString("autexetime"));
		return this.forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/wing/mat/autUTC.jsp");
	}

	/**
	 * Polling variant that returns proceduredone, autexetime and reporttext as a JSON object
	 * instead of rendering a page.
	 */
	public ModelAndView refreshStatus(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception
	{
		JSONObject jobj = new JSONObject();
		UTO iuto = this.newUTO(AUTUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwAUTUTC", para, this.getUser(request));
		String procedureDone = result.getString("proceduredone");
		String reportText = result.getString("reporttext");
		String autexetime = result.getString("autexetime");
		jobj.put("proceduredone", procedureDone);
		jobj.put("autexetime", autexetime);
		// The report text goes through ProcessTool.JsonEncode before it is put into the JSON
		// object; the other two values are put as read.
		jobj.put("reporttext", new ProcessTool().JsonEncode(reportText));
		ActionUtil.writeMessageToResponse(response,jobj.toString());
		// Returns null because the body has already been written to the response, so no view is
		// rendered.
		return null;
	}

	public ModelAndView canDoNext(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		UTO iuto = this.newUTO(AUTUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "canDoNext", para, this.getUser(request));
		String candofalg = result.getString("candofalg");
		// Writes the plain string "true" or "false" from the backend, not JSON.
		ActionUtil.writeMessageToResponse(response,candofalg);
		return null;
	}
	
	/**
	 * Reruns the automatic step through the backend's redoAUT, then replies in the same JSON shape
	 * as refreshStatus.
	 */
	public ModelAndView redoAUT(HttpServletRequest request, HttpServletResponse response, DataObject para)throws Exception
	{
		JSONObject jobj = new JSONObject();
		UTO iuto = this.newUTO(AUTUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "redoAUT", para, this.getUser(request));
		String procedureDone = result.getString("proceduredone");
		String reportText = result.getString("reporttext");
		String autexetime = result.getString("autexetime");
		jobj.put("proceduredone", procedureDone);
		jobj.put("autexetime", autexetime);
		jobj.put("reporttext", new ProcessTool().JsonEncode(reportText));
		ActionUtil.writeMessageToResponse(response,jobj.toString());
		return null;
	}
}
