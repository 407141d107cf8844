/*
 * Loads, validates and saves an editable process diagram and its per-task settings for one
 * business instance, keyed by piid. The diagram is BPMN XML stored as a UTF-8 blob in
 * bpzone.ws_oti_d. Task settings live in ws_oti_d_tp and task users in ws_oti_d_task_users.
 * getOTIInfo and getBPMNStrByPiid read these for editing, and checkOTIConfig validates an edited
 * diagram and task list. saveEditBPMN shifts negative coordinates back into view and replaces the
 * stored rows. Most methods use the inherited sql field one statement at a time; checkOTIConfig
 * uses its own Sql instance.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.workFlow.UTO;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class EditOTIBPMNUTO extends UTO{
	
	/**
	 * Returns "otido", which holds the diagram text under "bpmn_xml" plus one entry per configured
	 * task, keyed by that task's element id. Each entry carries the task fields and a DataStore of
	 * its users. Throws when no ws_oti_d row exists; a null blob yields an empty diagram string.
	 */
	public DataObject getOTIInfo(DataObject para) throws AppException {
		String piid = para.getString("piid","");
		DataObject result = new DataObject();
		DataObject otido = new DataObject();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.oti_bpmn from bpzone.ws_oti_d a where a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1,piid);
		DataStore vds = sql.executeQuery();
		if(vds == null || vds.rowCount() == 0){
			throw new AppException("未获取到业务实例("+piid+")信息。");
		}
		String bpmn_str = "";
		// Only row 0 of the query is read.
		byte[] bpmn_sbyte = vds.getBlobAsByteArray(0, "oti_bpmn");
		if (bpmn_sbyte!=null) {
			try {
				bpmn_str = new String(bpmn_sbyte,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		otido.put("bpmn_xml", bpmn_str);
		
		//获取目标任务人的配置信息
		sqlBF.setLength(0);
		sqlBF.append("select a.oti_tp_elementid elementid, ");
		sqlBF.append("       a.task_description, ");
		sqlBF.append("       a.cqsj, ");
		sqlBF.append("       a.gjts, ");
		sqlBF.append("       a.oti_tp_label elementname, ");
		sqlBF.append("       a.yyzb ");
		sqlBF.append("  from bpzone.ws_oti_d_tp a ");
		sqlBF.append(" where a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1,piid);
		DataStore tpds = sql.executeQuery();
		// With no task rows, otido still carries the diagram, so callers always get "otido" back.
		if(tpds == null || tpds.rowCount() == 0){
			//未查询到配置信息时，只返回流程图
			result.put("otido", otido);
		}else{
			for(int i =0 ;i< tpds.rowCount(); i++){
				DataObject tpdo = tpds.get(i);
				DataObject tmpdo = new DataObject();
				String elementid = tpdo.getString("elementid");
				String task_description = tpdo.getString("task_description");
				String cqsj = tpdo.getString("cqsj");
				int gjts = tpdo.getInt("gjts");
				String elementname = tpdo.getString("elementname");
				String yyzb = tpdo.getString("yyzb");//"0"表示false，其余表示true
				boolean yyzbboolean = true;
				// The column holds strings and is turned into a boolean here, so saveEditBPMN can
				// read it back with getBoolean and store "1" or "0" again.
				if(yyzb.equals("0")){
					yyzbboolean = false;
				}
				
				tmpdo.put("elementid", elementid);
				tmpdo.put("elementname", elementname);
				tmpdo.put("task_description", task_description);
				tmpdo.put("cqsj", cqsj);
				tmpdo.put("gjts", gjts);
				tmpdo.put("yyzb", yyzbboolean);
				
				sqlBF.setLength(0);
				// Joins the task's user ids to the Activiti user table to build a display name
				// from last_ followed by first_. Because this is an inner join, a user id with no
				// matching account is left out of the list.
				sqlBF.append("select a.userid,b.last_||b.first_ username ");
				sqlBF.append("  from bpzone.ws_oti_d_task_users a, "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b ");
				sqlBF.append(" where a.userid = b.id_ ");
				sqlBF.append("   and a.piid = ? ");
				sqlBF.append("   and a.oti_tp_elementid = ? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1,piid);
				sql.setString(2,elementid);
				DataStore userds = sql.executeQuery();
				tmpdo.put("userinfor", userds);
				
				otido.put(elementid, tmpdo);
				
			}
			result.put("otido", otido);
		}		
		return result;
	}

	
	/**
	 * Returns the stored diagram under "bpmn_str", or, when the blob is null or empty, a minimal
	 * diagram holding only a start event. Throws a BusinessException for an empty piid or an
	 * unknown piid.
	 */
	public DataObject getBPMNStrByPiid(DataObject para) throws AppException, BusinessException {
		String piid = para.getString("piid","");
		if (piid==null||"".equals(piid)) {
			throw new BusinessException("获取流程图信息时出错：业务流水号为空。");
		}
		
		sql.setSql(" select a.oti_pdlabel,a.oti_bpmn,a.oti_pdid from bpzone.ws_oti_d a where a.piid = ?");
		sql.setString(1,piid);
		DataStore bpmnvds = sql.executeQuery();
		if (bpmnvds.rowCount()==0) {
			throw new BusinessException("获取流程图信息时出错：未获取到业务流水号【"+piid+"】的信息。");
		}
		
		String oti_pdlabel = bpmnvds.getString(0, "oti_pdlabel");
		String oti_pdid = bpmnvds.getString(0, "oti_pdid");
		String bpmn_str = "";
		byte[] bpmn_sbyte = bpmnvds.getBlobAsByteArray(0, "oti_bpmn");
		if (bpmn_sbyte!=null) {
			try {
				bpmn_str = new String(bpmn_sbyte,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// Returns early when a diagram is stored, so the branch below runs only for an empty
		// diagram and its condition always holds there.
		if (bpmn_str!=null&&!"".equals(bpmn_str)) {
			DataObject result = new DataObject();
			result.put("bpmn_str", bpmn_str);
			return result;
		}
		
		//流程图为空时，生成只含开始节点的默认流程图
		if (bpmn_str==null||bpmn_str.equals("")) {
			StringBuffer bpmn = new StringBuffer();
			bpmn.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			bpmn.append("<definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\"");
			bpmn.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
			bpmn.append(" xmlns:activiti=\"http://activiti.org/bpmn\" ");
			bpmn.append(" xmlns:bpmndi=\"http://www.omg.org/spec/BPMN/20100524/DI\" ");
			bpmn.append(" xmlns:omgdc=\"http://www.omg.org/spec/DD/20100524/DC\" ");
			bpmn.append(" xmlns:omgdi=\"http://www.omg.org/spec/DD/20100524/DI\"  ");
			bpmn.append(" typeLanguage=\"http://www.w3.org/2001/XMLSchema\"  ");
			bpmn.append(" expressionLanguage=\"http://www.w3.org/1999/XPath\" ");
			bpmn.append(" targetNamespace=\"http://www.activiti.org/test\">\n ");
			// The process id and the plane's bpmnElement both use oti_pdid, which ties the drawing
			// plane to this process. Only the label passes through escapeXml; oti_pdid is inserted
			// as it stands.
			bpmn.append("\t<process id=\""+oti_pdid+"\" name=\""+escapeXml(oti_pdlabel)+"\" isExecutable=\"true\">\n");
			bpmn.append("\t\t<startEvent id=\"startevent\" />\n");
			bpmn.append("\t</process>\n");
			bpmn.append("\t<bpmndi:BPMNDiagram id=\"BPMNDiagram_"+oti_pdid+"\">\n");
			bpmn.append("\t\t<bpmndi:BPMNPlane bpmnElement=\""+oti_pdid+"\" id=\"BPMNPlane_"+oti_pdid+"\">\n");
			// The shape's bpmnElement "startevent" must match the startEvent id written above, or
			// the start node has no drawn shape.
			bpmn.append("\t\t\t<bpmndi:BPMNShape id=\"startevent1\" bpmnElement=\"startevent\">\n");
			bpmn.append("\t\t\t\t<omgdc:Bounds x=\"20\" y=\"100\" width=\"35\" height=\"35\"/>\n"); //位置：开始节点 距离左边20 上边距100
			bpmn.append("\t\t\t</bpmndi:BPMNShape>\n"); 
			bpmn.append("\t\t</bpmndi:BPMNPlane>\n");	
			bpmn.append("\t</bpmndi:BPMNDiagram>\n");
			bpmn.append("</definitions>");
			bpmn_str = bpmn.toString();
		}
		DataObject result = new DataObject();
		result.put("bpmn_str", bpmn_str);
		return result;
	}


	/**
	 * Saves the edited diagram and replaces every task and task-user row for the piid. Any
	 * failure, including a missing piid or diagram, is caught: the current transaction is rolled
	 * back and the result holds a failure text under "msg" instead of an exception.
	 */
	public DataObject saveEditBPMN(DataObject para) throws AppException {
		DataObject result = new DataObject();
		StringBuffer sqlBF = new StringBuffer();
		String msg = "";
		try {
			//获取前台传输的业务流水号（piid）
			String piid = para.getString("piid","");
			if (piid==null||"".equals(piid)) {
				throw new BusinessException("保存流程图时出错：入参业务流水号为空。");
			}
			
			//获取编辑完成的流程图
			String bpmn_xml = para.getString("bpmn_xml","");
			if (bpmn_xml==null||"".equals(bpmn_xml)) {
				throw new BusinessException("保存流程图时出错：流程图为空。");
			}
			
			//检查是否存在超出坐标
			String bpmnTemp = checkAndFixPosition(bpmn_xml);
			if (bpmnTemp != null) {
				bpmn_xml = bpmnTemp;
			}
			
			//更新到数据库。
			sqlBF.setLength(0);
			sqlBF.append(" update bpzone.ws_oti_d ");
			sqlBF.append(" set oti_bpmn = ? ");
			sqlBF.append(" where piid=? ");
			sql.setSql(sqlBF.toString());
			
			// Encoded as UTF-8 to match the decoding done by getOTIInfo and getBPMNStrByPiid.
			sql.setBlob(1, bpmn_xml.getBytes("UTF-8"));
			sql.setString(2, piid);
			sql.executeUpdate();
			
			// 保存目标任务人配置信息
			DataStore tpds = para.getDataStore("tpds");
			//先删除目标任务人配置信息表内piid原有的信息。
			sql.setSql("delete from bpzone.ws_oti_d_tp where piid = ? ");
			// Deleting both tables before inserting makes the save a full replacement. Tasks
			// missing from tpds disappear, and saving the same task twice does not duplicate rows.
			sql.setString(1, piid);
			sql.executeUpdate();
			//删除任务人中间表配置信息
			sql.setSql("delete from bpzone.ws_oti_d_task_users where piid = ?");
			sql.setString(1, piid);
			sql.executeUpdate();
			for(int i = 0; i< tpds.size(); i++){
				// Each tpds row holds a DataObject under "tp" with the keys that getOTIInfo
				// produces: elementid, elementname, task_description, cqsj, gjts, yyzb and
				// userinfor.
				DataObject tp = (DataObject) tpds.getObject(i, "tp");
				String oti_tp_elementid = tp.getString("elementid");
				String task_description = tp.getString("task_description","");
				
				String oti_tp_label = tp.getString("elementname","");
				String cqsj = null;
				// When the key is absent, cqsj stays null and is bound as null.
				if(tp.containsKey("cqsj")){
					cqsj = tp.getString("cqsj");
				}
				int gjts = tp.getInt("gjts",0);
				boolean yyzbboolean = tp.getBoolean("yyzb");
				String yyzb = "0";
				if(yyzbboolean){
					yyzb = "1";
				}
				sqlBF.setLength(0);
				sqlBF.append("insert into bpzone.ws_oti_d_tp(piid, oti_tp_elementid, task_description, cqsj, gjts, oti_tp_label, isused, yyzb)  ");
				sqlBF.append("values(?,?,?,?,?,?,?,?) ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, piid);
				sql.setString(2, oti_tp_elementid);
				sql.setString(3, task_description);
				sql.setString(4, cqsj);
				sql.setInt(5, gjts);
				sql.setString(6, oti_tp_label);
				// isused is always written as "1".
				sql.setString(7, "1");
				sql.setString(8, yyzb);
				sql.executeUpdate();
				//循环获取用户
				DataStore userds = tp.getDataStore("userinfor");
				if(userds != null && userds.rowCount() > 0){
					sqlBF.setLength(0);
					sqlBF.append("insert into bpzone.ws_oti_d_task_users(piid, oti_tp_elementid, userid) ");
					sqlBF.append("values(?,?,?) ");
					sql.setSql(sqlBF.toString());
					// One prepared insert is built per task, with one batch entry per user row;
					// only the userid column of each row is used.
					for(int j = 0; j<userds.size(); j++){
						sql.setString(1, piid);
						sql.setString(2, oti_tp_elementid);
						sql.setString(3, userds.getString(j, "userid"));
						sql.addBatch();
					}
					sql.executeBatch();
				}
				
			}
			
			msg ="流程图保存成功。";
		} catch (Exception e) {
			// Rolls back the transaction held by TransactionManager, so the earlier statements in
			// that transaction are undone before the message is returned.
			Transaction tm = TransactionManager.getTransaction();
			tm.rollback();
			msg ="流程图保存失败："+e.getMessage();
			e.printStackTrace();
		}
		result.put("msg", msg);
		return result;
	}
	
	/**
	 * Validates an edited diagram and task list before saving. Checks run in this order:
	 * checkBPMNLegal on the XML, then per-task name, duplicate-name, user and date rules, then
	 * whether the running instance can continue on the new diagram. The first problem found is
	 * returned under "msg", usually with "elementid". On success "msg" is the string "true",
	 * possibly with a rewritten "bpmn_xml" and "tpeditds".
	 */
	public DataObject checkOTIConfig(DataObject para) throws AppException, BusinessException, UnsupportedEncodingException {
		DataObject result = new DataObject();
		String piid = para.getString("piid","");
		if (piid==null||"".equals(piid)) {
			throw new BusinessException("保存流程图时出错：入参业务流水号为空。");
		}
		
		//获取编辑完成的流程图
		String bpmn_xml = para.getString("bpmn_xml","");
		if (bpmn_xml==null||"".equals(bpmn_xml)) {
			throw new BusinessException("保存流程图时出错：流程图为空。");
		}
		//验证流程图的合法性
		DataObject checkResultDO = OTIBPMNUtil.checkBPMNLegal(bpmn_xml);
		// Any "msg" from the structural check is returned as the whole result, so the task checks
		// are skipped.
		if(checkResultDO.containsKey("msg")){
			result =  checkResultDO;
			return result;
		}
		//目标任务人信息
		DataStore tpds = para.getDataStore("tpds");
		StringBuffer sqlBF = new StringBuffer();
		Sql sql = new Sql();

		//获取该流水的流程定义id
		sqlBF.setLength(0);
		sqlBF.append("select a.pdid from bpzone.pi_view_with_define_info a where a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore pdidds = sql.executeQuery();
		// The process definition id from row 0 decides below whether the date rules apply.
		String pdid = pdidds.getString(0, "pdid");
		
		for(int i = 0; i< tpds.size(); i++){
			DataObject tp = (DataObject) tpds.getObject(i, "tp");
			String oti_tp_elementid = tp.getString("elementid");
			String oti_tp_label = tp.getString("elementname","");
			Date cqsj = tp.getDate("cqsj");
			int gjts = tp.getInt("gjts",0);
			if(oti_tp_label == null || oti_tp_label.equals("")){
				result.put("elementid", oti_tp_elementid);
				result.put("msg", "任务没有配置名称。");
				return result;
			}
			//验证任务名称是否相同
			for(int j = 0; j< tpds.size(); j++){
				DataObject tpcheck = (DataObject) tpds.getObject(j, "tp");
				String oti_tp_label_check = tpcheck.getString("elementname","");
				String oti_tp_elementid_check = tpcheck.getString("elementid");
				if(oti_tp_label_check.equals(oti_tp_label) && (!oti_tp_elementid_check.equals(oti_tp_elementid))){
					result.put("elementid", oti_tp_elementid);
					result.put("msg", "【"+oti_tp_label+"】任务名称重复，请修改。");
					return result;
				}
			}
			
			// The empty default makes a missing userinfor key report as "no responsible person"
			// like an empty list.
			DataStore userds = tp.getDataStore("userinfor",new DataStore());
			if(userds == null || userds.rowCount() == 0){
				result.put("elementid", oti_tp_elementid);
				result.put("msg", "【"+oti_tp_label+"】没有配置责任人。");
				return result;
			}
			
			// Deadline and warning-date rules apply only to the "assign_oti" definition.
			if(pdid.equals("assign_oti")){
				//判断超期时间是否小于当前日期
				if(cqsj != null){
					// Dates are compared as yyyyMMdd integers, so the time of day is ignored and
					// integer order matches calendar order. A deadline on today's date equals
					// sysdate and passes.
					int cqsjint = Integer.parseInt(DateUtil.dateToString(cqsj, "yyyyMMdd"));
					int sysdate = Integer.parseInt(DateUtil.dateToString(DateUtil.getCurrentDate(), "yyyyMMdd"));
					if(cqsjint < sysdate){
						result.put("elementid", oti_tp_elementid);
						result.put("msg", "【"+oti_tp_label+"】超期日期早于当前日期。");
						return result;
					}
					//判断告警日期是否小于当天
					if(gjts != 0){
						Calendar gjcal = Calendar.getInstance();
						gjcal.setTime(cqsj);
						// The warning date is the deadline minus gjts days. With a deadline 10
						// days ahead, gjts 3 puts the warning 7 days ahead and passes, while gjts
						// 12 puts it 2 days back and fails.
						gjcal.add(Calendar.DAY_OF_MONTH, -gjts);
						int gjsjint = Integer.parseInt(DateUtil.dateToString(gjcal.getTime(), "yyyyMMdd"));
						if(gjsjint < sysdate){
							result.put("elementid", oti_tp_elementid);
							result.put("msg", "【"+oti_tp_label+"】告警日期早于当前日期。");
							return result;
						}
					}
				}
			}
		}
		
		//获取并联网关信息
		DataStore parallelGatewaytDs = checkResultDO.getDataStore("parallelGatewaytDs");
		DataStore tpeditds = new DataStore();
		
		sqlBF.setLength(0);
		sqlBF.append("select oti_piid from bpzone.ws_oti_d t where t.piid=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore wsotivds = sql.executeQuery();
		if(wsotivds.rowCount() == 0){
			throw new AppException("该事项在工单表bpzone.ws_oti_d中的信息不存在。");
		}
		String oti_piid = wsotivds.getString(0, "oti_piid");
		// The run check happens only when the ws_oti_d row has a non-empty oti_piid. Otherwise the
		// result is just "true".
		if(oti_piid != null && !oti_piid.equals("")){
			DataObject bpmncheck = OTIBPMNUtil.isPICanRunInBPMN(piid,bpmn_xml,parallelGatewaytDs, tpds);
			if(bpmncheck.containsKey("msg")){
				result =  bpmncheck;
				return result;
			}else if(bpmncheck.containsKey("bpmn_xml")){
				result.put("bpmn_xml", bpmncheck.getString("bpmn_xml"));
				result.put("tpeditds", bpmncheck.getDataStore("tpeditds"));
			}
		}
		result.put("msg", "true");
		return result;
	}
	
	
	/**
	 * Replaces "&" first, so the entities produced by the later replacements are not escaped
	 * again; "a<b" becomes "a&lt;b", not "a&amp;lt;b". A null input is returned as null.
	 */
	private static String escapeXml(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * 功能：修改流程图过程中，判断是否有超出坐标轴的元素。
	 * 有则修复并返回修复后的流程图，否则返回null。
	 */
	private String checkAndFixPosition(String bpmnStr) {
		Document document;
		try {
			SAXReader reader = new SAXReader();
			// With DOCTYPE declarations disallowed, input that contains one fails to parse, is
			// caught, and returns null.
			reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = reader.read(new StringReader(bpmnStr));// 导入xml文件
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Element root = document.getRootElement();
		Element bpmnDiagramEle = root.element("BPMNDiagram");//判断DI图是否存在
		Element bpmnPlaneEle = bpmnDiagramEle.element("BPMNPlane");//判断DI图主方案是否存在
		List<Element> bPMNShapeEles = bpmnPlaneEle.elements("BPMNShape");//获取图形元素
		List<Element> BPMNEdgeEles = bpmnPlaneEle.elements("BPMNEdge");//获取线路元素
		List<Element> CoordinateElements = new ArrayList<Element>();

		// 获取坐标集合
		for (int k = 0; k < bPMNShapeEles.size(); k++) {
			Element bPMNShapeEle = bPMNShapeEles.get(k);
			List<Element> BoundsEles = bPMNShapeEle.elements("Bounds");
			CoordinateElements.addAll(BoundsEles);
			// 获取Label中的坐标集合
			List<Element> BPMNLabelEles = bPMNShapeEle.elements("BPMNLabel");

			if (BPMNLabelEles.size() > 0) {
				// Only the first label of a shape or edge is included.
				Element BPMNLabelEle = BPMNLabelEles.get(0);
				List<Element> sBoundsEles = BPMNLabelEle.elements("Bounds");
				CoordinateElements.addAll(sBoundsEles);
			}
		}
		// 获取线路坐标集合
		for (int k = 0; k < BPMNEdgeEles.size(); k++) {
			Element BPMNEdgeEle = BPMNEdgeEles.get(k);
			List<Element> waypointEles = BPMNEdgeEle.elements("waypoint");
			CoordinateElements.addAll(waypointEles);

			// 获取Label中的坐标集合
			List<Element> BPMNLabelEles = BPMNEdgeEle.elements("BPMNLabel");

			if (BPMNLabelEles.size() > 0) {
				Element BPMNLabelEle = BPMNLabelEles.get(0);
				List<Element> sBoundsEles = BPMNLabelEle.elements("Bounds");
				CoordinateElements.addAll(sBoundsEles);
			}
		}
		
		// Both minimums start at 0, so only negative coordinates change them; a diagram with no
		// negative values leaves both at 0 and returns null.
		double minY = 0;
		double minX = 0;
		for (int k = 0; k < CoordinateElements.size(); k++) {
			Element CoordinateElement =  CoordinateElements.get(k);
			if(Double.valueOf(CoordinateElement.attributeValue("y"))<minY){
				minY = Double.valueOf(CoordinateElement.attributeValue("y"));
			}
			if(Double.valueOf(CoordinateElement.attributeValue("x"))<minX){
				minX = Double.valueOf(CoordinateElement.attributeValue("x"));
			}
		}
		if (minY < 0 || minX < 0) {
			// 补齐
			// 将超出的坐标轴上最小的坐标平移到50
			if (minX < 0) {
				// Moves the smallest x to 50 and keeps every relative position. For minX of -30,
				// rangeX is 80, so -30 becomes 50 and 100 becomes 180. The y axis is shifted the
				// same way on its own.
				double rangeX = 50 - minX;
				for (int k = 0; k < CoordinateElements.size(); k++) {
					Element CoordinateElement =  CoordinateElements.get(k);
					Attribute nameAttributeX = CoordinateElement.attribute("x");
					nameAttributeX.setText(String.valueOf(Double.valueOf(CoordinateElement.attributeValue("x")) + rangeX));
				}
			}
			if (minY < 0) {
				double rangeY = 50 - minY;
				for (int k = 0; k < CoordinateElements.size(); k++) {
					Element CoordinateElement =  CoordinateElements.get(k);
					Attribute nameAttributeY = CoordinateElement.attribute("y");
					nameAttributeY.setText(String.valueOf(Double.valueOf(CoordinateElement.attributeValue("y")) + rangeY));
				}
			}
			// Returns the whole reserialized document, not only the changed elements.
			return document.asXML();
		} 
		return null;
	}
	
	/**
	 * 功能：获取业务流水对应的流程定义信息。
	 */
	public DataObject getProcessInfo(DataObject para) throws AppException{
		String piid = para.getString("piid");
		if(piid == null || piid.equals("")){
			throw new AppException("业务流水号为空。");
		}
		StringBuffer sqlBF = new StringBuffer();
		
		sqlBF.setLength(0);
		sqlBF.append("select a.oti_pdlabel, ");
		sqlBF.append("       a.oti_pdcomments, ");
		sqlBF.append("       b.last_||b.first_ oti_pd_createuser, ");
		sqlBF.append("       a.oti_pd_create_sj ");
		sqlBF.append("  from bpzone.ws_oti_d a, "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_user b ");
		sqlBF.append(" where a.oti_pd_createuser = b.id_ ");
		sqlBF.append("   and a.piid = ? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1,piid);
		DataStore vds = sql.executeQuery();

		DataObject result = new DataObject();
		result.put("pdinfo", vds);
		
		return result;

	}
	
	/**
	 * Returns the label and comments row for the piid under "zdyxxinfo". Unlike the other readers,
	 * it does not check piid, so an unknown piid yields an empty DataStore.
	 */
	public DataObject fwStartEvent(DataObject para)throws AppException, BusinessException{
		String piid=para.getString("piid");
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append(" select a.oti_pdlabel,a.oti_pdcomments ");
		sqlBF.append("    from bpzone.ws_oti_d a ");
		sqlBF.append("     where a.piid = ?  ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, piid);
		DataStore vds = sql.executeQuery();
		DataObject vdo = new DataObject();
		vdo.put("zdyxxinfo", vds);
		return vdo;
	}
}
