package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.FileIOTool;
import com.solvovex.framework.util.SecUtil;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;
import com.solvovex.framework.workFlow.UTO;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONObject;
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.multipart.commons.CommonsMultipartFile;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.util.HtmlUtils;

/**
 * Declares no fields, so handlers share state only through the HTTP session and request
 * attributes. Business calls go through objects made fresh per call by newUTO or newBPO, and each
 * call is given getUser(request).
 */
public class OTIController extends BizDispatchControler {

	/**
	 * Runs fwdTxzdyxx on EditOTI_ZDYXXUTO and renders editOTIPdInfor.jsp with the whole result
	 * DataObject as model data.
	 */
	public ModelAndView fwdTxzdyxx(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		UTO iuto = (UTO) newUTO(EditOTI_ZDYXXUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwdTxzdyxx", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/editOTIPdInfor.jsp", result);
	}

	/**
	 * Writes only the msg string from the UTO result as the response body; no other field of the
	 * result reaches the client.
	 */
	public ModelAndView saveOTIInfor(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		UTO iuto = (UTO) newUTO(EditOTI_ZDYXXUTO.class);
		String msg = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "saveOTIInfor", para, getUser(request)).getString("msg");
		ActionUtil.writeMessageToResponse(response, msg);
		return null;
	}

	/**
	 * Loads the process through EditOTIBPMNUTO.getOTIInfo and stores its otido as the session
	 * working copy keyed by piid. The BPMN editing handlers below then read and update that copy.
	 */
	public ModelAndView fwBPMNEdit(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// piid keys the working copy, and SessionUtil stores it under this raw parameter value, so
		// any two requests in the same session with the same piid share one copy.
		String piid = para.getString("piid");

		UTO iuto = (UTO) newUTO(EditOTIBPMNUTO.class);
		DataObject otido = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "getOTIInfo", para, getUser(request))
				.getDataObject("otido");

		// Removing before putting replaces any working copy left from an earlier edit of the same
		// piid, so editing starts from what getOTIInfo returned.
		SessionUtil.removeObject(request, piid);
		SessionUtil.putObject(request, piid, otido);
		request.setAttribute("piid", piid);

		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/editOTIBPMN.jsp");
	}

	public ModelAndView fwPageModelEditor(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		request.setAttribute("piid", para.getString("piid"));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/modelEditor.jsp");
	}

	/**
	 * Returns the stored BPMN XML as JSON under bpmn_str. The getString default turns a missing
	 * value into an empty string, so the key is always present in the reply.
	 */
	public ModelAndView getBPMNStrByPiid(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		UTO iuto = (UTO) newUTO(EditOTIBPMNUTO.class);

		String bpmn_str = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "getBPMNStrByPiid", para, getUser(request))
				.getString("bpmn_str", "");
		JSONObject jobj = new JSONObject();
		jobj.put("bpmn_str", bpmn_str);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}

	/**
	 * Commits the working copy: reads its bpmn_xml, collects the entry stored under the id of each
	 * userTask in that XML, and sends XML, entries and piid to EditOTIBPMNUTO.saveEditBPMN. A
	 * session copy must exist for piid; with none, bpmninfo is null and the getString call throws
	 * before anything is saved.
	 */
	public ModelAndView saveEditBPMN(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {

		String piid = para.getString("piid");
		DataObject bpmninfo = (DataObject) SessionUtil.getObject(request, piid);
		String current_xml = bpmninfo.getString("bpmn_xml");

		Document document = parseBpmnXml(current_xml);
		Element root = document.getRootElement();

		Element processEle = root.element("process");

		// Only ids of direct userTask children of the first process element are looked up, so
		// session entries stored under any other key are not sent.
		List<Element> userTaskEles = processEle.elements("userTask");

		DataObject utoPara = new DataObject();

		DataStore tpds = new DataStore();
		// Rows are appended at tpds.rowCount(), so row order follows the document order of the
		// userTask elements; for three tasks the rows are 0, 1 and 2.
		for (int i = 0; i < userTaskEles.size(); i++) {
			Element sequenceFlow = userTaskEles.get(i);
			String elementid = sequenceFlow.attributeValue("id");

			DataObject tpinfo = bpmninfo.getDataObject(elementid);
			tpds.put(tpds.rowCount(), "tp", tpinfo);
		}
		utoPara.put("tpds", tpds);
		utoPara.put("bpmn_xml", current_xml);
		utoPara.put("piid", piid);
		UTO iuto = (UTO) newUTO(EditOTIBPMNUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "saveEditBPMN", utoPara, getUser(request));

		ActionUtil.writeMessageToResponse(response, result.getString("msg"));
		return null;
	}

	/**
	 * Builds a SAXReader that resolves neither external general nor external parameter entities
	 * and does not load external DTDs, then parses the string. A null xml makes the StringReader
	 * constructor throw NullPointerException, and text that is not well-formed makes read throw a
	 * DocumentException.
	 */
	private static Document parseBpmnXml(String xml) throws Exception {
		SAXReader reader = new SAXReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		return reader.read(new StringReader(xml));
	}

	/**
	 * Stores the client's edited XML in the existing working copy and writes no response. A
	 * session copy must already exist for piid, otherwise bpmninfo.put is called on null.
	 */
	public ModelAndView saveBPMNToSession(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String piid = para.getString("piid");
		DataObject bpmninfo = (DataObject) SessionUtil.getObject(request, piid);
		String bpmn_xml = para.getString("bpmn_xml");
		bpmninfo.put("bpmn_xml", bpmn_xml);

		SessionUtil.removeObject(request, piid);
		SessionUtil.putObject(request, piid, bpmninfo);

		return null;
	}

	/**
	 * Drops the working copy for piid and answers "true" after the removal call, without checking
	 * whether a copy was stored.
	 */
	public ModelAndView removeBPMNInSession(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String piid = para.getString("piid");
		SessionUtil.removeObject(request, piid);
		ActionUtil.writeMessageToResponse(response, "true");
		return null;
	}

	public final ModelAndView openOTIUserLov(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {

		UTO iuto = (UTO) newUTO(EditOTI_TPUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "getUserInfor", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/OTIUserLov.jsp", result, para);
	}

	/**
	 * Runs checkOTITPInfor only for its effect or any exception it throws; the result is discarded
	 * and no body is written here.
	 */
	public final ModelAndView checkOTITPInfor(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		UTO iuto = (UTO) newUTO(EditOTI_TPUTO.class);
		iuto.doMethod(GlobalNames.DEFAULT_BIZ, "checkOTITPInfor", para, getUser(request));
		return null;

	}

	/**
	 * Writes process_data_str from the UTO result unchanged as the body.
	 */
	public ModelAndView analysisBPMNElementColor(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {

		UTO iuto = (UTO) newUTO(EditOTI_TPUTO.class);

		ActionUtil.writeMessageToResponse(response,
				iuto.doMethod(GlobalNames.DEFAULT_BIZ, "analysisBPMNElementColor", para, getUser(request))
						.getString("process_data_str"));
		return null;
	}

	/**
	 * Copies tid and piid from the parameters, plus elementid and otitpinfor from the UTO result,
	 * into request attributes; the whole result is also passed to forward.
	 */
	public final ModelAndView fwdOTIProcessUTC(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		String tid = para.getString("tid");
		String piid = para.getString("piid");
		request.setAttribute("tid", tid);
		request.setAttribute("piid", piid);

		UTO iuto = newUTO(OTIProcessUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwdOTIProcessUTC", para, getUser(request));
		String elementid = result.getString("elementid");
		DataStore otitpinfor = result.getDataStore("otitpinfor");
		request.setAttribute("elementid", elementid);
		request.setAttribute("otitpinfor", otitpinfor);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiProcessUTC.jsp", result);
	}

	public final ModelAndView saveTiInfor(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		UTO iuto = newUTO(OTIProcessUTO.class);
		String msg = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "saveTiInfor", para, getUser(request)).getString("msg");
		ActionUtil.writeMessageToResponse(response, msg);
		return null;
	}

	/**
	 * elementid and oti_piid come from the request parameters, while singletplist, activiflag and
	 * oti_tp_label come from OTIBPO.fwdOTITPInfo; all five become request attributes.
	 */
	public final ModelAndView fwdOTITPInfo(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String elementid = para.getString("elementid");
		String oti_piid = para.getString("oti_piid");

		BPO ibpo = newBPO(OTIBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwdOTITPInfo", para, getUser(request));
		DataStore singletplist = result.getDataStore("singletplist");
		String activiflag = result.getString("activiflag");
		String oti_tp_label = result.getString("oti_tp_label");
		request.setAttribute("singletplist", singletplist);
		request.setAttribute("activiflag", activiflag);
		request.setAttribute("elementid", elementid);
		request.setAttribute("oti_piid", oti_piid);
		request.setAttribute("oti_tp_label", oti_tp_label);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiTpDefineAndHandleInfo.jsp", result);
	}

	public final ModelAndView checkOTIEnd(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(OTIBPO.class);
		String msg = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkOTIEnd", para, getUser(request)).getString("msg");
		ActionUtil.writeMessageToResponse(response, msg);
		return null;
	}

	/**
	 * Only oti_piid from the UTO result reaches the page, as a request attribute; the rest of the
	 * result is not forwarded.
	 */
	public final ModelAndView fwdOTITaskList(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		UTO iuto = (UTO) newUTO(OTITaskListUTO.class);
		String oti_piid = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwdOTITaskList", para, getUser(request))
				.getString("oti_piid");

		request.setAttribute("oti_piid", oti_piid);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiPiDetails.jsp");
	}

	/**
	 * canedit is read with getBoolean and so is stored as a Boolean attribute, while the other
	 * five values stay strings.
	 */
	public final ModelAndView fwdOTISummary(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(OTIBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwdOTIPI", para, getUser(request));
		String oti_piid = result.getString("oti_piid");
		String oti_pdid = result.getString("oti_pdid");
		String pdid_in_act = result.getString("pdid_in_act");
		String isPIend = result.getString("isPIend");
		String oti_pdlabel = result.getString("oti_pdlabel");
		boolean canedit = result.getBoolean("canedit");
		request.setAttribute("oti_piid", oti_piid);
		request.setAttribute("oti_pdid", oti_pdid);
		request.setAttribute("pdid_in_act", pdid_in_act);
		request.setAttribute("isPIend", isPIend);
		request.setAttribute("canedit", canedit);
		request.setAttribute("oti_pdlabel", oti_pdlabel);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiSummary.jsp");
	}


	/**
	 * Echoes the isCurrentUserOTIWatcher string from OTIBPO as the plain response body.
	 */
	public ModelAndView isCurrentUserOTIWatcher(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		BPO ibpo = newBPO(OTIBPO.class);
		String isCurrentUserOTIWatcher = ibpo
				.doMethod(GlobalNames.DEFAULT_BIZ, "isCurrentUserOTIWatcher", para, getUser(request))
				.getString("isCurrentUserOTIWatcher");
		ActionUtil.writeMessageToResponse(response, isCurrentUserOTIWatcher);
		return null;
	}


	/**
	 * Both watcher edits answer "true" once doMethod returns; the reply does not depend on
	 * anything in the BPO result.
	 */
	public ModelAndView deleteOTIWatcher(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(OTIBPO.class);
		ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "deleteOTIWatcher", para, getUser(request));
		ActionUtil.writeMessageToResponse(response, "true");
		return null;
	}

	public ModelAndView addOTIWatcher(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(OTIBPO.class);
		ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "addOTIWatcher", para, getUser(request));
		ActionUtil.writeMessageToResponse(response, "true");
		return null;
	}

	/**
	 * otialltask is passed to otiTaskList.jsp only as a string request attribute, not as model
	 * data.
	 */
	public final ModelAndView fwdTaskListForOTI(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		UTO iuto = (UTO) newUTO(OTITaskListUTO.class);
		String otialltask = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "fwdTaskListForOTI", para, getUser(request))
				.getString("otialltask");
		request.setAttribute("otialltask", otialltask);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiTaskList.jsp");
	}

	/**
	 * Returns the working copy's XML as JSON under current_xml. Unlike getBPMNStrByPiid this
	 * passes no default to getString, and with no session copy the getString call is made on null.
	 */
	public ModelAndView getCurrentBPMNStrBySession(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		String piid = para.getString("piid");
		String current_xml = ((DataObject) SessionUtil.getObject(request, piid)).getString("bpmn_xml");
		JSONObject jobj = new JSONObject();
		jobj.put("current_xml", current_xml);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}

	/**
	 * Renames a userTask in the working copy. It sets the name attribute of every userTask whose
	 * id equals the id parameter, reserialises the whole document with asXML, and copies the new
	 * name into the matching entry's elementname. A missing session copy is replaced by an empty
	 * DataObject, but then there is no stored XML and the parse step throws, so a rename only
	 * works once the copy holds XML.
	 */
	public ModelAndView setCurrentNameToSession(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		String piid = para.getString("piid");

		DataObject bpmninfo = (DataObject) SessionUtil.getObject(request, piid);
		if (bpmninfo == null) {
			bpmninfo = new DataObject();
		}
		String current_xml = bpmninfo.getString("bpmn_xml", "");// 当前的流程图str
		String elementId = para.getString("id");// 当前双击的元素ID
		String newname = para.getString("newname");// 新的名称

		Document document = parseBpmnXml(current_xml);
		Element processEle = document.getRootElement().element("process");
		List<Element> usertasksEles = processEle.elements("userTask");
		for (int i = 0; i < usertasksEles.size(); i++) {
			Element usertasks = usertasksEles.get(i);
			String elementid = usertasks.attributeValue("id");
			// Every userTask carrying that id is renamed, not just the first, and each userTask is
			// expected to have an id attribute for the equals call.
			if (elementid.equals(elementId)) {
				usertasks.setAttributeValue("name", newname);
			}
		}
		// 如果是任务,同时更新对应tp的数据
		String bpmnNewStr = document.asXML();// 新的流程图str
		// Unlike fwTPEdit, this lookup passes no default, so the entry is expected to exist
		// already. fwTPEdit and setCurrentTP are the handlers here that store one.
		DataObject tpinfo = bpmninfo.getDataObject(elementId);
		tpinfo.put("elementname", newname);
		bpmninfo.put(elementId, tpinfo);
		bpmninfo.put("bpmn_xml", bpmnNewStr);
		SessionUtil.removeObject(request, piid);
		SessionUtil.putObject(request, piid, bpmninfo);
		return null;
	}

	/**
	 * Opens the editor for one task. It saves the client's current_xml into the working copy and
	 * makes sure an entry exists under elementid, fetching it from EditOTI_TPUTO.getSingleOTI_TP
	 * on first open. It then renders BPMNTPEdit.jsp from that entry plus a one-row tpinfor
	 * DataStore. A missing session copy starts a new empty one, so this handler can create the
	 * working copy.
	 */
	public ModelAndView fwTPEdit(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String piid = para.getString("piid");// 流程实例id
		DataObject bpmninfo = (DataObject) SessionUtil.getObject(request, piid);
		if (bpmninfo == null) {
			bpmninfo = new DataObject();
		}
		// current_xml from the request overwrites the stored XML before anything else, so diagram
		// edits sent with this call are kept in the session.
		bpmninfo.put("bpmn_xml", para.getObject("current_xml"));// 流程图字符串
		String elementId = para.getString("elementid");// 当前节点id
		String elementname = para.getString("elementname");

		request.setAttribute("piid", piid);
		// The null default makes a missing entry come back as null instead of failing, which
		// triggers the first-time load below.
		DataObject tpinfo = bpmninfo.getDataObject(elementId, null);
		if (tpinfo == null) {
			UTO iUto = (UTO) newUTO(EditOTI_TPUTO.class);
			tpinfo = iUto.doMethod(GlobalNames.DEFAULT_BIZ, "getSingleOTI_TP", para, getUser(request));
			bpmninfo.put(elementId, tpinfo);// 如果tpinfo是空就是要给tpinfo初始化
		}
		// Row 0 mixes request values (elementid, elementname) with stored ones. task_description
		// defaults to "" and gjts to 0 when absent, and cqsj is only put when the entry holds that
		// key.
		DataStore tpds = new DataStore();
		tpds.put(0, "elementid", elementId);
		tpds.put(0, "elementname", elementname);
		tpds.put(0, "task_description", tpinfo.getString("task_description", ""));
		if (tpinfo.containsKey("cqsj"))
			tpds.put(0, "cqsj", tpinfo.getString("cqsj"));
		tpds.put(0, "gjts", tpinfo.getInt("gjts", 0));
		tpds.put(0, "yyzb", tpinfo.getBoolean("yyzb"));

		tpinfo.put("tpinfor", tpds);

		// tpinfo已存入session
		SessionUtil.removeObject(request, piid);
		SessionUtil.putObject(request, piid, bpmninfo);

		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/BPMNTPEdit.jsp", tpinfo);
	}

	/**
	 * Saves the task form after EditOTI_TPUTO.checkTime passes. Any msg other than "true" is
	 * written back and the session is left untouched. On success the whole para, including piid
	 * and elementid, becomes the entry under elementid, and nothing is written to the response.
	 */
	public ModelAndView setCurrentTP(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String piid = para.getString("piid");
		String elementId = para.getString("elementid");
		DataObject bpmninfo = (DataObject) SessionUtil.getObject(request, piid);
		if (bpmninfo == null) {
			bpmninfo = new DataObject();
		}

		UTO iuto = (UTO) newUTO(EditOTI_TPUTO.class);// 检查时间是否冲突
		String msg = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "checkTime", para, getUser(request)).getString("msg");
		if (!msg.equals("true")) {
			ActionUtil.writeMessageToResponse(response, msg);
			return null;
		}

		// The raw request para replaces any earlier entry for this element, including the tpinfor
		// that fwTPEdit put into it.
		bpmninfo.put(elementId, para);
		SessionUtil.removeObject(request, para.getString("piid"));
		SessionUtil.putObject(request, para.getString("piid"), bpmninfo);
		return null;
	}

	/**
	 * Does for a sequence flow what fwTPEdit does for a task: it stores current_xml in the working
	 * copy, then renders BPMNFlowEdit.jsp with a one-row info DataStore holding only the request's
	 * elementid and elementname. No per-flow entry is created.
	 */
	public ModelAndView fwFlowEdit(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		DataObject bpmninfo = (DataObject) SessionUtil.getObject(request, para.getString("piid"));
		if (bpmninfo == null) {
			bpmninfo = new DataObject();
		}
		bpmninfo.put("bpmn_xml", para.getObject("current_xml"));
		SessionUtil.removeObject(request, para.getString("piid"));
		SessionUtil.putObject(request, para.getString("piid"), bpmninfo);

		DataObject result = new DataObject();
		DataStore info = new DataStore();
		info.put(0, "elementid", para.getString("elementid"));
		info.put(0, "elementname", para.getString("elementname"));

		result.put("info", info);
		request.setAttribute("piid", para.getString("piid"));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/BPMNFlowEdit.jsp", result);
	}

	/**
	 * Renames every sequenceFlow whose id equals the id parameter and saves the reserialised XML.
	 * Unlike setCurrentNameToSession, it touches no per-element entry.
	 */
	public ModelAndView setFlowNameToSession(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		DataObject bpmninfo = (DataObject) SessionUtil.getObject(request, para.getString("piid"));
		if (bpmninfo == null) {
			bpmninfo = new DataObject();
		}
		String current_xml = bpmninfo.getString("bpmn_xml", "");// 当前的流程图str
		String id = para.getString("id");

		Document document = parseBpmnXml(current_xml);
		Element processEle = document.getRootElement().element("process");
		List<Element> sequenceFlowEles = processEle.elements("sequenceFlow");
		for (int i = 0; i < sequenceFlowEles.size(); i++) {
			Element sequenceFlow = sequenceFlowEles.get(i);
			String elementid = sequenceFlow.attributeValue("id");
			if (elementid.equals(id)) {
				sequenceFlow.setAttributeValue("name", para.getString("newname"));
			}
		}

		String bpmnNewStr = document.asXML();// 新的流程图str
		bpmninfo.put("bpmn_xml", bpmnNewStr);

		SessionUtil.removeObject(request, para.getString("piid"));
		SessionUtil.putObject(request, para.getString("piid"), bpmninfo);
		return null;
	}

	/**
	 * Makes the same session update and builds the same one-row info DataStore as fwFlowEdit, but
	 * renders blankPage.jsp and sets no piid request attribute.
	 */
	public ModelAndView fwEvent(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		DataObject bpmninfo = (DataObject) SessionUtil.getObject(request, para.getString("piid"));
		if (bpmninfo == null) {
			bpmninfo = new DataObject();
		}
		bpmninfo.put("bpmn_xml", para.getObject("current_xml"));
		SessionUtil.removeObject(request, para.getString("piid"));
		SessionUtil.putObject(request, para.getString("piid"), bpmninfo);
		DataObject result = new DataObject();
		DataStore info = new DataStore();
		info.put(0, "elementid", para.getString("elementid"));
		info.put(0, "elementname", para.getString("elementname"));

		result.put("info", info);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/blankPage.jsp", result);
	}

	/**
	 * Builds the ModelAndView directly from the JSP path and the UTO result, instead of going
	 * through forward with GlobalNames.DEFAULT_BIZ.
	 */
	public ModelAndView fwStartEvent(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		UTO iUto = (UTO) newUTO(EditOTIBPMNUTO.class);
		DataObject result = iUto.doMethod(GlobalNames.DEFAULT_BIZ, "fwStartEvent", para,
				getUser(request));
		return new ModelAndView("/jsp/workflow/OTI/BPMNStartEvent.jsp", result); // 服务器内部跳转
	}

	/**
	 * fwdProcessInfo and fwdOTIProcessInfo both render otiPdInfo.jsp. This one takes its data from
	 * EditOTIBPMNUTO.getProcessInfo, the next one from OTIBPO.getProcessInfo.
	 */
	public ModelAndView fwdProcessInfo(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		UTO iUto = (UTO) newUTO(EditOTIBPMNUTO.class);
		DataObject result = iUto.doMethod(GlobalNames.DEFAULT_BIZ, "getProcessInfo", para, getUser(request));

		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiPdInfo.jsp", result);
	}

	public ModelAndView fwdOTIProcessInfo(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO iBpo = (BPO) newBPO(OTIBPO.class);
		DataObject result = iBpo.doMethod(GlobalNames.DEFAULT_BIZ, "getProcessInfo", para, getUser(request));

		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiPdInfo.jsp", result);
	}

	public ModelAndView fwdOTIAgg(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO iBpo = (BPO) newBPO(OTIAggBPO.class);
		DataObject result = iBpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwdOTIAgg", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiAgg.jsp", result);
	}

	/**
	 * Makes the same OTIAggBPO.fwdOTIAgg call as fwdOTIAgg, but returns the result through
	 * fillData instead of rendering otiAgg.jsp.
	 */
	public ModelAndView refreshOtiAgg(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO iBpo = (BPO) newBPO(OTIAggBPO.class);
		DataObject result = iBpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwdOTIAgg", para, getUser(request));
		return fillData(request, response, result);
	}

	/**
	 * oti_piid comes from the request parameters rather than the BPO result, while pdinfor and
	 * tiinfor come from the result.
	 */
	public ModelAndView fwdOTITPHisList(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(OTIBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwdOTITPHisList", para, getUser(request));
		String pdinfor = result.getString("pdinfor");
		String tiinfor = result.getString("tiinfor");
		String oti_piid = para.getString("oti_piid");
		request.setAttribute("pdinfor", pdinfor);
		request.setAttribute("tiinfor", tiinfor);
		request.setAttribute("oti_piid", oti_piid);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/OTITPHisList.jsp", result);
	}

	/**
	 * Checks the working copy's XML with OTIBPMNUtil.checkSeparateElement and replies with a
	 * DataObject holding msg and infor. msg is "true" when no separate elements come back (null or
	 * zero rows) and "false" otherwise. In the "false" case infor starts with a fixed opening
	 * phrase, names the kinds of element found, and lists each type 1 row's name in brackets.
	 */
	public ModelAndView checkSeparateElement(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String piid = para.getString("piid");
		String current_xml = ((DataObject) SessionUtil.getObject(request, piid)).getString("bpmn_xml");
		DataStore separateElements = OTIBPMNUtil.checkSeparateElement(current_xml);
		DataObject result = new DataObject();
		StringBuffer infor = new StringBuffer();
		String msg = "";
		if (separateElements == null || separateElements.rowCount() == 0) {
			msg = "true";
		} else {
			msg = "false";
			infor.append("流程图中");
			// findAll gathers every type 1 row, while find yields only one index each for type 3
			// and type 8. The code treats a negative index as none, so only presence matters
			// below.
			DataStore utele = separateElements.findAll(" type == 1");// UT
			int wgid = separateElements.find(" type == 3");// 网关
			int endid = separateElements.find(" type == 8");// 流程结束

			// The first three branches cover tasks with both gateway and end, tasks with gateway
			// only, and tasks with end only. For example, two task rows named A and B plus a
			// gateway and no end give 【A】【B】 followed by the gateway-only suffix.
			if (utele != null && utele.rowCount() > 0 && wgid >= 0 && endid >= 0) {// 任务|路由|结束

				infor.append("存在不可到达的任务");
				for (int i = 0; i < utele.rowCount(); i++) {
					String name = utele.getString(i, "name");
					infor.append("【" + name + "】");
				}
				infor.append(",同时存在不可到达的路由和结束任务，是否删除？");

			} else if (utele != null && utele.rowCount() > 0 && wgid >= 0 && endid < 0) {// 任务|路由|
				infor.append("存在不可到达的任务");
				for (int i = 0; i < utele.rowCount(); i++) {
					String name = utele.getString(i, "name");
					infor.append("【" + name + "】");
				}
				infor.append(",同时存在不可到达的路由，是否删除？");
			} else if (utele != null && utele.rowCount() > 0 && wgid < 0 && endid >= 0) {// 任务|结束|
				infor.append("存在不可到达的任务");
				for (int i = 0; i < utele.rowCount(); i++) {
					String name = utele.getString(i, "name");
					infor.append("【" + name + "】");
				}
				infor.append(",同时存在不可到达的结束任务，是否删除？");
			} else if (utele != null && utele.rowCount() > 0 || wgid < 0 || endid < 0) {
				if (utele != null && utele.rowCount() > 0 && wgid < 0 && endid < 0) {// 任务|
					infor.append("存在不可到达的任务");
					for (int i = 0; i < utele.rowCount(); i++) {
						String name = utele.getString(i, "name");
						infor.append("【" + name + "】");
					}
					infor.append(",是否删除？");
				} else if (utele != null && utele.rowCount() > 0 || wgid >= 0 || endid < 0) {
					if ((utele == null || utele.rowCount() <= 0) && wgid >= 0 && endid < 0) {// 路由|
						infor.append("存在不可到达的路由，是否删除？");
					}
				} else {// 结束|
					infor.append("存在不可到达的结束任务，是否删除？");
				}
			} else {// 路由|结束|
				infor.append("存在不可到达的路由和结束任务，是否删除？");
			}
		}
		result.put("infor", infor.toString());
		result.put("msg", msg);//true false
		// Sends the whole result DataObject, unlike the writeMessageToResponse replies elsewhere
		// in this class.
		ActionUtil.writeDataObjectToResponse(response, result);
		return null;
	}


	/**
	 * Builds the same tpds, bpmn_xml and piid input as saveEditBPMN but calls
	 * EditOTIBPMNUTO.checkOTIConfig. When the result carries bpmn_xml, the session working copy is
	 * rebuilt from that XML and the tpeditds rows, and bpmnupdate tells the client whether that
	 * happened.
	 */
	public ModelAndView checkOTIConfig(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String piid = para.getString("piid");
		DataObject bpmninfo = (DataObject) SessionUtil.getObject(request, piid);
		String current_xml = bpmninfo.getString("bpmn_xml");

		Document document = parseBpmnXml(current_xml);
		Element root = document.getRootElement();

		Element processEle = root.element("process");

		List<Element> userTaskEles = processEle.elements("userTask");

		DataObject utoPara = new DataObject();

		DataStore tpds = new DataStore();
		for (int i = 0; i < userTaskEles.size(); i++) {
			Element sequenceFlow = userTaskEles.get(i);
			String elementid = sequenceFlow.attributeValue("id");

			DataObject tpinfo = bpmninfo.getDataObject(elementid);
			tpds.put(tpds.rowCount(), "tp", tpinfo);
		}
		utoPara.put("tpds", tpds);
		utoPara.put("bpmn_xml", current_xml);
		utoPara.put("piid", piid);

		UTO iuto = (UTO) newUTO(EditOTIBPMNUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "checkOTIConfig", utoPara, getUser(request));
		if (result.containsKey("bpmn_xml")) {// 返回了新的流程图时,用其重建session中的流程信息

			// A fresh DataObject is used, so any entry whose element id is not among the tpeditds
			// rows is dropped from the session. tpeditds is expected whenever bpmn_xml is
			// returned.
			DataObject bpmninfo1 = new DataObject();
			DataStore tpeditds = result.getDataStore("tpeditds");
			for (int i = 0; i < tpeditds.rowCount(); i++) {
				DataObject tp = (DataObject) tpeditds.getObject(i, "tp");
				String oti_tp_elementid = tp.getString("elementid");
				bpmninfo1.put(oti_tp_elementid, tp);// key是任务的elementid
			}
			bpmninfo1.put("bpmn_xml", result.getString("bpmn_xml"));
			SessionUtil.removeObject(request, piid);
			SessionUtil.putObject(request, piid, bpmninfo1);

			// bpmn_xml and tpeditds are stripped before replying, so the reply carries the
			// remaining result fields plus bpmnupdate but not the XML or the task rows.
			result.remove("bpmn_xml");
			result.remove("tpeditds");
			result.put("bpmnupdate", "true");
		} else {
			result.put("bpmnupdate", "false");
		}
		ActionUtil.writeDataObjectToResponse(response, result);
		return null;
	}

	/**
	 * Recomputes the separate elements from the current XML instead of reusing the check reply,
	 * passes them to OTIBPMNUtil.deleteSeparateElement and stores the returned XML. Entries for
	 * removed tasks stay in the working copy, but saveEditBPMN only collects ids still present in
	 * the XML.
	 */
	public ModelAndView deleteSeparateElement(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String piid = para.getString("piid");
		DataObject bpmninfo = (DataObject) SessionUtil.getObject(request, piid);
		String current_xml = bpmninfo.getString("bpmn_xml");
		DataStore separateElements = OTIBPMNUtil.checkSeparateElement(current_xml);
		String bpmnNewStr = OTIBPMNUtil.deleteSeparateElement(current_xml, separateElements);
		bpmninfo.put("bpmn_xml", bpmnNewStr);
		SessionUtil.removeObject(request, piid);
		SessionUtil.putObject(request, piid, bpmninfo);
		return null;
	}

	// ***********************************************OTI人员调整****************************************************/
	public ModelAndView fwdPzsxgzr(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// Looks up oti_piid through OTIWatcherUTO.getOTIPiid and exposes it both as a request
		// attribute and inside the forwarded result.
		UTO iuto = newUTO(OTIWatcherUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "getOTIPiid", para, getUser(request));
		String oti_piid = result.getString("oti_piid");
		request.setAttribute("oti_piid", oti_piid);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiWatcher.jsp", result);
	}

	/**
	 * Renders OTIUserLov.jsp, the same page as openOTIUserLov and openOTIUserLovByWatcher, here
	 * fed by OTIWatcherUTO.getOTIWatcher and without passing para to forward.
	 */
	public ModelAndView openOTIWatcherLov(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		UTO iuto = (UTO) newUTO(OTIWatcherUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "getOTIWatcher", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/OTIUserLov.jsp", result);
	}

	public ModelAndView fwdRwzbRES(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		UTO iuto = (UTO) newUTO(OTIProcessUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "getOTITaskUser", para, getUser(request));
		String tpid = result.getString("tpid");
		request.setAttribute("tpid", tpid);
		String tid = result.getString("tid");
		request.setAttribute("tid", tid);
		TIBean tiBean = new TIBean(tid);
		String todoAbstractModel = tiBean.getToDoAbstractModel();
		request.setAttribute("todoAbstractModel", todoAbstractModel);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/OTITaskUser.jsp", result);
	}

	/**
	 * Repackages resultcode and resulttxt from the UTO result as a JSON object; other result
	 * fields are not sent.
	 */
	public ModelAndView deleteOTITaskUser(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		UTO iuto = (UTO) newUTO(OTIProcessUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "deleteOTITaskUser", para, getUser(request));
		String resultcode = result.getString("resultcode");
		String resulttxt = result.getString("resulttxt");
		JSONObject jobj = new JSONObject();
		jobj.put("resultcode", resultcode);
		jobj.put("resulttxt", resulttxt);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}

	/**
	 * Runs addOTITaskUser and writes nothing back; rwts below follows the same pattern.
	 */
	public ModelAndView addOTITaskUser(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		UTO iuto = (UTO) newUTO(OTIProcessUTO.class);
		iuto.doMethod(GlobalNames.DEFAULT_BIZ, "addOTITaskUser", para, getUser(request));
		return null;
	}

	public ModelAndView rwts(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		UTO iuto = (UTO) newUTO(OTIProcessUTO.class);
		iuto.doMethod(GlobalNames.DEFAULT_BIZ, "rwts", para, getUser(request));
		return null;
	}

	// ***********************************************OTI流程定义调整****************************************************/
	public ModelAndView openOTIPdaliasRES(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// Passes oti_pdid and oti_pdlabel straight from the request to OTIPdalias.jsp without a
		// business call.
		String oti_pdid = para.getString("oti_pdid");
		String oti_pdlabel = para.getString("oti_pdlabel");
		request.setAttribute("oti_pdid", oti_pdid);
		request.setAttribute("oti_pdlabel", oti_pdlabel);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/OTIPdalias.jsp");
	}

	/**
	 * Replies with resulttxt only; unlike showOTIAdjust, no resultcode is sent.
	 */
	public ModelAndView checkOTIPdalias(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws AppException, Exception {
		BPO ibpo = (BPO) newBPO(OTIBPO.class);
		String resulttext = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "checkOTIPdalias", para, getUser(request))
				.getString("resulttxt");
		ActionUtil.writeMessageToResponse(response, resulttext);
		return null;
	}

	/**
	 * Sends the same JSON reply shape as deleteOTITaskUser, built from OTIBPO.showOTIAdjust.
	 */
	public ModelAndView showOTIAdjust(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = (BPO) newBPO(OTIBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "showOTIAdjust", para, getUser(request));
		String resultcode = result.getString("resultcode");
		String resulttxt = result.getString("resulttxt");
		JSONObject jobj = new JSONObject();
		jobj.put("resultcode", resultcode);
		jobj.put("resulttxt", resulttxt);
		ActionUtil.writeMessageToResponse(response, jobj.toString());
		return null;
	}

	// 模组绑定开始---------------------------------------------------------------------------
	public final ModelAndView openModuleOTI(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// module_pdlabel comes from the request, not from getModuleOTI's result, and forward
		// receives both result and para.
		BPO ibpo = (BPO) newBPO(OTIBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getModuleOTI", para, getUser(request));
		String module_pdlabel = para.getString("module_pdlabel");
		request.setAttribute("module_pdlabel", module_pdlabel);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/ModuleOTIRES.jsp", result, para);
	}

	/**
	 * Makes the same getModuleOTI call as openModuleOTI, but returns the result through fillData
	 * instead of a page.
	 */
	public final ModelAndView queryModuleOTI(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(OTIBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getModuleOTI", para, getUser(request));
		return fillData(request, response, result);
	}
	
	/**
	 * Streams the PNG bytes that OTIBPO.viewProcessDiagram puts under imageStream. No exception
	 * leaves this method: any failure, including a missing imageStream that makes the
	 * ByteArrayInputStream constructor throw NullPointerException, is printed and turned into
	 * status 500.
	 */
	public ModelAndView viewProcessDiagram(HttpServletRequest request, HttpServletResponse response, DataObject para)
	{
		DataObject result = new DataObject();
		try 
		{
			BPO mbpo = newBPO(OTIBPO.class);
			result = mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "viewProcessDiagram", para, getUser(request));
			
			InputStream imageStream = new ByteArrayInputStream((byte[]) result.get("imageStream"));
			response.setContentType("image/png");
			ServletOutputStream fos =response.getOutputStream();	
			// Copies in 2048-byte chunks until read returns -1; a 5000-byte image goes out as
			// 2048, 2048 and 904 bytes.
			byte[] buffer = new byte[2048];
			int i;
            while((i = imageStream.read(buffer)) != -1)
            {
            	fos.write(buffer, 0, i);
            }
            fos.flush();
            imageStream.close();
            fos.close();
            return null;
		} catch (Exception e) {
			e.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} 
		return null;
	}

	// 模组绑定结束---------------------------------------------------------------------------
	// 模组查询开始---------------------------------------------------------------------------
	public ModelAndView fwdOTIQuery(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// Passes currentyear, currentmonth and count as request attributes, and turns yeards into
		// a dsyear DataStore of value/content pairs added to the result.
		BPO ibpo = (BPO) newBPO(OTIBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "fwdOTIQuery", para, getUser(request));
		String currentyear = result.getString("currentyear");
		String currentmonth = result.getString("currentmonth");
		int count = result.getInt("count");
		request.setAttribute("currentyear", currentyear);
		request.setAttribute("currentmonth", currentmonth);
		request.setAttribute("count", count);
		DataStore yeards = result.getDataStore("yeards");
		DataStore dsyear = new DataStore();
		for (int i = 0; i < yeards.rowCount(); i++) {
			// Each year is read from a column named after its row index, so for three rows the
			// values come from columns "0", "1" and "2". Both value and content get the same year
			// string.
			String year = yeards.getString(i, i + "");
			dsyear.put(i, "value", year);
			dsyear.put(i, "content", year);
		}
		result.put("dsyear", dsyear);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiQuery.jsp", result);
	}

	/**
	 * getPlaningOTI feeds both PlaningOTI.jsp here and createNewOTI.jsp in openCreateNewOTIRes.
	 */
	public final ModelAndView getPlaningOTI(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = (BPO) newBPO(OTIBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPlaningOTI", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/PlaningOTI.jsp", result, para);
	}

	// 模组查询结束---------------------------------------------------------------------------

	public final ModelAndView queryWatchedOti(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// Returns queryWatchedOti's result through fillData instead of rendering a page.
		BPO ibpo = newBPO(OTIBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryWatchedOti", para, getUser(request));
		return fillData(request, response, result);
	}

	public final ModelAndView openOTIUserLovByWatcher(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		BPO ibpo = newBPO(OTIBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getUserInforByWatcher", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/OTIUserLov.jsp", result, para);
	}

	public final ModelAndView openCreateNewOTIRes(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		BPO ibpo = newBPO(OTIBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getPlaningOTI", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/createNewOTI.jsp", result, para);
	}
	
	public ModelAndView fwdXzapfs(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// Reads the oti_pdalias variable for the piid through ProcessUtil.getEVarByEid and casts
		// it to String, so a non-String value throws ClassCastException while null passes through.
		String oti_pdalias = (String) ProcessUtil.getEVarByEid(para.getString("piid"), "oti_pdalias");
		request.setAttribute("oti_pdalias", oti_pdalias);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/ChoosePatternRes.jsp", para);
	}
	
	public ModelAndView fwdXzmbsx(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// module_pdid and module_pdlabel from getModulePdid go into request attributes, while
		// forward receives only the request para, not the result.
		BPO ibpo = (BPO) newBPO(OTIBPO.class);
		DataObject result =ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getModulePdid", para, getUser(request));
		String module_pdid = result.getString("module_pdid");
		String module_pdlabel = result.getString("module_pdlabel");
		request.setAttribute("module_pdid", module_pdid);
		request.setAttribute("module_pdlabel", module_pdlabel);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiModuleQuery.jsp", para);
	}
	
	public ModelAndView saveModulePdid(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// Runs saveModulePdid for its effect only; no body is written. deleteOTIinfor below works
		// the same way.
		BPO ibpo = (BPO) newBPO(OTIBPO.class);
		ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "saveModulePdid", para, getUser(request));
		return null;
	}
	
	public ModelAndView getPlaningOTICount(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = (BPO) newBPO(OTIBPO.class);
		// Wraps the count in a one-entry map as a string, so a count of 5 is sent as
		// {"count":"5"}, not as a JSON number.
		int count=ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"getPlaningOTICount", para, getUser(request)).getInt("count");
		Map<String, String> article = new HashMap<String, String>();
		article.put("count", count+"");
		JSONObject obj = new JSONObject(article);
        ActionUtil.writeMessageToResponse(response, obj.toString());
        return null;
	}

	public ModelAndView deleteOTIinfor(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = (BPO) newBPO(OTIBPO.class);
		ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "deleteOTIinfor", para, getUser(request));
		return null;
	}

	public ModelAndView fwdSxfjgl(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// oti_piid and currentuser from OTIAttachmentUTO.getOTIAttachment go into request
		// attributes as well as inside the forwarded result.
		UTO iuto = newUTO(OTIAttachmentUTO.class);
		DataObject result = iuto.doMethod(GlobalNames.DEFAULT_BIZ, "getOTIAttachment", para, getUser(request));
		String oti_piid = result.getString("oti_piid");
		String currentuser = result.getString("currentuser");
		request.setAttribute("oti_piid", oti_piid);
		request.setAttribute("currentuser", currentuser);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiAttachment.jsp", result);
	}

	public ModelAndView importOTIAttachment(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// The request must be a MultipartHttpServletRequest and the fileAddress part a
		// CommonsMultipartFile, or these casts throw ClassCastException. The file is put into para
		// before the name check.
		CommonsMultipartFile file = (CommonsMultipartFile) ((MultipartHttpServletRequest) request).getFile("fileAddress");
		para.put("file", file);
		String filemsg = "";
		String filename = file.getOriginalFilename();
		int length = 0;
		// Computes a weighted name length: characters with code points 0 to 255 count 1 and all
		// others count 2, checked against 60 below. For example, 30 CJK characters weigh 60 and
		// pass, 31 weigh 62 and are rejected, and "报告.docx" weighs 2*2+5 = 9.
		for (int i = 0; i < filename.length(); i++) {
			int ascii = Character.codePointAt(filename, i);
			if (ascii >= 0 && ascii <= 255) {
				length++;
			} else {
				length += 2;
			}
		}
		// Rejected names skip the BPO call entirely, so nothing is stored, and flag false in the
		// parameters attribute reports the rejection.
		if (length > 60) {
			filemsg = "文件名称最长为三十个汉字或六十个英文";
			JSONObject json = new JSONObject();
			json.put("msg", "文件名称最长为三十个汉字或六十个英文，请修改后重新上传");
			json.put("flag", false);
			request.setAttribute("parameters", json.toString());
		} else {
			BPO ibpo = (BPO) newBPO(OTIBPO.class);
			DataObject dataobj = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "importOTIAttachment", para, getUser(request));
			String msg = dataobj.getString("msg");
			String fileno = dataobj.getString("fileno");
			filemsg = msg;
			JSONObject json = new JSONObject();
			json.put("msg", msg);
			json.put("flag", true);
			json.put("fileno", fileno);
			request.setAttribute("parameters", json.toString());
		}
		// filemsg holds either the short rejection text or the BPO's msg, and that is what
		// showMessageForFileUploadWithAfterAction receives. The JSON in the parameters attribute
		// carries msg, flag and, on success, fileno.
		return this.showMessageForFileUploadWithAfterAction(filemsg);
	}

	public ModelAndView downloadOTIAttachment(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// The response is reset before writing, which clears any headers and buffered output
		// already set. FileIOTool.writeByteToResponse then writes the file bytes under filename.
		BPO ibpo = newBPO(OTIBPO.class);
		DataObject result = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "downloadOTIAttachment", para, getUser(request));
		byte[] file = (byte[]) result.get("file");
		String filename = result.getString("filename");
		response.reset();
		FileIOTool.writeByteToResponse(file, filename, response);
		return null;
	}

	public ModelAndView deleteOTIAttachment(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO ibpo = newBPO(OTIBPO.class);
		// Writes the BPO's msg string as the body.
		String msg = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "deleteOTIAttachment", para, getUser(request)).getString("msg");
		ActionUtil.writeMessageToResponse(response, msg);
		return null;
	}

	/**
	 * Echoes oti_piid and tid from the request and adds attachmentds and count from
	 * OTIProcessUTO.getOTIAttachment; count is read with getInt, so it reaches the page as an
	 * Integer attribute.
	 */
	public ModelAndView refreshAttachmentView(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception {
		String oti_piid=para.getString("oti_piid");
		String tid=para.getString("tid");
		request.setAttribute("oti_piid", oti_piid);
		request.setAttribute("tid", tid);
		UTO iUto = newUTO(OTIProcessUTO.class);
		DataObject result = iUto.doMethod(GlobalNames.DEFAULT_BIZ, "getOTIAttachment", para, getUser(request));
		DataStore attachmentds = result.getDataStore("attachmentds");
		int count = result.getInt("count");
		request.setAttribute("attachmentds", attachmentds);
		request.setAttribute("count", count);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/attachmentView.jsp", result);
	}

	public ModelAndView fwdAddOTIAttachment(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// No business call is made; only oti_piid and tid reach addOTIAttachment.jsp.
		String oti_piid=para.getString("oti_piid");
		String tid=para.getString("tid");
		request.setAttribute("oti_piid", oti_piid);
		request.setAttribute("tid", tid);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/addOTIAttachment.jsp");
	}

	public ModelAndView setBelongtp(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception {
		// Runs OTIBPO.setBelongtp and writes no body.
		BPO ibpo=newBPO(OTIBPO.class);
		ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "setBelongtp", para, getUser(request));
		return null;
	}

	/**
	 * viewAllOTIAttachment and viewAllOTIAttachmentForReadonly share
	 * OTIProcessUTO.viewAllOTIAttachment. This one takes oti_piid and tid from the request, while
	 * the read-only one takes oti_piid from the result and sets no tid.
	 */
	public ModelAndView viewAllOTIAttachment(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		String oti_piid=para.getString("oti_piid");
		String tid=para.getString("tid");
		request.setAttribute("tid", tid);
		request.setAttribute("oti_piid", oti_piid);
		UTO iUto = newUTO(OTIProcessUTO.class);
		DataObject result = iUto.doMethod(GlobalNames.DEFAULT_BIZ, "viewAllOTIAttachment", para, getUser(request));
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiProcessAttachment.jsp", result);
	}

	public ModelAndView refreshOTIAttachment(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception {
		BPO iBpo = newBPO(OTIBPO.class);
		// Returns OTIBPO.refreshOTIAttachment's result through fillData, with no page.
		DataObject result = iBpo.doMethod(GlobalNames.DEFAULT_BIZ, "refreshOTIAttachment", para, getUser(request));
		return fillData(request, response, result);
	}

	public ModelAndView refreshAttachmentViewOne(HttpServletRequest request, HttpServletResponse response,DataObject para) throws Exception {
		BPO iBpo = newBPO(OTIBPO.class);
		DataObject result = iBpo.doMethod(GlobalNames.DEFAULT_BIZ, "getOTIAttachmentOne", para, getUser(request));
		DataStore attachmentds = result.getDataStore("attachmentds");
		// oti_tp_label is taken from the request, while oti_piid, tpid and attachmentds come from
		// getOTIAttachmentOne.
		String oti_tp_label=para.getString("oti_tp_label");
		String oti_piid=result.getString("oti_piid");
		String tpid=result.getString("tpid");
		request.setAttribute("attachmentds", attachmentds);
		request.setAttribute("oti_piid", oti_piid);
		request.setAttribute("tpid", tpid);
		request.setAttribute("oti_tp_label", oti_tp_label);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/attachmentViewOne.jsp", result);
	}

	public ModelAndView viewAllOTIAttachmentForReadonly(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		UTO iUto = newUTO(OTIProcessUTO.class);
		DataObject result = iUto.doMethod(GlobalNames.DEFAULT_BIZ, "viewAllOTIAttachment", para, getUser(request));
		String oti_piid=result.getString("oti_piid");
		request.setAttribute("oti_piid", oti_piid);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/otiAttachmentForReadonly.jsp", result);
	}

	public ModelAndView enterAttachmentView(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		// Passes fileno and filename to previewAttachment.jsp unchanged, without a business call.
		String fileno=para.getString("fileno");
		String filename=para.getString("filename");
		request.setAttribute("fileno", fileno);
		request.setAttribute("filename", filename);
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/previewAttachment.jsp");
	}

	/**
	 * Chooses the preview page by the extension getWjhz returns: office types go to
	 * officeAttachment.jsp, four image types to previewIcon.jsp, and txt is rendered inline.
	 * Matching is exact and case-sensitive, so any other value, for example "pdf" or "PNG", leaves
	 * view null; a null wjhz makes the first equals throw.
	 */
	public ModelAndView priviewOTIAttachment(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String fileno=para.getString("fileno");
		ModelAndView view = null;
		BPO iBpo=newBPO(OTIAttachmentBPO.class);
		String wjhz=iBpo.doMethod(GlobalNames.DEFAULT_BIZ, "getWjhz", para, getUser(request)).getString("wjhz");
		request.setAttribute("fileno", fileno);
		request.setAttribute("wjhz", wjhz);
		if (wjhz.equals("doc") || wjhz.equals("docx") || wjhz.equals("xls") 
				|| wjhz.equals("xlsx")	|| wjhz.equals("ppt")|| wjhz.equals("pptx")) {
			
			view=forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/officeAttachment.jsp");
		}else if (wjhz.equals("png") || wjhz.equals("bmp")|| wjhz.equals("jpg") 
				|| wjhz.equals("jpeg")) {
			view=forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/previewIcon.jsp");
		} else if (wjhz.equals("txt")) {
			DataObject vdo= iBpo.doMethod(GlobalNames.DEFAULT_BIZ, "priviewOTIAttachment", para, getUser(request));
			// Decodes the bytes with the platform default charset, HTML-escapes them, then turns
			// each CRLF pair into <br>; for example, a<b CRLF c becomes a&lt;b<br>c. A lone LF or
			// CR is left as it is.
			String nr= HtmlUtils.htmlEscape(new String((byte[])vdo.get("filebyte"))).replace("\r\n", "<br>");
			request.setAttribute("strhtml", "<html><body>" + nr + "<body/><html/>");
			view=forward(GlobalNames.DEFAULT_BIZ, "/jsp/workflow/OTI/previewTXT.jsp");
		}
		return view;
	}

	/**
	 * Sends the file as JSON with fileType and fileBase64 inside the fileData field via fillData.
	 * fileType is the wjhz request parameter, not looked up again, and a null byte array stops the
	 * request with a BusinessException.
	 */
	public ModelAndView priviewOTIAttachmentOffice(HttpServletRequest request, HttpServletResponse response,
			DataObject para) throws Exception {
		BPO iBpo=newBPO(OTIAttachmentBPO.class);
		byte[] content= (byte[])iBpo.doMethod(GlobalNames.DEFAULT_BIZ, "priviewOTIAttachment", para, getUser(request)).get("filebyte");
		if (content == null) {
			throw new BusinessException("空文件不支持预览。");
		}
		String base64 = SecUtil.base64Encode(content);
		JSONObject o = new JSONObject();
		o.put("fileType", para.getString("wjhz"));
		o.put("fileBase64", base64);
		DataObject vdo=new DataObject();
		vdo.put("fileData", o.toString());
		return fillData(request, response, vdo);
	}

	public ModelAndView viewAttachIcon(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		BPO iBpo=newBPO(OTIAttachmentBPO.class);
		byte[] iconbyte=(byte[])iBpo.doMethod(GlobalNames.DEFAULT_BIZ,"priviewOTIAttachment",para,getUser(request)).get("filebyte");
		// The raw bytes are written directly, with no content type or other header set in this
		// method.
		response.getOutputStream().write(iconbyte);
		return null;
	}

	/**
	 * Passes the web app's real filesystem path as basePath to priviewOTIAttachmentPDF and takes
	 * back savePath. It turns the backslashes in savePath into forward slashes and replies with an
	 * http URL built from the server name, the port, GlobalNames.WEB_APP, a slash and that path.
	 * For example, savePath temp\a.pdf is appended as temp/a.pdf. The scheme is always http.
	 */
	public ModelAndView viewAttachPDF(HttpServletRequest request, HttpServletResponse response, DataObject para)
			throws Exception {
		String basePath=request.getSession().getServletContext().getRealPath("");
		para.put("basePath",basePath);
		BPO iBpo=newBPO(OTIAttachmentBPO.class);
		String savePath=iBpo.doMethod(GlobalNames.DEFAULT_BIZ,"priviewOTIAttachmentPDF", para, getUser(request)).getString("savePath").replace("\\", "/");
		String fileSrc="http://"+request.getServerName() +":"+request.getServerPort()+GlobalNames.WEB_APP+"/"+savePath;
		ActionUtil.writeMessageToResponse(response, fileSrc);
		return null;
	}

}
