/*
 * Exposes workflow operations as request handlers. Each handler that needs business logic builds a
 * fresh business object with newBPO and runs one named method on it through doMethod under
 * GlobalNames.DEFAULT_BIZ, passing para and the current user. It then turns the returned
 * DataObject into a reply. Most calls go to ProcessBPO; task submission goes to SubmitUTBPO,
 * followed-process handling to FollowedProcessBPO and worklist lookups to WorklistAboutEidBPO. A
 * reply is either a forward to a workflow JSP, with values in request attributes or the model, or
 * a text or JSON body written through ActionUtil followed by a null return, or nothing at all when
 * only the side effect matters.
 */
package com.solvovex.apps.process;

import com.solvovex.apps.process.component.followedProcess.FollowedProcessBPO;
import com.solvovex.apps.process.component.submitUT.SubmitUTBPO;
import com.solvovex.apps.process.component.worklist.WorklistAboutEidBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.JsonUtil;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.util.Iterator;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * Every public handler takes the request, the response and a para DataObject, and hands para
 * straight to the business method it names, so the parameters that method expects must already be
 * in para.
 */
public class ProcessController extends BizDispatchControler{
	public ModelAndView enterWorkflowPanel(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		// The prepareDoTask result is enriched with remoteurl, copied from the raw request
		// parameter (null when that parameter is absent). The whole object is then published as
		// the utp_para request attribute that workflowPanel.jsp reads.
		BPO mbpo = newBPO(ProcessBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "prepareDoTask", para,
				getUser(request));
		result.put("remoteurl", request.getParameter("remoteurl"));
		request.setAttribute("utp_para", result);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/workflowPanel.jsp");

	}

