/*
 * Serves the web requests for a background task attached to a workflow step. Each handler creates
 * a DoBTUTO and calls its method of the same name with the request parameters and the current
 * user. It then either forwards to a JSP, writes a small JSON answer, or returns null without a
 * view. Cancelling takes two calls: fwSelectCancelBTRES lists the later waiting or running tasks
 * of the same business object, then cancelSelectedBT receives the rows chosen from that list as
 * btgrid. checkBTCountByPoid tells through openres whether such later tasks exist at all.
 */
package com.solvovex.apps.process.component.bt.doBTProcess;

import com.solvovex.apps.process.component.bt.btEngine.BTConstants;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BizDispatchControler;
import com.solvovex.framework.workFlow.UTO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.activiti.engine.impl.util.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

public class DoBTController extends BizDispatchControler{
	/***************************************************************************************************************************************************
	 * 概述：（后台任务doBT模型）查看该后台任务结果的客户端控制器
	 * 参数规范：para中必须有eid
	 *****************************************************************************************************************************************************/
	public ModelAndView fwBTControllerUTC(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		// A new DoBTUTO is built per request, and the method name passed to doMethod is the name
		// of the DoBTUTO method that does the work; that method reads the btlist row of the task
		// whose btid is stored under eid.
		UTO iuto = newUTO(DoBTUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwBTControllerUTC", para, getUser(request));
		
		// 处理返回结果
		String btflag = result.getString("btflag");
		// btflagText stays an empty string for every flag except the three failure flags below, so
		// waiting, running, done and aborted tasks get an empty btflagtext attribute.
		String btflagText = "";
		if(BTConstants.BTFLAG_FAILED_BY_CANCEL_REQUIRED.equals(btflag)){
			btflagText = "取消执行";
		}
		else if(BTConstants.BTFLAG_FAILED_BY_BKOREPORT_NOTHINGDONE.equals(btflag)){
			btflagText = "执行失败";
		}
		else if(BTConstants.BTFLAG_FAILED_BY_BKOEXCEPTION.equals(btflag)){
			btflagText = "出现异常";
		}
		// The raw flag is exposed next to its text; executetime arrives already formatted as
		// yyyy-MM-dd HH:mm, because DoBTUTO formats the task's starttime column.
		request.setAttribute("btflag", btflag);
		request.setAttribute("btflagtext", btflagText);
		request.setAttribute("btreporttext", result.getString("btreporttext"));
		request.setAttribute("executetime", result.getString("executetime"));
		request.setAttribute("bkoclass", result.getString("bkoclass"));
		request.setAttribute("bkomethod", result.getString("bkomethod"));
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/component/bt/doBTProcess/btControllerUTC.jsp");
	}
	
	/*****************************************************************************************************************************************
	 * 概述：检查当前后台任务之后，是否还存在“待执行”和“执行中”的同一个业务对象产生的后台任务
	 * 参数规范：para中必须有eid
	 * 返回规范：openres--="1"表示存在（不能打开编辑界面查看）;openres="0"表示不存在（可以打开编辑界面查看）
	 *****************************************************************************************************************************************/
	public ModelAndView checkBTCountByPoid(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		UTO iuto = newUTO(DoBTUTO.class);
		// openres is "1" when later waiting or running tasks of the same business object exist.
		// When it is "0", DoBTUTO has already marked the current task aborted and terminated, so
		// this check also changes data.
		String openres = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "checkBTCountByPoid", para, getUser(request)).getString("openres");
		JSONObject jobj = new JSONObject();
		jobj.put("openres", openres);
		// The JSON text, for example {"openres":"0"}, is written straight to the response, and
		// null is returned so no view is forwarded.
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	
	/*****************************************************************************************************************************************
	 * 概述：选择取消当前业务对象未执行后台任务之后的后台任务
	 * 参数规范：para中必须有eid
	 * 返回规范：btlist--"待执行"和"执行中"的后台任务的列表
	 * 注意：此处还未执行这些任务的取消操作，而仅仅是单纯把这些后台任务查询了出来，后续的取消操作是在cancelSelectedBT方法中实现。
	 *****************************************************************************************************************************************/
	public ModelAndView fwSelectCancelBTRES(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		UTO iuto = newUTO(DoBTUTO.class);
		
		// eid is read before the call so it can be set as a request attribute next to btlist,
		// which travels in the forward model under the name btlist.
		String eid = para.getString("eid");
		DataStore btlist = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwSelectCancelBTRES", para, getUser(request)).getDataStore("btlist");
		
		// 处理返回结果
		request.setAttribute("eid", eid);
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/component/bt/doBTProcess/selectCancelBTRES.jsp", "btlist", btlist);
	}
	
	/*****************************************************************************************************************************************
	 * 概述：在fwSelectCancelBTRES的基础上执行后台任务取消操作
	 * 参数规范：para中必须有eid，还有一个fwSelectCancelBTRES未过滤的后台任务列表btgrid(包括待执行和执行中两种状态的)
	 *****************************************************************************************************************************************/
	public ModelAndView cancelSelectedBT(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		UTO iuto = newUTO(DoBTUTO.class);
		// The current task is marked aborted even when btgrid is empty or missing. Only grid rows
		// with the same business object and a larger btid are cancelled.
		iuto.doMethod(GlobalNames.DEFAULT_BIZ, "cancelSelectedBT", para, getUser(request));
		return null;
	}
	
	/*****************************************************************************************************************************************
	 * 概述：(后台任务doNotWaitBT模型)重做该后台任务
	 * 参数规范：para中必须有eid
	 *****************************************************************************************************************************************/
	public ModelAndView redoBT(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		UTO iuto = newUTO(DoBTUTO.class);
		// Only a task whose flag is one of the three failure flags is reset to waiting; for any
		// other state the update matches no row and nothing changes.
		iuto.doMethod(GlobalNames.DEFAULT_BIZ, "redoBT", para, getUser(request));
		return null;
	}
	
	
	/************************************以下两个是测试功能点******************************************************************************************/
	
	/*****************************************************************************************************************************************
	 * 概述：测试后台任务发起的后台任务master调用工作流启动功能点
	 *****************************************************************************************************************************************/
	public ModelAndView fwTestApplyUTC(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		
		// Both test handlers only forward to their pages and call no DoBTUTO method, so para is
		// not used.
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/component/bt/doBTProcess/testApplyUTC.jsp");
	}
	
	/*****************************************************************************************************************************************
	 * 概述：测试后台任务发起的后台任务master结果查看功能点
	 *****************************************************************************************************************************************/
	public ModelAndView fwTestViewResultUTC(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception {
		
		return forward(GlobalNames.DEFAULT_BIZ,"/jsp/workflow/component/bt/doBTProcess/testViewResultUTC.jsp");
	}
	

	
}
