/*
 * Maps debug requests about workflow tables to TableBPO. Each handler creates the BPO and runs one
 * of its methods with the request parameters and the current user from getUser. The returned
 * DataObject, holding tableinfo and tablestructure, is then forwarded to one of two result JSPs.
 * Two handlers use the single-line page and four use the multi-line page.
 */
package com.solvovex.apps.process.detail.debug;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class TableController extends BizDispatchControler
{

	/**
	 * 根据pdaid为查询
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public final ModelAndView fwSingleLineResultJSP(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(TableBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwMultiLineResultJSP", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/table/singleLineResult.jsp", vdo);
	}

	/**
	 * 根据pdid为查询
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public final ModelAndView fwSingleLineResultForPdidJSP(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(TableBPO.class);
		// The string names the TableBPO method to run, so renaming that method requires changing
		// it here. para must hold pdid and a table name that passes checkTableName, or TableBPO
		// throws AppException.
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwSingleLineResultForPdidJSP", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/table/singleLineResult.jsp", vdo);
	}

	/**
	 * 根据pdaid为查询
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public final ModelAndView fwMultiLineResultJSP(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(TableBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwMultiLineResultJSP", para, getUser(request));
		// Shares the multi-line page with the three fixed-table handlers below, all of which
		// return the same tableinfo and tablestructure pair.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/table/multiLineResult.jsp", vdo);
	}

	public final ModelAndView fwdutyposition_task(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(TableBPO.class);
		// Only pdaid is read from para here. The table is fixed inside the BPO method, so no table
		// name is needed.
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwdutyposition_task", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/table/multiLineResult.jsp", vdo);
	}

	public final ModelAndView fwdproletype(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO ibpo = newBPO(TableBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwdproletype", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/table/multiLineResult.jsp", vdo);
	}

	// 节点岗位角色表
	public final ModelAndView fwdutyposition_task_role(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception
	{
		BPO ibpo = newBPO(TableBPO.class);
		DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwdutyposition_task_role", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/table/multiLineResult.jsp", vdo);
	}

}
