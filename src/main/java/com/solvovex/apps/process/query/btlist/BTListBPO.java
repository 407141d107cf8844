/*
 * Builds a SQL query over bpzone.btlist from the condition keys that BTList puts into its
 * DataObject, runs it through the inherited sql helper, and then adds process-engine data to each
 * row. queryBTList is the entry point the dispatch framework calls by name, and it wraps the
 * DataStore built by queryBTListDs under the key btlist. Conditions are appended in a fixed order,
 * and a shared term flag decides whether the next clause opens with WHERE or AND. When a business
 * object is given, Activiti history is queried so that only rows whose process instance carries
 * the matching variable are kept.
 */
package com.solvovex.apps.process.query.btlist;

import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.engine.ProcessEngineAPI;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.activiti.engine.HistoryService;
import org.activiti.engine.history.HistoricProcessInstance;

/**
 * BTListBPO 实现了对后台任务列表查询功能。<br>
 * 后台任务列表是根据对应的BKO标识、业务数据类型、业务数据实例、后台任务的状态、创建时间等条件进行查询的。
 * 
 */
public class BTListBPO extends BPO  {

	/**
	 * Obtained when each BPO instance is constructed, from a process engine created by
	 * ProcessEngineAPI; it is used only for the business-object filter below.
	 */
	private HistoryService historySer = ProcessEngineAPI.createProcessEngine().getHistoryService();
	/**
	 * 查询后台任务列表，结果以"btlist"为键放入返回的DataObject。
	 * @param para 存放着查询后台任务的一系列筛选条件
	 * @return DataObject
	 * @throws Exception
	 */
	public DataObject queryBTList(DataObject para) throws Exception {
		DataObject vdo = new DataObject();
		DataStore vds = queryBTListDs(para);
		vdo.put("btlist", vds);
		return vdo;
	}