	public ModelAndView createPI(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		DataObject xpara = new DataObject();
		// The body is only the new instance id from createPI's piid key, as plain text. The null
		// return means the reply is finished here and no view is rendered.
		BPO mbpo = newBPO(ProcessBPO.class);
		String piid = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "createPI", para,
				getUser(request)).getString("piid");
		ActionUtil.writeMessageToResponse(response, piid);
		return null;

	}

	public ModelAndView createPIForMe(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		DataObject xpara = new DataObject();
		// Same reply as createPI, but the instance comes from the createPIForMe business method.
		BPO mbpo = newBPO(ProcessBPO.class);
		String piid = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "createPIForMe", para,
				getUser(request)).getString("piid");
		ActionUtil.writeMessageToResponse(response, piid);
		return null;

	}

	public ModelAndView getPdlabelByPdid(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		// Replies with the bare pdlabel string found by getPdlabelByPdid, with no JSON wrapping.
		BPO mbpo = newBPO(ProcessBPO.class);
		ActionUtil
				.writeMessageToResponse(
						response,
						mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPdlabelByPdid", para, getUser(request))
								.getString("pdlabel"));
		return null;
	}

	public ModelAndView getActiveTaskByPiid(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		JSONArray jarr = new JSONArray();
		JSONObject jobjTask = new JSONObject();
		BPO mbpo = newBPO(ProcessBPO.class);
		// This handler calls the business method getActiveTask, and it always answers with a JSON
		// array that holds exactly one object.
		DataObject activeTaskObj = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
				"getActiveTask", para, getUser(request));
		
		// Every field starts as an empty string. When getActiveTask returns null, the client still
		// gets one task object with six empty values, e.g. [{"piid":"","eid":"",...}], rather than
		// an empty array.
		String piid = "";
		String eid = "";
		String tid = "";
		String windowtitle = "";
		String pdlabel = "";
		String dptdlabel = "";
		if (activeTaskObj != null) {
			piid = activeTaskObj.getString("piid");
			eid = activeTaskObj.getString("eid");
			tid = activeTaskObj.getString("tid");
			windowtitle = activeTaskObj.getString("windowtitle");
			pdlabel = activeTaskObj.getString("pdlabel");
			dptdlabel = activeTaskObj.getString("dptdlabel");
		}
		jobjTask.put("piid", piid);
		jobjTask.put("eid", eid);
		jobjTask.put("tid", tid);
		jobjTask.put("windowtitle", windowtitle);
		jobjTask.put("pdlabel", pdlabel);
		jobjTask.put("dptdlabel", dptdlabel);
		jarr.put(jobjTask);
		ActionUtil.writeMessageToResponse(response, jarr.toString());
		return null;
	}

	public ModelAndView completeTask(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		// Submits through SubmitUTBPO.submitUT. The body "1" is written only after that call
		// returns, so a failing submit propagates its exception and no success marker is sent.
		BPO mbpo = newBPO(SubmitUTBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "submitUT", para, getUser(request));
		ActionUtil.writeMessageToResponse(response, "1");
		return null;
	}

	public ModelAndView getTaskAllInfo(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(ProcessBPO.class);
		// The whole result is serialised with JsonUtil.doToJson, so every key the business method
		// sets reaches the client.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getTaskAllInfo", para,
				getUser(request));
		ActionUtil.writeMessageToResponse(response, JsonUtil.doToJson(result)
				.toString());
		return null;
	}
	
	public ModelAndView getProcessVar(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(ProcessBPO.class);
		// The "" default on getString means a missing processVar produces an empty body.
		String processVar = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getProcessVar", para,
				getUser(request)).getString("processVar","");
		ActionUtil.writeMessageToResponse(response,processVar);
		return null;
	}

	public ModelAndView unclaimTask(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		// Side-effect handlers like this one write no body. A caller learns of a failure only
		// through a thrown exception.
		BPO mbpo = newBPO(ProcessBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "unclaimTask", para, getUser(request));
		return null;
	}

	public ModelAndView doSaveApproveLog(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		// No body is written. Only the approval-log side effect of the business call matters.
		BPO mbpo = newBPO(ProcessBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "doSaveApproveLog", para, getUser(request));
		return null;
	}

	public ModelAndView setTaskComment(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		// No body is written. Only the side effect of setting the task comment matters.
		BPO mbpo = newBPO(ProcessBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "setTaskComment", para, getUser(request));
		return null;
	}

	public final ModelAndView viewTaskComment(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		// Declared final, so subclasses cannot override it. Four display fields are copied into
		// request attributes with "" defaults, and the full result is also forwarded as the model,
		// so viewTaskComment.jsp can read either.
		BPO mbpo = newBPO(ProcessBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "viewTaskComment", para,
				getUser(request));
		String tetime = result.getString("tetime", "");
		String assigneename = result.getString("assigneename", "");
		String comment = result.getString("comment", "");
		String tname = result.getString("tname", "");
		request.setAttribute("tetime", tetime);
		request.setAttribute("assigneename", assigneename);
		request.setAttribute("comment", comment);
		request.setAttribute("tname", tname);

		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/viewTaskComment.jsp", result);
	}

	public ModelAndView checkDoProcessAuth(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(ProcessBPO.class);
		// Maps the boolean checkResult onto the literal text true or false.
		if (mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkDoProcessAuth", para, getUser(request))
				.getBoolean("checkResult"))
			ActionUtil.writeMessageToResponse(response, "true");
		else
			ActionUtil.writeMessageToResponse(response, "false");
		return null;
	}

	public ModelAndView checkPIExsit(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws AppException {
		// Every non-answer collapses to "0": an absent or empty isexsit, and any exception while
		// building or running the BPO. For example, a failing business call and a missing instance
		// both reply "0", so the client cannot tell them apart.
		String isexsit = "";
		try {
			BPO mbpo = newBPO(ProcessBPO.class);
			isexsit = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkPIExsit", para,
					getUser(request)).getString("isexsit", "");
			if (isexsit == null || "".equals(isexsit))
				isexsit = "0";
		} catch (Exception e) {
			// Any exception from newBPO or doMethod ends here and is reported the same way as a
			// missing instance.
			isexsit = "0";
		}
		ActionUtil.writeMessageToResponse(response, isexsit);
		return null;
	}

	public ModelAndView checkPIIsRun(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws AppException {
		// Follows the same rule as checkPIExsit, using the isrun key: missing, empty or failing
		// lookups all reply "0".
		String isrun = "";
		try {
			BPO mbpo = newBPO(ProcessBPO.class);
			isrun = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkPIIsRun", para,
					getUser(request)).getString("isrun", "");
			if (isrun == null || "".equals(isrun))
				isrun = "0";
		} catch (Exception e) {
			isrun = "0";
		}
		ActionUtil.writeMessageToResponse(response, isrun);
		return null;
	}

	public ModelAndView checkTiIsActive(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		JSONObject jobj = new JSONObject();
		BPO mbpo = newBPO(ProcessBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkTiIsActive", para,
				getUser(request));
		// The reply renames isactive to isActive. If getString returns null for either field,
		// org.json's put leaves that key out of the JSON instead of sending null.
		String isActive = result.getString("isactive");
		String piid = result.getString("piid");
		jobj.put("isActive", isActive);
		jobj.put("piid", piid);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}

	public ModelAndView queryPdaidFromBPtz(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(ProcessBPO.class);
		// The result flag is unboxed in the if below and sent as the text true or false.
		Boolean result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryPdaidFromBPtz", para,
				getUser(request)).getBoolean("result");
		if (result)
			ActionUtil.writeMessageToResponse(response, "true");
		else
			ActionUtil.writeMessageToResponse(response, "false");
		return null;
	}

	public ModelAndView getActivePdaid(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(ProcessBPO.class);
		// Replies with the active pdaid as bare text.
		String pdaid = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getActivePdaid", para,
				getUser(request)).getString("pdaid");
		ActionUtil.writeMessageToResponse(response, pdaid);
		return null;
	}

	public ModelAndView chosePdaVersion(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		// pdid and jpara are read from para and echoed back as request attributes, so
		// chosePdaVersion.jsp has them beside the vdo model.
		String pdid = para.getString("pdid");
		String jpara = para.getString("jpara");
		BPO mbpo = newBPO(ProcessBPO.class);
		DataObject vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "chosePdaVersion", para,
				getUser(request));
		request.setAttribute("pdid", pdid);
		request.setAttribute("jpara", jpara);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/chosePdaVersion.jsp", vdo);
	}

	public ModelAndView getCustomPdid(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(ProcessBPO.class);
		// Replies with the pdid chosen by getCustomPdid as bare text.
		String pdid = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getCustomPdid", para,
				getUser(request)).getString("pdid");
		ActionUtil.writeMessageToResponse(response, pdid);
		return null;
	}

	public ModelAndView getAdditiveAttributeValue(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(ProcessBPO.class);
		// Replies with the single attributeValue string as bare text.
		String attributeValue = mbpo.doMethod(GlobalNames.DEFAULT_BIZ,
				"getAdditiveAttributeValue", para, getUser(request)).getString(
				"attributeValue");
		ActionUtil.writeMessageToResponse(response, attributeValue);
		return null;
	}

	public ModelAndView forwardDoTaskWithoutFrameEntrance(
			HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		// Forwards straight to the entrance page with no business call. The frame and frameless
		// entrances differ only in the JSP.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/entrance/doTaskWithoutFrame.jsp");
	}

	public ModelAndView forwardDoTaskWithFrameEntrance(
			HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		// Same as the frameless entrance, forwarding to the framed page instead.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/entrance/doTaskWithFrame.jsp");
	}
	
	public ModelAndView setFollowedProcess(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		// Records the followed process and writes no body.
		BPO mbpo = newBPO(FollowedProcessBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "setFollowedProcess", para, getUser(request));
		return null;
	}
	
	public ModelAndView clearFollowedProcess(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		// Clears the followed process and writes no body.
		BPO mbpo = newBPO(FollowedProcessBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "clearFollowedProcess", para, getUser(request));
		return null;
	}

	public ModelAndView isHaveFollowedProcess(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		// The flag string from isHaveFollowedProcess is passed through unchanged as the body.
		BPO mbpo = newBPO(FollowedProcessBPO.class);
		ActionUtil.writeMessageToResponse(response,mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "isHaveFollowedProcess",
				para, getUser(request)).getString("flag"));
		return null;
	}
	
	public ModelAndView getFollowedProcess(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(FollowedProcessBPO.class);
		// Serialises with DataObject's own toJSON rather than JsonUtil.doToJson, which
		// getTaskAllInfo uses.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getFollowedProcess",
				para, getUser(request));
		ActionUtil.writeMessageToResponse(response,result.toJSON());
		return null;
	}
	
	public ModelAndView doAUTAboutPI(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		// Runs doAUTAboutPI only for its effect; no body is written.
		BPO mbpo = newBPO(ProcessBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "doAUTAboutPI",
				para, getUser(request));
		return null;
	}

	
	public ModelAndView checkClaim(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(ProcessBPO.class);
		// Maps the boolean auth onto the literal text true or false.
		if (mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkClaim", para, getUser(request))
				.getBoolean("auth"))
			ActionUtil.writeMessageToResponse(response, "true");
		else
			ActionUtil.writeMessageToResponse(response, "false");
		return null;
	}
	
	public ModelAndView getClaimInfo(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		BPO mbpo = newBPO(ProcessBPO.class);
		// Unlike checkClaim, auth is sent as the business method's string inside JSON, together
		// with showmsg.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getClaimInfo", para, getUser(request));
		JSONObject jobj = new JSONObject();
		jobj.put("auth", result.getString("auth"));
		jobj.put("showmsg", result.getString("showmsg"));
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	
	public ModelAndView doNewProcess(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO mbpo = newBPO(ProcessBPO.class);
		// Packs the code and info pair from doNewProcess into a two-key JSON object. The two
		// handlers that follow build the same shape from their own business methods.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "doNewProcess", para, getUser(request));
		String newprocess_code = result.getString("newprocess_code");
		String newprocess_info = result.getString("newprocess_info");
		JSONObject jobj = new JSONObject();
		jobj.put("newprocess_code", newprocess_code);
		jobj.put("newprocess_info", newprocess_info);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	
	public ModelAndView doNewProcessByPdaid(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO mbpo = newBPO(ProcessBPO.class);
		// Same reply shape as doNewProcess, but the process is started through
		// doNewProcessByPdaid.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "doNewProcessByPdaid", para, getUser(request));
		String newprocess_code = result.getString("newprocess_code");
		String newprocess_info = result.getString("newprocess_info");
		JSONObject jobj = new JSONObject();
		jobj.put("newprocess_code", newprocess_code);
		jobj.put("newprocess_info", newprocess_info);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	
	public ModelAndView doNewProcessForMe(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO mbpo = newBPO(ProcessBPO.class);
		// Same reply shape as doNewProcess, but the process is started through doNewProcessForMe.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "doNewProcessForMe", para, getUser(request));
		String newprocess_code = result.getString("newprocess_code");
		String newprocess_info = result.getString("newprocess_info");
		JSONObject jobj = new JSONObject();
		jobj.put("newprocess_code", newprocess_code);
		jobj.put("newprocess_info", newprocess_info);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	
	public ModelAndView closeUTPEvent(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO mbpo = newBPO(ProcessBPO.class);
		// Replies with the closeutp_code and closeutp_info pair as a two-key JSON object.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "closeUTPEvent", para, getUser(request));
		String closeutp_code = result.getString("closeutp_code");
		String closeutp_info = result.getString("closeutp_info");
		JSONObject jobj = new JSONObject();
		jobj.put("closeutp_code", closeutp_code);
		jobj.put("closeutp_info", closeutp_info);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	
	public ModelAndView getCBProcessVars(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		// piid is taken from the request parameters before the call so that it can be added to the
		// reply last.
		String piid = para.getString("piid");
		BPO mbpo = newBPO(ProcessBPO.class);
		// The business method called is getProcessVars; every key in its result is treated as a
		// process variable.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getProcessVars", para, getUser(request));
		JSONObject jobj = new JSONObject();
		Set<?> keyset = result.keySet();
		Iterator<?> iter = keyset.iterator();
		while(iter.hasNext()){
			// Keys are cast to String, so the result must hold only String keys.
			String key = (String)iter.next();
			// skip internal variables
			if (key.startsWith("_")||key.equals("FlowPath")||key.equals("pathkey"))
				continue;
			Object value = result.get(key);
			jobj.put(key, value);
		}
		// Because this put comes after the loop, the request's piid replaces any process variable
		// that is also named piid. For example, variables {_tmp:1, FlowPath:x, amount:5} with piid
		// p1 produce {"amount":5,"piid":"p1"}.
		jobj.put("piid", piid);
		ActionUtil.writeMessageToResponse( response,jobj.toString());
		return null;
	}
	
	public ModelAndView fwSelectPDARES(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		String pdid = para.getString("pdid");
		String jpara = para.getString("jpara");
		BPO mbpo = newBPO(ProcessBPO.class);
		// The version list is loaded through getPDAVersion and forwarded under the model name vds,
		// with pdid and jpara echoed as request attributes.
		DataStore vds = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPDAVersion", para, getUser(request)).getDataStore("vds");
		request.setAttribute("pdid", pdid);
		request.setAttribute("jpara", jpara);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/selectPdaVersionRES.jsp", "vds", vds);
	}
	
	public ModelAndView fwSelectPDARESForMe(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception {
		String pdid = para.getString("pdid");
		String jpara = para.getString("jpara");
		BPO mbpo = newBPO(ProcessBPO.class);
		// Identical to fwSelectPDARES apart from the JSP it forwards to.
		DataStore vds = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPDAVersion", para, getUser(request)).getDataStore("vds");
		request.setAttribute("pdid", pdid);
		request.setAttribute("jpara", jpara);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/selectPdaVersionRESForMe.jsp", "vds", vds);
	}
	
	/**
	 * Runs getWorklistAboutEidForMe on WorklistAboutEidBPO, as the ForMe variant below does (its
	 * getWorklistAboutEid answers only worklistds); both reply with gettask_code and gettask_info.
	 */
	public ModelAndView getWorklistAboutEid(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO mbpo = newBPO(WorklistAboutEidBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWorklistAboutEidForMe", para, getUser(request));
		// Only these two keys are copied into the JSON reply; any other key in the result is
		// dropped.
		String gettask_code = result.getString("gettask_code");
		String gettask_info = result.getString("gettask_info");
		JSONObject jobj = new JSONObject();
		jobj.put("gettask_code", gettask_code);
		jobj.put("gettask_info", gettask_info);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	
	public ModelAndView getOneTaskAboutPiForMe(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO mbpo = newBPO(WorklistAboutEidBPO.class);
		// Same business call and same two-key reply as getWorklistAboutEid.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWorklistAboutEidForMe", para, getUser(request));
		String gettask_code = result.getString("gettask_code");
		String gettask_info = result.getString("gettask_info");
		JSONObject jobj = new JSONObject();
		jobj.put("gettask_code", gettask_code);
		jobj.put("gettask_info", gettask_info);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	//jsp/workflow/resViewTPWatchdogExceptionInfo.jsp
	public ModelAndView fwViewTPWatchdogExceptionInfoRES(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception{
		BPO mbpo = newBPO(ProcessBPO.class);
		// The whole queryTPWatchdogExceptionInfo result becomes the model of the forward.
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryTPWatchdogExceptionInfo", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "jsp/workflow/resViewTPWatchdogExceptionInfo.jsp", result);
	}
	
	public ModelAndView setUTPDisTitle(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO mbpo = newBPO(ProcessBPO.class);
		// Sets the display title through setUTPDisTitle and writes no body.
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "setUTPDisTitle", para, getUser(request));
		return null;
	}
	
	public ModelAndView initPOInTZ(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception{
		BPO mbpo = newBPO(ProcessBPO.class);
		// Runs initPOInTZ only for its effect; no body is written.
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "initPOInTZ", para, getUser(request));
		return null;
	}
}
