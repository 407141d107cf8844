/*
 * Serves the process-instance detail screens by handing each request either straight to a JSP or
 * to a business object first. Handlers that need data build a fresh BPO (mostly ProcessDetailBPO,
 * sometimes RecallTaskBPO or BizsceneBPO) and call a named method through doMethod with
 * DEFAULT_BIZ and the current user. The resulting DataObject then leaves in one of three ways:
 * forwarded to a JSP, returned through fillData, or written straight to the response as JSON text
 * or PNG bytes, with null returned. Several handler pairs call the same BPO method, one to render
 * a page and one to return the data.
 */
package com.solvovex.apps.process.detail;

import com.solvovex.apps.process.component.bizscene.BizsceneBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.springframework.web.servlet.ModelAndView;

/**
 * Declares no fields, so each handler works only from its own request, response and para. BPO
 * methods are chosen by string literal in doMethod, so renaming a BPO method means changing the
 * matching literal here.
 */
public class ProcessDetailController extends BizDispatchControler
{
	/**
	 * Copies selected keys of the BPO result into request attributes for the JSP and also forwards
	 * the whole result. A key missing from the result yields whatever getString returns for an
	 * absent key.
	 */
	public ModelAndView enterViewProcess(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
		DataObject vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "enterViewProcess", para, this.getUser(request));
		// piid is echoed from the incoming parameters, not taken from the BPO result.
		String piid = para.getString("piid");
		String haveChild = vdo.getString("haveChild");
		String wsdataurl = vdo.getString("wsdataurl");
		String pequrl = vdo.getString("pequrl");
		String peqlabel = vdo.getString("peqlabel");
		String haveWaitingTask = vdo.getString("haveWaitingTask");
		String isHaveBTFlag = vdo.getString("isHaveBTFlag");
		request.setAttribute("piid", piid);
		request.setAttribute("haveChild", haveChild);
		request.setAttribute("wsdataurl", wsdataurl);
		request.setAttribute("pequrl", pequrl);
		request.setAttribute("haveWaitingTask", haveWaitingTask);
		request.setAttribute("isHaveBTFlag", isHaveBTFlag);
		request.setAttribute("peqlabel", peqlabel);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/viewProcessDetail.jsp", vdo);

	}

	/**
	 * Reuses the BPO method behind getBusinessFormPI, but renders the summary tab instead of
	 * returning data. It adds flags, counts and the current user's id and name as request
	 * attributes.
	 */
	public ModelAndView forwardTabBussinessSummary(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{

		BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
		DataObject formvdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getBusinessFormPI", para, this.getUser(request));
		DataStore formvds = formvdo.getDataStore("formvds");
		boolean isHaveClaimBtn = formvdo.getBoolean("isHaveClaimBtn");
		String piendflag = formvdo.getString("piendflag");
		// Converted to text for the JSP by string concatenation, e.g. a count of 3 becomes the
		// attribute "3".
		int waitingTaskNum = formvdo.getInt("waitingTaskNum");
		// Reads row 0 of formvds, so the BPO must return at least one form row here.
		String parentPiid = formvds.getString(0, "parentPiid");
		request.setAttribute("piendflag", piendflag);
		request.setAttribute("parentPiid", parentPiid);
		request.setAttribute("isHaveClaimBtn", isHaveClaimBtn);
		request.setAttribute("waitingTaskNum", waitingTaskNum + "");
		// Taken from the request parameters, not the BPO, and defaults to "0" when the caller
		// omits it.
		request.setAttribute("haveWaitingTask", para.getString("haveWaitingTask", "0"));

		CurrentUser cuser = this.getUser(request);
		String userid = cuser.getUserid();
		String username = cuser.getUsername();
		request.setAttribute("userid", userid);
		request.setAttribute("username", username);

		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/viewBusinessSummary.jsp", formvdo);

	}

	/**
	 * Like the other plain tab forwards in this class, no BPO is called and the JSP receives only
	 * the incoming para.
	 */
	public ModelAndView forwardTabDutyPositionTask(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/viewDutyPositionTask.jsp", para);
	}

	public ModelAndView forwardTabProcessDiagram(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/viewProcessDiagram.jsp", para);
	}

	public ModelAndView forwardTabWorkSheetPublicedContent(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/viewWorkSheet.jsp", para);
	}

	public ModelAndView forwardTabWorkSheetPrintContent(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/viewWorkPrint.jsp", para);
	}

	/**
	 * Calls the same BPO method as getAllTasksByPI, but renders a page with the result instead of
	 * returning it through fillData.
	 */
	public ModelAndView forwardTabProcessDoneTasks(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		// The empty DataObject is replaced by the doMethod result on the next line and only guards
		// nothing but the declaration.
		DataObject result = new DataObject();
		BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
		result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getAllTasksByPI", para, this.getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/viewProcessDoneTasks.jsp", result);
	}

	/**
	 * Renders only the approve-log page; the log rows themselves are produced by getApproveLog
	 * below.
	 */
	public ModelAndView forwardTabApproveLog(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/viewApproveLog.jsp", para);
	}

	public ModelAndView getApproveLog(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		DataObject resultReturn = new DataObject();
		BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
		resultReturn = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getApproveLog", para, this.getUser(request));
		return fillData(request, response, resultReturn);
	}

	/**
	 * Page-rendering twin of getChildProcess: both call the BPO's getChildProcess, and this one
	 * forwards the result to the child-process JSP.
	 */
	public ModelAndView forwardSubProcess(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		DataObject resultReturn = new DataObject();
		BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
		resultReturn = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getChildProcess", para, this.getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/viewChildProcess.jsp", resultReturn);
	}

	public ModelAndView getChildProcess(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		DataObject resultReturn = new DataObject();
		BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
		resultReturn = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getChildProcess", para, this.getUser(request));
		return fillData(request, response, resultReturn);
	}

	public ModelAndView getBusinessFormPI(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
		DataObject formvdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getBusinessFormPI", para, this.getUser(request));
		// Row 0 of formvds holds no processstate column (the BPO's query does not select it), so it is read with a null default.
		String processstate = formvdo.getDataStore("formvds").getRow(0).getString("processstate", null);
		request.setAttribute("processstate", processstate);
		return fillData(request, response, formvdo);
	}

	public ModelAndView getBusinessGridPI(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
		DataObject vdo = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getBusinessGridPI", para, this.getUser(request));
		return fillData(request, response, vdo);
	}

	/**
	 * Streams a PNG built by the BPO as a byte array and returns null because the image itself is
	 * the response body.
	 */
	public ModelAndView viewDptDiagram(HttpServletRequest request, HttpServletResponse response, DataObject para)
	{
		DataObject result = new DataObject();
		try
		{
			BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
			result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "viewDptDiagram", para, this.getUser(request));
			// The BPO must put a byte[] under "imageStream". If the key is missing, the
			// constructor throws NullPointerException, which the catch below reports as a server error.
			InputStream imageStream = new ByteArrayInputStream((byte[]) result.get("imageStream"));
			response.setContentType("image/png");
			ServletOutputStream fos = response.getOutputStream();
			// available() on a ByteArrayInputStream is the count of unread bytes, so the buffer
			// holds the whole image. For 5000 bytes the loop writes all 5000 in one pass, then
			// read returns -1. An empty array gives a zero-length buffer and read returns -1 at
			// once.
			byte[] buffer = new byte[imageStream.available()];
			int i = -1;
			while ((i = imageStream.read(buffer)) != -1)
			{
				fos.write(buffer, 0, i);
			}
			fos.flush();
			imageStream.close();
			fos.close();

		} catch (Exception e)
		{
			// Every failure is printed and marked with an error status, and the method still
			// returns null. Bytes already written and committed cannot be withdrawn.
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
		// Reached on success and on failure alike; the caller gets no view either way.
		return null;
	}

	/**
	 * Unlike viewDptDiagram, the BPO hands back an open InputStream, which this method copies out
	 * and then closes.
	 */
	public ModelAndView viewProcessDiagram(HttpServletRequest request, HttpServletResponse response, DataObject para)
	{
		DataObject result = new DataObject();
		try
		{
			BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
			result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "viewProcessDiagram", para, this.getUser(request));

			// A missing key gives null here; the read below then throws, the finally skips the
			// close, and the outer catch sets status 500.
			InputStream imageStream = (InputStream) result.get("imageStream");
			try
			{
				response.setContentType("image/png");
				ServletOutputStream fos = response.getOutputStream();
				// Fixed 2048-byte chunks: a 5000-byte image is written as 2048, 2048 and 904 bytes
				// before read returns -1.
				byte[] buffer = new byte[2048];
				int i = -1;
				while ((i = imageStream.read(buffer)) != -1)
				{
					fos.write(buffer, 0, i);
				}
				fos.flush();
				fos.close();
			} finally
			{
				// Closes the BPO's stream even when writing to the response fails. The response
				// stream is closed only on the success path.
				if (imageStream != null)
				{
					imageStream.close();
				}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}

		return null;
	}

	public ModelAndView getAllTasksByPI(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		DataObject result = new DataObject();
		BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
		result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getAllTasksByPI", para, this.getUser(request));
		return fillData(request, response, result);
	}

	/**
	 * Calls the BPO method getPublishedWorkSheet and returns its HTML under "whtml". The handler
	 * named getPublishedWorkSheet below calls getWorkSheet instead, so the names are crossed
	 * between the two.
	 */
	public ModelAndView getProcessWorkSheet(HttpServletRequest request, HttpServletResponse response, DataObject para) throws AppException
	{
		String work_sheet_html = "";
		try
		{
			BPO cmbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
			work_sheet_html = cmbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPublishedWorkSheet",
					para, this.getUser(request)).getString("work_sheet_html");
			// A null or empty result is replaced by a fixed placeholder HTML page, so the client
			// always receives some markup.
			if (work_sheet_html == null || "".equals(work_sheet_html))
			{
				work_sheet_html = "<html>没有取到数据</html>";
			}
		} catch (Exception e)
		{
			// Any failure becomes an HTML page holding the exception message; a message-less
			// exception yields "<html>null</html>". Because of this catch, only fillData can raise
			// the declared AppException.
			work_sheet_html = "<html>" + e.getMessage() + "</html>";
		}
		DataObject vdo = new DataObject();
		vdo.put("whtml", work_sheet_html);
		return this.fillData(request, response, vdo);
	}

	/**
	 * Calls the BPO method getWorkSheet and returns its HTML under "phtml", with the same
	 * placeholder and error handling as getProcessWorkSheet.
	 */
	public ModelAndView getPublishedWorkSheet(HttpServletRequest request, HttpServletResponse response, DataObject para) throws AppException
	{
		String work_sheet_html = "";
		try
		{
			BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
			work_sheet_html = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWorkSheet", para, this.getUser(request)).getString("work_sheet_html");
			if (work_sheet_html == null || "".equals(work_sheet_html))
			{
				work_sheet_html = "<html>没有取到数据!</html>";
			}
		} catch (Exception e)
		{
			work_sheet_html = "<html>" + e.getMessage() + "</html>";
		}
		DataObject vdo = new DataObject();
		vdo.put("phtml", work_sheet_html);
		return this.fillData(request, response, vdo);
	}

	/**
	 * Answers with JSON of the form {"enable":true,"alerttext":"..."} and returns null, since the
	 * reply is already written.
	 */
	public ModelAndView checkClaimTaskInActiveTaskGrid(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkClaimTaskInActiveTaskGrid", para, this.getUser(request));
		boolean enable = result.getBoolean("enable");
		String alerttext = result.getString("alerttext");
		JSONObject jobj = new JSONObject();
		jobj.put("enable", enable);
		// org.json's put drops a key whose value is null, so a missing alerttext leaves that key
		// out of the JSON.
		jobj.put("alerttext", alerttext);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}

	/**
	 * Performs the claim and writes nothing to the response. BPO failures propagate to the caller
	 * as exceptions.
	 */
	public ModelAndView claimTaskInActiveTaskGrid(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "claimTaskInActiveTaskGrid", para, this.getUser(request));
		return null;
	}

	public ModelAndView handleMainWaitingTask(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "handleMainWaitingTask", para, this.getUser(request));
		JSONObject jobj = new JSONObject();
		// Defaults ask the client to refresh and show empty messages when the BPO leaves these
		// keys unset.
		jobj.put("need_refresh", result.getBoolean("need_refresh", true));
		jobj.put("msg_text", result.getString("msg_text", ""));
		jobj.put("msg_detail", result.getString("msg_detail", ""));
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}

	/**
	 * Forwards the BPO result to the waiting-task page, with piid echoed from the request
	 * parameters as an attribute.
	 */
	public ModelAndView forwardWatingTask(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{

		BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "forwardWatingTask", para, this.getUser(request));
		request.setAttribute("piid", para.getString("piid"));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/waitingTask.jsp", result);
	}

	public ModelAndView handleWaitingTask(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{

		BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
		mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "handleWaitingTask", para, this.getUser(request));

		return null;
	}

	public ModelAndView forwardBT(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "forwardBT", para, this.getUser(request));

		request.setAttribute("piid", para.getString("piid"));
		// Stored as a boxed Integer attribute and set to 0 when the BPO result has no btid.
		request.setAttribute("btid", result.getInt("btid", 0));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/pageBT.jsp", result);
	}

	public ModelAndView handleBT(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		BPO mbpo = (BPO) this.newBPO(ProcessDetailBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "handleBT", para, this.getUser(request));
		// The reply text is whatever the DataObject's toString produces, not a JSON object built
		// here.
		ActionUtil.writeMessageToResponse(response, result.toString());
		return null;
	}

	public ModelAndView calculateContextMenuForActiveTaskGrid(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		// RecallTaskBPO is used without an import, so it resolves to this same package.
		BPO mbpo = (BPO)this.newBPO(RecallTaskBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "calculateContextMenuForActiveTaskGrid", para, this.getUser(request));
		JSONObject jobj = new JSONObject();
		// Read without a default, unlike need_refresh in handleMainWaitingTask.
		jobj.put("can_recall", result.getBoolean("can_recall") );		
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}

	public ModelAndView recallTask(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		BPO mbpo = (BPO)this.newBPO(RecallTaskBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "recallTask", para, this.getUser(request));
		JSONObject jobj = new JSONObject() ;
		jobj.put("need_refresh", result.getBoolean("need_refresh"));
		// The keys are msg_txt and msg_txt_detail, not the msg_text and msg_detail used by
		// handleMainWaitingTask, so client code must read the matching names.
		jobj.put("msg_txt", result.getString("msg_txt","")  ) ;
		jobj.put("msg_txt_detail", result.getString("msg_txt_detail","")  ) ;
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}
	
	
	/**
	 * Forwards the raw parameters to a debug portal page without calling any BPO.
	 */
	public ModelAndView forwardProcessInfor(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/debug/pivap/processInstance/pagePiPortal.jsp", para);
	}
	
	public ModelAndView forwardViewerDebugPage(HttpServletRequest request,HttpServletResponse response,DataObject para) throws Exception
	{
		// newBPO's result is assigned without the cast used elsewhere, so its return type already
		// fits BPO.
		BPO mbpo = newBPO(BizsceneBPO.class);
		DataObject result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPIInfo", para, getUser(request)) ;
		request.setAttribute("piid",result.getString("piid") );
		request.setAttribute("pdaid", result.getString("pdaid")) ;
		request.setAttribute("pdlabel", result.getString("pdlabel")) ;
		request.setAttribute("pdid_in_act", result.getString("pdid_in_act")) ;
		// Uses the forward overload with no DataObject, so the page gets its data only from the
		// four request attributes set above.
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/detail/viewerDebug/viewerDebug.jsp") ;
	}

	

}