	/**
	 * 根据查询条件查询出符合条件的后台任务列表。
	 * @param para 查询条件
	 * @return DataStore
	 * @throws Exception
	 */
    private DataStore queryBTListDs(DataObject para) throws Exception {
		StringBuffer str = new StringBuffer();
		// The CASE turns the stored status code into display text, so callers such as
		// BTListController receive text, not codes; codes 3 and 4 both yield the same text.
		str.append(" SELECT bl.piid,bl.eid,bl.btlabel,bl.createtime,bl.starttime executetime, ");
		str.append("        ( case  ");
		str.append("               when bl.btflag= '0' then '等待执行' ");
		str.append("               when bl.btflag= '1' then '执行中' ");
		str.append("               when bl.btflag= '2' then '执行成功' ");
		str.append("               when bl.btflag= '3' then '执行失败' ");
		str.append("               when bl.btflag= '4' then '执行失败' ");
		str.append("               when bl.btflag= '5' then '被取消执行' ");
		str.append("               when bl.btflag= '6' then '放弃执行' end ) as btflag ");
		str.append(" FROM bpzone.btlist bl ");
		// term becomes true once a WHERE has been written, so every later clause must start with
		// AND instead.
		boolean term = false;

		// 根据BKO标识（appid）筛选
		if (para.containsKey("_bt_appid")) {
			String _bt_appid = para.getString("_bt_appid");
			// 转义单引号，防止SQL注入
			if (_bt_appid != null)
				_bt_appid = _bt_appid.replace("'", "''");
			if (term)
				str.append(" AND bkoappid = '" + _bt_appid + "'");
			else {
				str.append(" WHERE bkoappid = '" + _bt_appid + "'");
				term = true;
			}
		}

		// 根据后台任务的“等待执行”状态筛选
		if (para.containsKey("_flag_includewatting")) {
			// Each status flag narrows the result only when it is false; a true flag or a missing
			// key adds no clause, so all statuses are returned by default. For example,
			// includeWAITING(false) followed by includeDOING(false) yields WHERE NOT btflag = '0'
			// AND NOT btflag = '1'.
			boolean _flag_includeWatting = para.getBoolean("_flag_includewatting");

			if (term) {
				if (!_flag_includeWatting)
					str.append(" AND NOT btflag = '0' ");
			} else {
				if (!_flag_includeWatting) {
					str.append(" WHERE NOT btflag = '0' ");
					term = true;
				}
			}
		}

		// 根据后台任务的“执行中”状态进行筛选
		if (para.containsKey("_flag_includedoing")) {
			boolean _flag_includeDOING = para.getBoolean("_flag_includedoing");

			if (term) {
				if (!_flag_includeDOING)
					str.append(" AND NOT btflag = '1' ");
			} else {
				if (!_flag_includeDOING) {
					str.append(" WHERE NOT btflag = '1' ");
					term = true;
				}
			}
		}

		// 根据后台任务的“执行成功”状态进行筛选
		if (para.containsKey("_flag_includealldone")) {
			boolean _flag_includeAlldone = para.getBoolean("_flag_includealldone");

			if (term) {
				if (!_flag_includeAlldone)
					str.append(" AND NOT btflag = '2' ");
			} else {
				if (!_flag_includeAlldone) {
					str.append(" WHERE NOT btflag = '2' ");
					term = true;
				}
			}
		}

		// 根据后台任务的“执行失败”状态（bko report nothing done）进行筛选
		if (para.containsKey("_flag_includefailed_by_bkoreport_nothingdone")) {
			boolean _flag_includeFAILED_BY_BKOREPORT_NOTHINGDONE = para
					.getBoolean("_flag_includefailed_by_bkoreport_nothingdone");

			if (term) {
				if (!_flag_includeFAILED_BY_BKOREPORT_NOTHINGDONE)
					str.append(" AND NOT btflag = '3' ");
			} else {
				if (!_flag_includeFAILED_BY_BKOREPORT_NOTHINGDONE) {
					str.append(" WHERE NOT btflag = '3' ");
					term = true;
				}
			}
		}

		// 根据后台任务的“执行失败”状态（bko exception）进行筛选
		if (para.containsKey("_flag_includefailed_by_bkoexception")) {
			boolean _flag_includeFAILED_BY_BKOEXCEPTION = para.getBoolean("_flag_includefailed_by_bkoexception");

			if (term) {
				if (!_flag_includeFAILED_BY_BKOEXCEPTION)
					str.append(" AND NOT btflag = '4' ");
			} else {
				if (!_flag_includeFAILED_BY_BKOEXCEPTION) {
					str.append(" WHERE NOT btflag = '4' ");
					term = true;
				}
			}
		}

		// 根据后台任务的“执行失败”状态（被其它后台任务cancel required）进行筛选
		if (para.containsKey("_flag_includefailed_by_cancel_required")) {
			boolean _flag_includeFAILED_BY_CANCEL_REQUIRED = para
					.getBoolean("_flag_includefailed_by_cancel_required");

			if (term) {
				if (!_flag_includeFAILED_BY_CANCEL_REQUIRED)
					str.append(" AND NOT btflag = '5' ");
			} else {
				if (!_flag_includeFAILED_BY_CANCEL_REQUIRED) {
					str.append(" WHERE  NOT btflag = '5' ");
					term = true;
				}
			}
		}

		
		// 根据后台任务的“放弃执行”状态进行筛选
		if (para.containsKey("_flag_includeaborted")) {
			boolean _flag_includeABORTED = para.getBoolean("_flag_includeaborted");

			if (term) {
				if (!_flag_includeABORTED)
					str.append(" AND NOT btflag = '6' ");
			} else {
				if (!_flag_includeABORTED) {
					str.append(" WHERE NOT btflag = '6' ");
					term = true;
				}
			}
		}

		// 根据后台任务的创建时间的最小值进行筛选
		if (para.containsKey("_bt_createtimemin")) {
			// The date is formatted to a second-precision string and compared strictly, so a task
			// created exactly at the bound is excluded.
			Date _bt_createtimeMin = para.getDate("_bt_createtimemin");

			if (term)
				str.append(" AND createtime > '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(_bt_createtimeMin) + "'");
			else {
				str.append(" WHERE createtime > '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(_bt_createtimeMin)+ "'");
				term = true;
			}
		}

		// 根据后台任务的创建时间的最大值进行筛选
		if (para.containsKey("_bt_createtimemax")) {
			// term is not set here because this is the last clause appended.
			Date _bt_createtimeMax = para.getDate("_bt_createtimemax");

			if (term)
				str.append(" AND createtime < '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(_bt_createtimeMax) + "'");
			else
				str.append(" WHERE createtime <  '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(_bt_createtimeMax) + "'");
		}

		this.sql.setSql(str.toString());
		DataStore pilist = sql.executeQuery();
		DataStore bllist = new DataStore();
		// With no matching rows, an empty DataStore is returned and Activiti is never queried.
		if (pilist == null || pilist.rowCount() == 0) {
			return bllist;
		}
		SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //时间格式
				
		//查询与业务数据有关的后台任务
		DataStore piQueryByAcitviti=new DataStore();
		if (para.containsKey("_bt_objectid")) {
			// The process variable name is _process_pso_ plus the lower-cased type id, so type
			// Order gives _process_pso_order; this expects _bt_potypeid to be present whenever
			// _bt_objectid is, as BTList.setPoid puts both.
			List<HistoricProcessInstance> pi_list =historySer.createHistoricProcessInstanceQuery().variableValueEquals("_process_pso_"+para.getString("_bt_potypeid").toLowerCase(), para.getString("_bt_objectid")).list();
			if(pi_list !=null && pi_list.size()>0){
				for(HistoricProcessInstance instance:pi_list){
					String piid=instance.getId();
					// Each matching row is copied into the new store and then removed from pilist,
					// so each SQL row is taken at most once.
					int piRow=pilist.find("piid == "+piid);
					if(piRow>=0){
						piQueryByAcitviti.addRow(pilist.getRow(piRow));
						pilist.remove(piRow);
					}
				}
			}
			// With the business-object filter, only the moved rows remain; if no instance matched,
			// the result is empty.
			pilist=piQueryByAcitviti;
		}
	
		for(int i = 0; i < pilist.size(); i++) {
			// 将查询到的后台任务的属性存放到空的DataObject里面
			DataObject temp = new DataObject();
			String piid = pilist.getString(i, "piid");//流程实例标识
			PIBean bean;
			// A row whose piid cannot be loaded as a PIBean is skipped after a console message,
			// rather than failing the whole query.
			try {
				bean = new PIBean(piid);
			} catch (Exception e) {
				System.out.println("Activiti中不存在piid为["+piid+"]的流程实例");
				continue;
			}
			
			//查询流程定义的名称
			String pdlabel=PDABean.createPDABean(bean.getPdaid()).getPdlabel();
			temp.put("pdlabel", pdlabel);
			temp.put("piid", piid);
			temp.put("eid", pilist.getString(i, "eid"));
			temp.put("btlabel", pilist.getString(i, "btlabel"));//后台任务标签
			temp.put("btflag", pilist.getString(i, "btflag"));//状态
			// Times are output as yyyy-MM-dd HH:mm:ss strings; a null executetime becomes an empty
			// string instead.
			temp.put("createtime",sFormat.format(pilist.getDate(i, "createtime")));//创建时间
			Date executetime=pilist.getDate(i, "executetime");
			if(executetime!=null){
				temp.put("executetime", sFormat.format(executetime));//执行时间
			}else{
				temp.put("executetime", "");//执行时间
			}

			bllist.addRow(temp);
		}
		return bllist;
	}

}
