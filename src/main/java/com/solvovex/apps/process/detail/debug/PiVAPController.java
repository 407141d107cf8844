/*
 * Serves the debug screens for a single process instance. Most handlers run one named method on a
 * PiVAPBPO, passing the request parameters and the current user, then forward the resulting
 * DataObject to a JSP under the pivap folder. Some handlers instead write a JSON object or a bare
 * status string to the response and return null. fwPagePublishedWorkSheet uses ProcessDetailBPO to
 * fetch worksheet HTML. entryProcessDetail, fwPageTableBlankJsp and forwardProcessDetailEntrance
 * only forward to a page, without a business call, and no handler keeps state in the controller.
 */
package com.solvovex.apps.process.detail.debug;

import com.solvovex.apps.process.detail.ProcessDetailBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * PI跳转页面入口
 */
public class PiVAPController extends BizDispatchControler {
	
	/**
	 * 业务信息
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPageBusinessSummaryJsp(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
		// parentPiid from the BPO result is also exposed as a request attribute alongside vdo.
		BPO ibpo = newBPO(PiVAPBPO.class);  
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageBusinessSummary", para, getUser(request));
        String parentPiid = vdo.getString("parentPiid");
        request.setAttribute("parentPiid", parentPiid);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pageBusinessSummary.jsp", vdo);
	}
	
	/**
	 * 用户输入PI，提交bop
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView entryProcessDetail(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception 
	{return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pibop/pagePiBop.jsp", para);}
	
	/**
	 * The status string from the BPO result is written as plain text, not wrapped in JSON as in
	 * the other handlers that write directly to the response.
	 */
	public final ModelAndView cleanTaskAssignee(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception
	{
		DataObject vdo;
		BPO mbpo = newBPO(PiVAPBPO.class);// 创建一个业务处理对象
		vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "cleanTaskAssignee", para, getUser(request));
		ActionUtil.writeMessageToResponse(response, vdo.getString("status"));
		return null;
	}

	public ModelAndView getAllTasksByPI(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		// This empty DataObject is always replaced by the BPO result before use.
		DataObject vdo = new DataObject();// 创建一个数据对象
		BPO mbpo = newBPO(PiVAPBPO.class);// 创建一个业务处理对象
		vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getAllTasksByPI", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/debug/pivap/pageProcessDoneTasks.jsp",vdo);
	}
	
	/**
	 * 获取PI审批日志
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public ModelAndView getApproveLog(HttpServletRequest request,HttpServletResponse response,DataObject para)throws AppException
	{
		DataObject vdo = new DataObject();// 创建一个数据对象
		BPO mbpo = newBPO(PiVAPBPO.class);// 创建一个业务处理对象
		 try 
		 {
		 vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getApproveLog", para, getUser(request));
		 } catch (Exception e) {
			// A business failure is only printed; vdo then stays the empty DataObject created
			// above, so the approve-log page is still rendered, without data, and the failure
			// never reaches the caller.
			e.printStackTrace();
		 }
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/detail/debug/pivap/pageApproveLog.jsp",vdo);
	}

	/**
	 * 流程变量
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPageProcessVarJsp(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
		// Uses the same BPO method name as PdaVAPController.fwPageProcessVarJsp, but calls it on
		// PiVAPBPO and forwards to a pivap page.
		BPO ibpo = newBPO(PiVAPBPO.class);  
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageProcessVar", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pageProcessVar.jsp", vdo);
	}
	
	/**
	 * 子流程
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwChildProcessJsp(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PiVAPBPO.class);  
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwChildProcess", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pageChildProcess.jsp", vdo);
	}
	
	/**
	 * 业务表列表，空页面
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPageTableBlankJsp(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
		// No business call is made; the blank table-list page receives only the incoming
		// parameters.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pageTableListBlank.jsp", para);
	}
		
	/**
	 * 业务表列表
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPageTableListJsp(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PiVAPBPO.class);  
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageTableList", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pageTableList.jsp", vdo);
	}
	
	/**
	 * 业务表
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPageMasterSheetDataJsp(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PiVAPBPO.class);  
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageMasterSheetData", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pageMasterSheetData.jsp", vdo);
	}
	
	/**
	 * 业务表从表
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPageSlaveSheetDataJsp(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PiVAPBPO.class);  
        // The slave-sheet page is filled by the same BPO method as the master sheet,
        // fwPageMasterSheetData; only the JSP differs.
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageMasterSheetData", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pageSlaveSheetData.jsp", vdo);
	}
	
	/***
	 * PSO角色
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPagePSOJsp(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PiVAPBPO.class);  
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPSOData", para, getUser(request));
        // The apds DataStore reaches the page twice: as a request attribute and inside vdo.
        DataStore apds = vdo.getDataStore("apds");
        request.setAttribute("apds", apds);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pagePSO.jsp", vdo);
	}
	
	/**
	 * 工单展示内容：流程实例的工单，显示在流程详情的工单页面
	 */
	public final ModelAndView fwPagePublishedWorkSheet(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(ProcessDetailBPO.class);
		DataObject vdo = new DataObject();
		// Only the work_sheet_html string of the ProcessDetailBPO result is kept, stored under the
		// key whtml in a fresh DataObject, so the page receives nothing else from that result.
		vdo.put("whtml", ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPublishedWorkSheet", para, getUser(request)).getString("work_sheet_html"));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/viewWorkSheet.jsp", vdo);
	}

	/**
	 * 我的角色
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public final ModelAndView fwPageMyRoleJsp(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PiVAPBPO.class);  
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwPageMyRole", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/pageMyRole.jsp", vdo);
	}
	
	/**
	 * 通过piid得到pdid,pdaid
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception 
	 */
	public final ModelAndView getpdidpdaidbypiid(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PiVAPBPO.class);  
        DataObject vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getpdidpdaidbypiid", para, getUser(request));
        String pdid = vdo.getString("pdid");
        String pdaid = vdo.getString("pdaid");
        // Both ids are strings taken from the result, for example {"pdid":"p1","pdaid":"a1"};
        // org.json drops any key whose value is null.
        JSONObject jobj = new JSONObject();
        jobj.put("pdid", pdid);
        jobj.put("pdaid", pdaid);
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
	}
	
	public final ModelAndView checkPiExist(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(PiVAPBPO.class);  
        // Uses the same reply shape as checkPdExist in PdaVAPController: {"exist": value}.
        String exist = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkPiExist", para, getUser(request)).getString("exist");
        JSONObject jobj = new JSONObject();
        jobj.put("exist", exist);
        ActionUtil.writeMessageToResponse(response, jobj.toString());
        return null;
	}
	
	public final ModelAndView forwardProcessDetailEntrance(HttpServletRequest request,
			HttpServletResponse response, DataObject para)
			throws Exception {
        // This forward call passes no DataObject, so the entrance page gets no parameters from
        // this handler.
        return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/entrance/processDetail.jsp");
	}
}
