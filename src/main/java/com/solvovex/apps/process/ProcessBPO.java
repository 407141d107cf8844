package com.solvovex.apps.process;

import com.solvovex.apps.process.bean.BOQueryDefine;
import com.solvovex.apps.process.bean.DynamicCandidateSet;
import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PDBean;
import com.solvovex.apps.process.bean.PIBean;
import com.solvovex.apps.process.bean.TDBean;
import com.solvovex.apps.process.bean.TIBean;
import com.solvovex.apps.process.component.dplog.RecordDPLog;
import com.solvovex.apps.process.component.request.NewProcess;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.apps.process.util.ProcessUtil;
import com.solvovex.framework.cfs.CfsHandler;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.po.POHandler;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.WSO;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessBPO extends BPO 
{

	/**
	 * Engine facade obtained once per ProcessBPO instance and used by most methods;
	 * doNewProcessByPdaid fetches its own local copy instead.
	 */
	WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
	/**
	 * Helper used by setVarAboutPI to turn a DataObject into the Map the engine adapter accepts.
	 */
	ProcessTool proutil = new ProcessTool();
	
	/*******************************************************************************************
	 * 基础方法
	 * 创建流程
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public DataObject createPI(DataObject para) throws Exception
	{
		//获取入参
		String pdaid = para.getString("pdaid");
		
		//构造开启流程的参数
		DataObject variables = this.genCreatePIPara(para);
		
		//创建流程
		String piid = wfAPI.createPI(pdaid, variables);
		
		// The engine's instance id is the only value returned; createPIForMe and other callers
		// read it back under the key piid.
		DataObject result = new DataObject();
		result.put("piid", piid);
		
		return result;
	}
	
	
	/**
	 * 创建流程，并将当前用户设为动态候选人，保证首个节点任务显示
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public DataObject createPIForMe(DataObject para) throws Exception
	{
		// The instance must exist before the candidate can be added, because
		// setCurrentUserAsCandidateUser addresses it by piid; the DataObject from createPI is then
		// returned as is.
		DataObject createPiDo=this.createPI(para);
		String piid=createPiDo.getString("piid");
		
		//将当前用户设为新建流程的候选人
		this.setCurrentUserAsCandidateUser(piid);
		return createPiDo;
	}
	
	/**
	 * 创建流程的内部方法：根据业务机构和标准pdid找到活动版本后创建流程。
	 */
	public DataObject createPIImpl(DataObject para) throws Exception
	{
		// 业务id
		String biz = para.getString("biz");
		// 业务机构id
		String bljgid = para.getString("bljgid");
		// 标准pdid
		String pdid = para.getString("pdid");
		// 流程变量
		DataObject inpara = para.getDataObject("inpara");

		// 获取客户化pdid
		String customPdid = this.getCustomPdid(bljgid, pdid);
		// 根据客户化pdid获取pdbean
		PDBean pdBean = PDBean.createPDBean(customPdid);
		// 获取当前活动的pdaid
		String pdaid = pdBean.getActivePdaid();
		// 组织要开启的流程的参数
		inpara.put("pdaid", pdaid);
		// createPI reads pdaid from this object, and the whole object, biz and bljgid included, is
		// passed on to genCreatePIPara as the source of process variables.
		inpara.put("biz", biz);
		inpara.put("bljgid", bljgid);

		// 创建流程
		return this.createPI(inpara);
	}	
	
	/**
	 * 根据pda信息中requiredValue和initValue、poid等，基于流程变量，
	 * 产生创建流程实例需要的流程变量参数
	 * para	：包含业务变量信息
	 * return	:产生的流程变量
	 */
	public DataObject genCreatePIPara(DataObject para) throws Exception 
	{
		//获取入参
		String pdaid = para.getString("pdaid");
		
		//构造pdabean
		PDABean pdaBean = PDABean.createPDABean(pdaid);
		
		//构造流程变量参数
		NewProcess newProcess = new NewProcess();
		// NewProcess builds the variables from the PDABean of the given pdaid, so para must carry
		// pdaid as well as the business values the definition's required and initial values refer
		// to.
		return newProcess.genCreatePIPara(pdaBean, para);
	}
	
	
	/**
	 * 根据pdaid，用para中的所包含的流程变量，获取pda中定义的poid。
	 */
	public String getPoid(String pdaid, DataObject para)  throws AppException
	{
		//构造PDABean
		PDABean pdaBean = PDABean.createPDABean(pdaid);
		
		//构造poid
		String poid = pdaBean.getPoid();
		// A definition with no poid configured yields an empty string, so callers get "" rather
		// than null.
		if(poid == null || "".equals(poid))
		{
			poid = "";
		}
		else
		{
			// Replaces ${name} placeholders in the configured poid with values from para; any
			// failure during replacement is reported as a single AppException naming the expected
			// ${XXX} form, and the underlying exception is not attached.
			try
			{
				ProcessTool protool = new ProcessTool();
				poid = protool.replaceVarnameInConfig(poid, para);
			}
			catch(Exception e)
			{
				throw new AppException("poid格式有错误，值应该为${XXX}。");
			}	
		}
		
		return poid;
	}
	

	//取消任务的签收
	public DataObject unclaimTask(DataObject para) throws AppException 
	{
		
		String tid = para.getString("tid");
		
		// Releases the claim on the task; the method returns null, so callers only learn of
		// problems through exceptions.
		wfAPI.unclaimTask(tid);
		
		return null;
	}
	
	/**
	 * 保存任务审批结果到bpzone.approvelog
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject doSaveApproveLog(DataObject  para) throws AppException
	{
		// Works as an update-or-insert keyed on tiid: one approval row per task, refreshed on
		// every later save.
		String tid=para.getString("tid");
		String piid=para.getString("piid");
		String tpid=para.getString("tpid");
		String spjg=para.getString("spjg");
		String spyj=para.getString("spyj");
		// The approver recorded is the logged-in user's username, never a value from the input.
		String spr=this.getUser().getUsername();
	    //如果任务的审批人信息已在 bpzone.approvelog 表中存在，就修改它的审批结果
		sql.setSql("select t.tiid  from bpzone.approvelog t where t.tiid=? ");
		sql.setString(1, tid);
		DataStore vds=sql.executeQuery();
		// For an existing row only result, opinion, approver and time change; piid, tpid and
		// isvalid keep their first values.
		if(vds!=null&&vds.rowCount()>0)
		{
			//执行update操作
			sql.setSql("update bpzone.approvelog   set spjg=?, spyj=?, spr=?, spsj=? where tiid=? ");
			sql.setString(1, spjg);
			sql.setString(2, spyj);
			sql.setString(3, spr);
			sql.setDateTime(4, DateUtil.getDBTime());
			sql.setString(5, tid);
			sql.executeUpdate();
			return null;
		}

		//插入审批记录
		sql.setSql("insert into bpzone.approvelog  (tiid, piid, tpid, spjg, spyj, spr, isvalid, spsj)  values (?,?,?,?,?,?,?,?) ");
		sql.setString(1, tid);
		sql.setString(2, piid);
		sql.setString(3, tpid);
		sql.setString(4, spjg);
		sql.setString(5, spyj);
		sql.setString(6, spr);
		sql.setString(7, "0");
		sql.setDateTime(8, DateUtil.getDBTime());
		sql.executeUpdate();
	
		return null;
	}
	
	/*******************************************************************
	 * 通过流程的WSO获取流程变量，获取失败时返回空的变量列表
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public DataObject getProcessVar(DataObject para) throws Exception
	{
        DataObject result = new DataObject();
		
		// The WSO class name comes from the instance's definition version: piid leads to pdaid
		// through PIBean, and pdaid leads to the class name through PDABean.
		String pdaid = this.getPdaidByPiid(para);
		PDABean pdaBean = PDABean.createPDABean(pdaid);
		String wsoName = pdaBean.getWso_fullname();
		
		// Any failure while loading or calling the WSO, from a missing class to an exception
		// inside getProcessVarFromWS, is swallowed and replaced by an empty variable list.
		try
		{
			new CurrentUser().setUserid("admin");
			Class wsoClass = Class.forName(wsoName);
			WSO mwso = this.newWSO(wsoClass);
			result = mwso.doMethod(GlobalNames.DEFAULT_BIZ, "getProcessVarFromWS", para, this.getUser());
		}
		catch(Exception e)
		{
			result.put("varlist", new DataStore());
		}
		
		DataStore vds = null;
		// If the WSO returned null or no varlist, a fresh result is used, so the processVar key is
		// still set.
		if(result != null && result.containsKey("varlist"))
		{
			vds = result.getDataStore("varlist");
		}
		else
		{
			result =new DataObject();
			vds = new DataStore();
		}
		
		// For example a row varname=amount, varvalue=100 becomes the JSON text
		// [{"name":"amount","value":"100"}]; an empty list gives "[]".
		String processVar = (this.convertDsToJSON_processVar(vds)).toString();
		result.put("processVar", processVar);
		
		return result;
	}
	
	/**
	 * 检测piid对应的流程实例是否存在
	 */
	public DataObject checkPIExsit(DataObject para) throws AppException 
	{
		String piid = para.getString("piid");
		
		PIBean pi =new PIBean(piid);
		
		// The result key is spelled "isexsit", and callers must read it under that spelling.
		String isExist = pi.getIsExist();
		

		DataObject result = new DataObject();
		result.put("isexsit", isExist);
		
		return result;
	}

	/**
	 * 判断当前用户是否有开启指定流程的权限，即判断要开启的流程的第一个任务节点是否配置了候选角色，并且是否包含当前用户
	 * userid : 用于判断的用户id，如果为空，就用当前用户id
	 * true:有权限，false：没有权限
	 */
	public DataObject checkDoProcessAuth(DataObject para) throws AppException
	{
		//获取入参
		String bljgid = para.getString("bljgid");
		String pdid = para.getString("pdid");
		// An explicit useridForNewProcess lets a caller check another user; when it is blank the
		// logged-in user is checked.
		String userid = para.getString("useridForNewProcess");
		if(userid == null || "".equals(userid))
		{
			userid = this.getUser().getUserid();
		}
		
		//根据pdid获取pdaid
		String pdaid = this.getPdaidByPdid(bljgid, pdid);
		
		//获取当前活动pdabean
		PDABean pdaBean = PDABean.createPDABean(pdaid);
		String dptdid = pdaBean.getFirstdptdid();
		
		//获取开启流程的角色
		ProcessTool protool = new ProcessTool();
		// Roles configured on the first task node for this organisation and standard pdid.
		List<String> rolelist = protool.getRoleList(bljgid, pdid, dptdid);
		
		DataObject result = new DataObject();
		//如果当前没有对任务配置角色等，表示当前可以自由发起
		if(rolelist == null || rolelist.size() == 0)
		{
			result.put("checkResult", true);
			
			return result;
		}
		
		// One matching role is enough: with roles [A, B] and a user only in B, the first check
		// fails and the second returns true at once.
		for(int i = 0; i < rolelist.size(); i++)
		{
			String roleid = rolelist.get(i);
			
			boolean checkResult = wfAPI.isInNamedActivitiGroup(userid, roleid);
			
			if(checkResult)
			{
				result.put("checkResult", true);
				return result;
			}
		}
		
		result.put("checkResult", false);
		return result;
	}
	
	//方法功能：获取处理人handler处理的正在运行的流程实例的对象。
	
	public DataObject getActivePIAboutHandler(DataObject para) throws AppException 
	{
		
		String handler = para.getString("handler");
		
		// The returned list is passed through unchanged under the key pilist.
		DataStore vds = wfAPI.getActivePIAboutHandler(handler);
		
		DataObject result = new DataObject();
		result.put("pilist", vds);
		
		return result;
	}
	
	/**
	 * 获取piid对应流程实例的活动任务（有多个时取第一个）：piid,eid,tid,windowtitle,pdlabel,dptdlabel；没有活动任务时返回null
	 */
	public DataObject getActiveTask(DataObject para) throws AppException
	{
		String piid = para.getString("piid");
		// Only the first id of the list is used, in whatever order WorkflowAPI returns it; with no
		// active task the method returns null, so callers must check for null.
		List<String> tidlist = wfAPI.getActiveTidListByPiid(piid);
		if (tidlist == null || tidlist.size() == 0)
			return null;
		
		String tid = tidlist.get(0);
		TIBean tiBean = new TIBean(tid);
		// Window title and node label come from the task definition found by the task's tpid, and
		// the process label comes from the instance.
		TDBean tdBean = TDBean.createTDBean(tiBean.getTpid());
		
		DataObject result = new DataObject();
		result.put("piid", piid);
		result.put("eid", tiBean.getEid());
		result.put("tid", tid);
		result.put("windowtitle", tdBean.getWindowTitle());
		result.put("pdlabel", new PIBean(piid).getPdlabel());
		result.put("dptdlabel", tdBean.getDptdlabel());
		return result;
	}
	
	/*******************************************************************************************
	 * 中间层方法（通过页面触发）
	 */
	
	public DataObject prepareDoTask(DataObject para) throws AppException, BusinessException
	{
		// tid defaults to "" when absent, so absent and empty both reach the check below.
		String tid = para.getString("tid", "");
		if(tid == null || "".equals(tid))
		{
			throw new AppException("准备处理任务数据时出错：入参tid为空。");
		}
		
		//签收该任务
		wfAPI.claimTask(tid, this.getUser().getUserid());
		
		//生命周期日志
		RecordDPLog dplog = new RecordDPLog();
		dplog.recordDPFirstClaimInfo(tid, this.getUser().getUserid());
		
		//获取相关的信息，返回给前台
		TIBean ti = new TIBean(tid);
		String piid = ti.getPiid();
		String eid = ti.getEid();
		String tpid = ti.getTpid();
		String pdaid = ti.getPdaid();
		
		TDBean td = TDBean.createTDBean(tpid);
		String businessUrl = td.getTaskOperation();//得到任务的业务操作
		String appid = td.getAppid();//任务所属应用
		
		DataObject result = new DataObject();
		
		// A URL ending in .jsp gets its parameters after "?", and any other URL is assumed to
		// carry a query string already: "a.jsp" becomes "a.jsp?piid=1&tid=2&eid=3", while
		// "x.do?method=m" becomes "x.do?method=m&piid=1&tid=2&eid=3".
		if(businessUrl.endsWith(".jsp")){
			result.put("businessUrl", businessUrl + "?piid=" + piid + "&tid=" + tid + "&eid=" + eid);//应用的url
		}else{
			result.put("businessUrl", businessUrl + "&piid=" + piid + "&tid=" + tid + "&eid=" + eid);//应用的url
		}
		
		//得到该节点包含的业务对象的查询配置信息,只有任务属于当前应用或SEFSupportApp时才组装业务对象查询
		PDABean pdaBean = PDABean.createPDABean(pdaid);
		DataStore boquery = new DataStore();
		// For tasks of other applications boquery stays an empty DataStore, so the page still
		// receives the key.
		if(appid.equals(BusinessNames.APPID)||appid.equals("SEFSupportApp")){
			
			List<DataObject> vaplist = pdaBean.getVapList();
			
			boquery = this.getBOQueryConfig(piid, vaplist);
		}
		
		// 获取任务绑定的按钮
		List<DataObject> btnsList = td.getpButtons();
		List<DataObject> btnsPicList = td.getpButtonsPic();
		List<DataObject> hiddenBtnsPic = td.getpHiddenButtons();
		
		JSONArray btnsArr = new JSONArray();
		JSONArray btnsPicArr = new JSONArray();
		JSONArray hiddenBtnsArr = new JSONArray();
		
		ProcessTool ptool = new ProcessTool();
		// Each of the three button lists goes through the same JSON generator and lands in its own
		// array: plain buttons, picture buttons and hidden buttons.
		for (int i = 0; i <  btnsList.size(); i++) {
			// 将按钮的json对象放入到json数组中
			btnsArr.put(ptool.genProcessButtonByDataObject(btnsList.get(i)));
		}

		for (int i = 0; i < btnsPicList.size(); i++) {
			// 将按钮的json对象放入到json数组中
			btnsPicArr.put(ptool.genProcessButtonByDataObject(btnsPicList.get(i)));
		}
		for (int i = 0; i < hiddenBtnsPic.size(); i++) {
			// 将按钮的json对象放入到json数组中
			hiddenBtnsArr.put(ptool.genProcessButtonByDataObject(hiddenBtnsPic.get(i)));
		}
		
		//tpwatchdog_exeception_flag:当前任务的超时推送异常标志
		result.put("tpwatchdog_exeception_flag", ti.getTpwatchdogExeceptionFlag());
		result.put("btnsArr", btnsArr);
		result.put("btnsPicArr", btnsPicArr);
		result.put("hiddenBtnsArr", hiddenBtnsArr);
		result.put("tpid", tpid);
		result.put("tdlabel", td.getTdlabel());
		result.put("piid", piid);
		result.put("tid", tid);
		result.put("isassignee", ti.getIsassignee());
		result.put("isHaveComment", ti.getIsHaveComment());
		result.put("boquery", boquery);
		result.put("eid", eid);
		// dpdeal tells the page whether the task definition claims the post automatically.
		result.put("dpdeal",td.isAutodpclaim());
		result.put("pdaid",pdaid);
		result.put("close_btn_visible",td.getCloseBtnVisible());
		return result;
	}
	
	/**
	 * 返回当前节点的业务对象查询配置信息
	 */
	private DataStore getBOQueryConfig(String piid,List<DataObject> vaplist) throws AppException
	{
		// One row per configured business object, each holding a BOQueryDefine under the key
		// vapinfo; a null or empty vaplist gives an empty store.
		DataStore vap = new DataStore();

		if(vaplist != null && vaplist.size() != 0)
		{
			ProcessTool protool = new ProcessTool();
			
			//vapList中的每个业务对象生成一行配置
			for(int i = 0; i < vaplist.size(); i++)
			{
				DataObject vapObj = vaplist.get(i);
				String vapid = vapObj.getString("vapid");
				String vaplabel = vapObj.getString("vaplabel");
				String vaptype = vapObj.getString("vaptype");
				String vapwintitle = vapObj.getString("vapwintitle");
				String vapurl = vapObj.getString("vapurl");
				String vaptreeclassname = vapObj.getString("vaptreeclassname");
				String vaptreeinitmethod = vapObj.getString("vaptreeinitmethod");
				String vaptreepara = vapObj.getString("vaptreepara");
				String vaptreekey = vapObj.getString("vaptreekey");
				// A missing tree key is normalised to "" before it is stored.
				if(vaptreekey == null){
					vaptreekey  ="";
				}
				String iconid = vapObj.getString("iconid");
				
				// Placeholders in the tree parameter are filled from the instance's current
				// variables, which are fetched from the engine each time; any failure becomes a
				// format error.
				if(vaptreepara != null && !"".equals(vaptreepara))
				{
					try
					{
						vaptreepara = protool.replaceVarnameInConfig(vaptreepara, wfAPI.getProcessVars(piid));
					}
					catch(Exception e)
					{
						throw new AppException("vap的para格式有错误，值应该为${XXX}。");
					}	
				}

				//如果vapurl中包含$，就需要将流程变量替换成对应的值
				if(vapurl != null&&vapurl.indexOf("$")>0)
				{
					try
					{
						vapurl = protool.replaceVarnameInConfig(vapurl, wfAPI.getProcessVars(piid));
					}
					catch(Exception e)
					{
						throw new AppException("vap的url格式有错误，值应该为${XXX}。");
					}
					
				}
				
				BOQueryDefine boquery = new BOQueryDefine();
				boquery.setVapid(vapid);
				boquery.setVaplabel(vaplabel);
				boquery.setVaptype(vaptype);
				boquery.setVapwintitle(vapwintitle);
				boquery.setVapurl(vapurl);
				boquery.setVaptreeclassname(vaptreeclassname);
				boquery.setVaptreeinitmethod(vaptreeinitmethod);
				boquery.setVaptreepara(vaptreepara);
				boquery.setVaptreekey(vaptreekey);

				DataObject temp =new DataObject();
				
				// Entries with an icon are marked isPicVap "1" and carry the iconid; entries
				// without one are marked "0".
				if(iconid == null || iconid.equals("")){
					//没有配置图标的业务对象
					boquery.setIsPicVap("0");
					temp.put("vapinfo", boquery);
				}else{
					boquery.setIsPicVap("1");
					iconid = vapObj.getString("iconid");
					boquery.setIconid(iconid);
					temp.put("vapinfo", boquery);
				}
				vap.addRow(temp);
			}
		}
		
		return vap;
	}
	
	/**
	 * 获取任务的所有信息，用于工作流界面。
	 */
	public DataObject getTaskAllInfo(DataObject para) throws AppException 
	{
		DataObject object;
		String tid = para.getString("tid");
		
		TIBean tiBean = new TIBean(tid);
		String piid = tiBean.getPiid();
		String isassignee = tiBean.getIsassignee();
		String eid =  tiBean.getEid();
		String tpid =  tiBean.getTpid();
		String todoAbstractModel=tiBean.getToDoAbstractModel();
		
		// canDoTask decides whether the current user may work on the task; when it refuses, only
		// enable and its alert text are returned and nothing else is loaded.
		DataObject vdo = ProcessUtil.canDoTask(tid, this.getUser().getUserid());
		
		boolean enable = vdo.getBoolean("enable");
		//如果该用户无权限处理该任务，提示alert内容。
		if(!enable)
		{
			object = new DataObject();
			object.put("enable", enable);
			object.put("alert", vdo.getString("alert"));
		}
		else
		{
			TDBean tdBean = TDBean.createTDBean(tpid);
			String appid = tdBean.getAppid();
			// A task definition without an appid is treated as belonging to the current
			// application.
			if(appid == null || "".equals(appid))
			{
				appid = BusinessNames.APPID;
			}
			
			//如果ti_addition中配置了utpdistitle，就采用它，否则就采用任务定义的窗口标题
			StringBuffer sqlBF = new StringBuffer();
			DataStore vds = new DataStore();
			sqlBF.setLength(0);
			// Title precedence: a row in ti_addition wins even if its utpdistitle is empty,
			// otherwise the task definition's title is used; if the result is blank the fixed
			// title "业务处理" is used.
			sqlBF.append("select a.utpdistitle from bpzone.ti_addition a where a.tid=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, tid);
			
			
			vds=sql.executeQuery();
			String windowtitle="";
			if(vds.rowCount()==0)
			{
				//如果ti_addition中没有记录，从任务定义中获取窗口标题
				windowtitle = tdBean.getWindowTitle();
			}
			else
			{
				//使用ti_addition里面配置的utpdistitle
				windowtitle=vds.getString(0, "utpdistitle");
			}
			 
			if(windowtitle == null || "".equals(windowtitle))
			{
				windowtitle = "业务处理";
			}
			
			String url = "";
			String urlAll="";
			//如果任务所属应用的appid与当前应用不一致，就返回任务参数的json串用于跳出应用，否则返回当前应用的url
			if(appid.equals(BusinessNames.APPID)||appid.equals("SEFSupportApp"))
			{
				url = "process.do?method=enterWorkflowPanel&tid=" + tid + "&isAssignee=" + isassignee + "&responsetitle=" + windowtitle;
			}
			else
			{
				JSONObject o=new JSONObject();
				try {
					o.put("tid", tid);
					o.put("isAssignee", isassignee);
					o.put("responsetitle", windowtitle);
				} catch (JSONException e) {
					
					throw new AppException("调用ProcessBPO.getTaskAllInfo出错："+e);
				}
				urlAll=o.toString();
				
			}
			
			// The DataObject from canDoTask, which already holds enable, is extended and returned
			// as the result.
			vdo.put("piid", piid);
			vdo.put("tpid", tpid);
			vdo.put("tasktype",tiBean.getTdid());
			vdo.put("currentappid", BusinessNames.APPID);
			vdo.put("currenturl",url);
			vdo.put("appid",appid);
			vdo.put("urlAll",urlAll);
			vdo.put("windowtitle", windowtitle);
			vdo.put("eid", eid);
			vdo.put("todoabstractmodel", todoAbstractModel);
			vdo.put("utp_width",tdBean.getUTPWidth());
			vdo.put("utp_height",tdBean.getUTPHeight());			
			
			object = vdo;
		}

		return object;
	}
	
	
	
	/***********************************************************************
	 * 基础方法
	 * 根据piid获取eid
	 */
	public String getEidBypiid(String piid) throws AppException 
	{
		//该sql具有通用性（oracle 和 postgre）
		sql.setSql(" SELECT t.id_ eid FROM "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_execution t where t.proc_inst_id_ = ? ");
		sql.setString(1, piid);
		DataStore vds = sql.executeQuery();
		if(vds == null || vds.rowCount() == 0)
		{
			throw new AppException("获取ExcutionId时出错：不存在流程实例["+piid+"],对应的Eid。");
		}
		
		return vds.getString(0, "eid");
	}
	

	/**
	 * 保存任务批注
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject setTaskComment(DataObject para) throws AppException {
		String tid = para.getString("tid");
		// A missing comment is stored as an empty string.
		String comment=para.getString("comment","");
		
		DataObject do1=new DataObject();
		do1.put("tid", tid);
		
		// The piid passed to the engine is derived from the task, not taken from the input.
		TIBean tiBean = new TIBean(tid);
		String piid = tiBean.getPiid();
		
		wfAPI.setTaskComment(tid, piid, comment);
		return null;
	}
	
	
	/**
	 * 获取批注，此方法用于工作流界面，显示出来批注
	 * 为当前任务的工作流流转图下面的批注框服务
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject viewTaskComment(DataObject para) throws AppException 
	{
		String piid = para.getString("piid");
		DataObject result = new DataObject();
		
		// With fewer than two tasks the result stays an empty DataObject.
		DataStore taskListVds = wfAPI.getAllTasksByPI(piid);
	    if(taskListVds!=null&&taskListVds.rowCount()>1)
	    {
	    	//取上一个非自动节点任务，遇到自动节点就继续向前找，最多向前找到倒数第5个任务
			result=taskListVds.get(taskListVds.rowCount()-2);
			
			if(taskListVds.rowCount()>2&&(result.getString("description").indexOf("AUT")>0||new TIBean(result.getString("tid")).getTpid().indexOf("AUT")>0))
			{
				result=taskListVds.get(taskListVds.rowCount()-3);
				
				if(taskListVds.rowCount()>3&&(result.getString("description").indexOf("AUT")>0||new TIBean(result.getString("tid")).getTpid().indexOf("AUT")>0))
				{
					result=taskListVds.get(taskListVds.rowCount()-4);
					
					if(taskListVds.rowCount()>4&&(result.getString("description").indexOf("AUT")>0||new TIBean(result.getString("tid")).getTpid().indexOf("AUT")>0))
					{
						result=taskListVds.get(taskListVds.rowCount()-5);
					}
				}
			}
		}
	    
		return result;
	}
	
	
	
	
	/*******************************************************************************************
	 * 业务无关的普通方法
	 */
	
	/**
	 * 根据piid获取pdaid。
	 */
	public String getPdaidByPiid(DataObject para) throws AppException
	{
		String piid = para.getString("piid");
		
		// PIBean reads the instance's definition version directly by piid.
		PIBean piBean = new PIBean(piid);
		return piBean.getPdaid();
	}
	
	/**
	 * 根据piid获取pdaid。 重载方法
	 */
	public String getPdaidByPiid(String piid) throws AppException 
	{
		// Uses its own Sql object, so running this query leaves the shared sql statement
		// untouched. It returns the key_ of the instance's process definition under the alias
		// pdid, or null when the instance is not in the history table.
		Sql sql=new Sql();
		sql.setSql("select pd.key_ pdid  from " + ProcessConstants.ACTIVITI_DB_NAME
				+ ".act_hi_procinst pi, " + ProcessConstants.ACTIVITI_DB_NAME
				+ ".act_re_procdef  pd  where pi.proc_def_id_=pd.id_ and pi.proc_inst_id_=? ");
		sql.setString(1, piid);
		DataStore vds=sql.executeQuery();
		if(vds==null||vds.rowCount()==0)
		{
			return null;
		}
		
		return vds.getString(0, "pdid");
	}
	
	/**
	 * 根据经办业务机构编号和标准流程定义标识获取当前活动的pdaid
	 */
	public String getPdaidByPdid(String bljgid,String pdid) throws AppException
	{
		// The standard pdid is customised for the organisation before the active version is looked
		// up.
		PDBean pdBean = PDBean.createPDBean(this.getCustomPdid(bljgid, pdid));
		return pdBean.getActivePdaid();
	}
	
	/**
	 * 根据标准pdid，获取客户化pdid，关联bpzone.pd_customed
	 */
	public String getCustomPdid(String bljgid,String standard_pdid) throws AppException
	{
		//获取入参中的pdid
		if(standard_pdid == null || "".equals(standard_pdid))
		{
			throw new AppException("调用ProcessBPO.getCustomPdid时出错：入参standard_pdid为空。");
		}
		
		//业务机构不能为空
		if(bljgid == null || "".equals(bljgid))
		{
			throw new AppException("调用ProcessBPO.getCustomPdid时出错：入参bljgid为空。");
		}
		
		//根据bljgid获取到cfsno，获取不到就用bljgid代替
		String cfsno = CfsHandler.getCFSNo(bljgid);
		if(cfsno == null || "".equals(cfsno))
		{
			cfsno = bljgid;
		}
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.customed_pdid   ");
		sqlBF.append("from bpzone.pd_customed t   ");
		sqlBF.append("where t.orgno=? and t.standard_pdid=? ");
		
		//查询客户化结果
		sql.setSql(sqlBF.toString());
		sql.setString(1, cfsno);
		sql.setString(2, standard_pdid);
		DataStore tmpds = sql.executeQuery();
		
		//查询到了结果
		if(tmpds != null && tmpds.rowCount() != 0)
		{
			if(tmpds.rowCount() > 1)
			{
				throw new AppException(
						"调用ProcessBPO.getCustomPdid时出错：标准流程["+standard_pdid+"]在机构["+bljgid+"](cfsno为["+cfsno+"])下存在多条客户化配置，请联系系统管理员处理。");
			}

			standard_pdid = tmpds.getString(0, "customed_pdid");
		}
		
		return standard_pdid;
	}
	
	/**
	 * 根据bljgid，standard_pdid获取客户化pdid
	 */
	public DataObject getCustomPdid(DataObject para) throws AppException
	{
		//获取入参中的pdid
		String bljgid = para.getString("bljgid");
		String pdid = para.getString("pdid");
		// Same lookup as the two-argument form, so a blank pdid or bljgid raises the same
		// AppException.
		pdid = this.getCustomPdid(bljgid, pdid);
		
		DataObject vdo = new DataObject();
		vdo.put("pdid", pdid);
		
		return vdo;
	}
	
	/**
	 *以json对象数组的方式存于json的结果封装
	 */
	public JSONArray convertDsToJSON_processVar(DataStore vds) throws AppException, JSONException 
	{
		JSONArray jarr = new JSONArray();
		// Both values are read as strings, and the JSON objects use the keys name and value
		// whatever the column names are.
		for(int j = 0; j < vds.rowCount(); j++)
		{
			String varname = vds.getString(j,"varname");
			String varvalue = vds.getString(j,"varvalue");
			JSONObject jobj = new JSONObject();
			jobj.put("name", varname);
			jobj.put("value", varvalue);	
			jarr.put(jobj);
		}
		return jarr;
	}
	
	
	/**
	 * 检测piid对应的流程实例是否正在运行
	 */
	public DataObject checkPIIsRun(DataObject para) throws AppException 
	{
		String piid = para.getString("piid");
		
		PIBean piBean = new PIBean(piid);
		// The run flag is passed through as PIBean reports it, under the key isrun.
		String isrun = piBean.getIsrun();

		DataObject result = new DataObject();
		result.put("isrun", isrun);
		
		return result;
	}
	
	//检测tid对应的任务是否还是活动状态
	public DataObject checkTiIsActive(DataObject para) throws AppException 
	{
		String tid = para.getString("tid");
		
		TIBean tiBean = new TIBean(tid);
		// The piid is returned alongside the active flag, so the caller can go on to the instance.
		String isActive = tiBean.getIsActive();
		String piid = tiBean.getPiid();

		DataObject result = new DataObject();
		result.put("piid", piid);
		result.put("isactive", isActive);
		
		return result;
	}
	
	/**
	 * 查询piid对应流程实例的所有任务节点
	 */
	public DataObject getAllTasksByPI(DataObject para) throws AppException
	{
		String piid = para.getString("piid");
		
		DataStore vds = wfAPI.getAllTasksByPI(piid);

		DataObject result = new DataObject();
		result.put("tasklist", vds);
		
		return result;
	}
	
	
	/**
	 * 根据流程定义标识 查询bpzone.process_define_in_activiti，判断是否存在多个pdaid
	 */
	public DataObject queryPdaidFromBPtz(DataObject para) throws AppException
	{
		String pdid = para.getString("pdid");
		StringBuffer str = new StringBuffer();
		str.append(" select pdaid ");
		str.append(" from bpzone. process_define_in_activiti ");
		str.append(" where pdid = ?");
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		DataStore vds = sql.executeQuery();
		Boolean result=false;
		// true only when more than one version row exists for the pdid; zero or one row gives
		// false.
		if(vds.rowCount() > 1){
			result = true;
		}
		DataObject vdo = new DataObject();
		vdo.put("result", result);
		return vdo;
	}
	/**
	 * 根据流程定义标识获得正在使用的pdaid
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject getActivePdaid(DataObject para) throws AppException
	{
		String pdid = para.getString("pdid");
		// The pdid is used as given, without organisation customisation, unlike getPdaidByPdid.
		PDBean pdBean = PDBean.createPDBean(pdid);
		String pdaid = pdBean.getActivePdaid();
		DataObject result = new DataObject();
		result.put("pdaid", pdaid);
		return result;
	}
	/**
	 * 根据流程定义标识 查询bpzone.process_define_in_activiti 获得各版本的pdaid
	 * @param para
	 * @return
	 * @throws AppException
	 */
	public DataObject chosePdaVersion(DataObject para) throws AppException
	{
		String pdid = para.getString("pdid");
		StringBuffer str = new StringBuffer();
		str.append(" select t.pdaid,t.publish_time,t.bv,t.mv,t.sv ");
		str.append(" from bpzone. process_define_in_activiti t");
		str.append(" where pdid = ?");
		sql.setSql(str.toString());
		sql.setString(1, pdid);
		DataStore vds = sql.executeQuery();
		// Adds a display version built from the three parts, for example bv=1, mv=2, sv=0 gives
		// "1.2.0"; a null part appears as "null" because of string concatenation.
		for(int i=0;i<vds.rowCount();i++){
			String bv = vds.getString(i, "bv");
			String mv = vds.getString(i, "mv");
			String sv = vds.getString(i, "sv");
			String version = bv+"."+mv+"."+sv;
			  vds.put(i, "version", version);
		}
		DataObject vdo = new DataObject();
	     vdo.put("vds", vds);
		
		return vdo;
	}
	
	
	/**
	 * 根据流程定义标识 查询bpzone.process_define_in_activiti 获得对应pd的中文表述
	 */
	public DataObject getPdlabelByPdid(DataObject para) throws AppException
	{
		//获取入参
		String pdid = para.getString("pdid");
		
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("select pdlabel ");
		sqlBuffer.append("from bpzone.process_define_in_activiti ");
		sqlBuffer.append("where pdid = ?");
		
		//执行查询
		sql.setSql(sqlBuffer.toString());
		sql.setString(1, pdid);
		DataStore queryStore = sql.executeQuery();
		
		DataObject result = new DataObject();
		// Takes pdlabel from the first row returned for the pdid.
		result.put("pdlabel", queryStore.get(0).get("pdlabel"));
		
		return result;
	}
	
	/**
	 * 获得某一个任务的附加属性值
	 */
	public DataObject getAdditiveAttributeValue(DataObject para) throws Exception
	{
		String tid = para.getString("tid");
		String attributeName = para.getString("attributeName");
		// The value is passed through as ProcessUtil returns it, under the key attributeValue.
		String attributeValue =ProcessUtil.getAdditiveAttributeValue(tid, attributeName);
		DataObject result = new DataObject();
		result.put("attributeValue", attributeValue);
		return result;
	}
	
	
	/*******************************************************************************************
	 * 流程接口接入(业务入口方法)
	 */
	
	/**
	 * 方法功能：设置piid流程实例中的流程变量
	 */
	public DataObject setVarAboutPI(DataObject  para) throws AppException 
	{
		
		String piid = para.getString("piid");
		DataObject  variables= para.getDataObject("variables");
		//适配器接口无法用DataObject适配
	    Map<String,Object> varMap= proutil.doToMap(variables);
		// Returns null; failures reach the caller only as exceptions.
		wfAPI.setProcessVars(piid, varMap);
		
		return null;
	}
	
	/**
	 * 获取流程变量
	 */
	public DataObject getProcessVars(DataObject para) throws AppException
	{
		
		String piid = para.getString("piid");
		
		// The engine's variable DataObject is returned directly rather than wrapped.
		return wfAPI.getProcessVars(piid);
	}

	
	/**
	 * 流程旁路
	 */
	public DataObject doAUTAboutPI(DataObject  para) throws Exception
	{
		String piid = para.getString("piid");
		
		// Runs the automatic pass on the instance as the logged-in user and returns null.
		ProcessUtil.doAT(piid,this.getUser());
		
		return  null;
	}
	
	/**
	 * 检查当前用户是否为活动任务的签收人
	 */
	public DataObject checkClaim(DataObject para) throws Exception
	{
		
		String tid = para.getString("tid");
		TIBean tiBean = new TIBean(tid);
		String isActive = tiBean.getIsActive();
		String assignee = tiBean.getAssignee();
		
		boolean auth;
		// True only when the task is active ("1") and claimed by the logged-in user; an unclaimed
		// task with a null assignee gives false.
		if("1".equals(isActive)&&assignee!=null&&this.getUser().getUserid().equals(assignee))
		{
			auth = true;
		}
		else
		{
			auth = false;
		}
		
		DataObject result = new DataObject();
		result.put("auth", auth);
		
		return result;
	}
	
	/**
	 * 获取任务的签收信息
	 */
	public DataObject getClaimInfo(DataObject para) throws Exception
	{
		
		String tid = para.getString("tid");
		DataObject result = new DataObject();
		
		TIBean tiBean = new TIBean(tid);
		String isActive = tiBean.getIsActive();
		String assignee = tiBean.getAssignee();
		
		String auth;
		String showMsg;
		
		if("1".equals(isActive)&&assignee!=null&&this.getUser().getUserid().equals(assignee))
		{
			auth = "true";
			showMsg = "";
			
			result.put("auth", auth);
			result.put("showmsg", showMsg);
		}
		else
		{
			// Message choice: a finished task says it was completed, an active task claimed by
			// someone else names that assignee, and an active task without an assignee says
			// another person claimed it. auth is the string "true" or "false" here, unlike the
			// boolean in checkClaim.
			if(!"1".equals(isActive))
			{
				showMsg = "任务("+tid+")已被处理完毕。";
			}
			else if(assignee != null)
			{
				showMsg = "任务("+tid+")已被"+assignee+"签领。";
			}
			else
			{
				showMsg = "任务("+tid+")已被别人签领。";
			}
			
			auth = "false";
			result.put("auth", auth);
			result.put("showmsg", showMsg);
		}
		
		return result;
	}
	
	/**
	 * 开启流程
	 */
	public DataObject doNewProcess(DataObject para) throws Exception
	{
		//获取入参
		String bljgid = para.getString("bljgid");
		String pdid = para.getString("pdid");
		
		//获取业务机构bljgid。bljgid为空不允许创建流程。
		if(bljgid == null || "".equals(bljgid))
		{
			throw new AppException("开启流程出现异常：入参bljgid为空。");
		}
		
		//获取pdid，并检查是否为空
		if(pdid == null || "".equals(pdid))
		{
			throw new AppException("开启流程出现异常：入参pdid为空。");
		}
		
		//TZ环境下检查pdid是否允许在当前环境运行（当前固定不检查）
		boolean istz = false;
		if(istz)
		{
			ProcessTool ptool = new ProcessTool();
			boolean ispd = ptool.isRunnableInTZ(pdid);
			if(!ispd)
			{
				this.bizException("开启流程出现异常：pdid为["+pdid+"]的流程不允许在当前环境下运行，请在表[sep.pdid_runnable_in_tz]中进行配置。");
			}
		}
		
		//根据pdid和bljgid获取客户化的pdid
		String custom_pdid = this.getCustomPdid(bljgid, pdid);
		
		PDBean pdbean= PDBean.createPDBean(custom_pdid);
		
		//根据系统配置表中app_type类型分别处理（系统需要配置apptype字段）
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select t.config_value  ");
		sqlBF.append("from bpzone.syspara t  ");
		sqlBF.append("where t.config_name='apptype' ");
		
		// The zone type comes from bpzone.syspara and is required here; a missing row or a value
		// other than TestZone or RunZone stops the start with an AppException.
		sql.setSql(sqlBF.toString());
		DataStore tmpds = sql.executeQuery();
		
		if(tmpds == null || tmpds.rowCount() == 0)
		{
			throw new AppException("开启流程出现异常：未在[bpzone.syspara]中配置BPZone类型。");
		}
		String app_type = tmpds.getString(0, "config_value");
		String pdaid;
		// TestZone works on published versions: none is an error, several make the page ask the
		// user to choose one (code 6 with an empty JSON object), and exactly one is used directly.
		if("TestZone".equals(app_type))
		{
			DataStore pdads = pdbean.getPdaDS();

			//TestZone下流程未产生版本,流程不能创建
			if(pdads == null || pdads.rowCount() == 0)
			{
				throw new AppException("开启流程出现异常：流程定义["+pdid+"]下不存在流程版本。当前系统运行在TestZone环境下，请先发布版本，再进行业务办理。");
			}
			
			//TestZone下流程有定义，存在多个版本的情况，要用户先选择版本，再开之
			if(pdads.rowCount() != 1)
			{
				DataObject result = new DataObject();
				JSONObject jobj = new JSONObject();
				result.put("newprocess_code", "6");
				result.put("newprocess_info", jobj.toString());
				
				return result;
			}
			
			//TestZone下流程有定义，只有一个版本，可以开启之
			pdaid = pdads.getString(0, "pdaid");
		}
		else if("RunZone".equals(app_type))
		{
			// RunZone uses only the active version, and that version must have the type
			// "released".
			pdaid = pdbean.getActivePdaid();
			PDABean pdabean = PDABean.createPDABean(pdaid);
			
			String pda_version_type = pdabean.getVersionType();
			
			if(pda_version_type == null || !pda_version_type.equals("released"))
			{
				throw new AppException("开启流程出现异常：流程定义["+pdid+"]的活动版本是["+pdaid+"]，不是发布版本。当前系统运行在RunZone环境下，请先发布版本，再进行业务办理。");
			}
		}
		else
		{
			throw new AppException("开启流程出现异常：未在[bpzone.syspara]中配置合法的BPZone类型。当前配置的BPZone类型是["+app_type+"]，合法类型是TestZone或RunZone。");
		}
		//用选定的pdaid开启流程
		DataObject inpara = para.clone();
		inpara.put("pdaid", pdaid);
		return this.doNewProcessByPdaid(inpara);
	}
	
	/**
	 * 根据客户化后的pdaid，开启流程
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public DataObject doNewProcessByPdaid(DataObject para) throws Exception
	{
		//获取入参
		String bljgid = para.getString("bljgid");
		String pdaid = para.getString("pdaid");
		
		//检查bljgid不能为空
		if(bljgid == null || "".equals(bljgid))
		{
			throw new AppException("开启流程出现异常：入参bljgid为空。");
		}
		
		//检查pdaid不能为空
		if(pdaid == null || "".equals(pdaid))
		{
			throw new AppException("开启流程出现异常：入参pdaid为空。");
		}
		
		//获取pdabean，获取流程实例相关的流程信息
		PDABean pdabean = PDABean.createPDABean(pdaid);
		
		//所有开启流程的动作统一由newProcess来完成
		NewProcess newprocess = new NewProcess();
		
		//检查流程必需的变量
		newprocess.checkCreatePIPara(pdabean.getRequiredVarList(), para.clone());
		
		//判断首个岗位上配置的TOCDMBH和TOCCODE的合法性。
		String firstdp_tocdmbh = pdabean.getFirstDPTocdmbh();
		// "-" is the toccode passed to the permission check when the first post has no tocdmbh
		// configured.
		String firstdp_toccode = "-";
		// When the first post configures a tocdmbh, the input must carry the same tocdmbh and a
		// non-empty toccode that is valid under it; each failed condition has its own message.
		if(firstdp_tocdmbh != null && !"".equals(firstdp_tocdmbh))
		{
			if(!para.containsKey("tocdmbh"))
			{
				throw new AppException("开启流程出现异常：流程的首个岗位上配置了tocdmbh["+firstdp_tocdmbh+"]，但开启流程的入参中未传入tocdmbh，请检查。");	
			}
			
			String tocdmbh = para.getString("tocdmbh");
			
			if(tocdmbh == null || "".equals(tocdmbh))
			{
				throw new AppException("开启流程出现异常：流程的首个岗位上配置了tocdmbh["+firstdp_tocdmbh+"]，但开启流程的入参中tocdmbh为空，请检查。");	
			}
			
			if(!tocdmbh.equals(firstdp_tocdmbh))
			{
				throw new AppException("开启流程出现异常：流程的首个岗位上配置了tocdmbh["+firstdp_tocdmbh+"]，但开启流程的入参中tocdmbh为["+tocdmbh+"],与["+firstdp_tocdmbh+"]不一致，请检查。");	
			}
			
			if(!para.containsKey("toccode"))
			{
				throw new AppException("开启流程出现异常：流程的首个岗位上配置了tocdmbh["+firstdp_tocdmbh+"]，但开启流程的入参中未传入toccode，请检查。");	
			}
			
			firstdp_toccode = para.getString("toccode");
			
			if(firstdp_toccode == null || "".equals(firstdp_toccode))
			{
				throw new AppException("开启流程出现异常：流程的首个岗位上配置了tocdmbh["+firstdp_tocdmbh+"]，但开启流程的入参中toccode为空，请检查。");	
			}
			
			//检查toccode是否合法
			ProcessTool ptool = new ProcessTool();
			if(!ptool.checkTOCCodeVaild(tocdmbh, firstdp_toccode))
			{
				throw new AppException("开启流程出现异常：["+firstdp_toccode+"]在tocdmbh["+tocdmbh+"]下不是合法的code,请检查。");
			}
		}
		else
		{
			// Without a configured tocdmbh, a non-empty tocdmbh in the input is optional but still
			// needs a valid toccode; firstdp_toccode stays "-" in this branch.
			if(para.containsKey("tocdmbh"))
			{
				String tocdmbh = para.getString("tocdmbh");
				
				if(tocdmbh != null && !"".equals(tocdmbh))
				{
					if(!para.containsKey("toccode"))
					{
						throw new AppException("开启流程出现异常：开启流程入参中传入了参数tocdmbh，但未传入参数tocode，请检查。");	
					}

					String toccode = para.getString("toccode");

					if(toccode == null || "".equals(toccode))
					{
						throw new AppException("开启流程出现异常：开启流程入参中tocode为空，请检查。");	
					}

					//检查toccode是否合法
					ProcessTool ptool = new ProcessTool();

					if(!ptool.checkTOCCodeVaild(tocdmbh, toccode))
					{
						throw new AppException("开启流程出现异常：["+toccode+"]在tocdmbh["+tocdmbh+"]下不是合法的code,请检查。");
					}
				}
			}
		}
		
		//根据首个岗位任务结点的授权情况，判断是否有权限启动流程
		boolean enable = newprocess.checkNewProcessAuth(
				this.getUser().getUserid(), 
				bljgid, 
				pdabean.getPdid(), 
				pdabean.getFirstdptdid(),
				firstdp_toccode);
		
		DataObject result = null;
		// Permission denied returns code 2 with the label, pdid and the roles allowed to start, so
		// the page can explain who may start the process.
		if(!enable)
		{
			result = new DataObject();
			JSONObject jobj = new JSONObject();
			jobj.put("pdlabel", pdabean.getPdlabel());
			jobj.put("pdid", pdabean.getPdid());
			jobj.put("rolelist", newprocess.getNewProcessRoleInfo(bljgid, pdabean.getPdid(), pdabean.getFirstdptdid(),firstdp_toccode));
			result.put("newprocess_code", "2");
			result.put("newprocess_info", jobj.toString());
		}
		else
		{
			//获取一主体多流程字段。
			String yztdlc = pdabean.getYztdlc();

			//（一主体多流程=0时，直接进入流程的开启)
			//0-允许一个主体对应多个流程实例
			//1-允许流程实例的主体对应多个流程实例，在开启流程时，如果当前主体已经存在流程实例，需要提示：[查看]和[开启新流程]
			//2-不允许流程实例的主体对应多个流程实例
			String poid = pdabean.getPoid();
			StringBuffer sqlBF = new StringBuffer();
			
			//配置了主体并且需要控制一主体多流程时，检查该主体已有的流程实例
			if(!"0".equals(yztdlc) && poid != null && !"".equals(poid))
			{
				ProcessTool protool = new ProcessTool();
				// The poid's placeholders are filled from the input, then matched in pi_view
				// against the definition's standard pdid.
				poid = protool.replaceVarnameInConfig(poid, para.clone());
					
				//根据标准pdid查询该poid在流程中的实例
				sqlBF.setLength(0);
				sqlBF.append("select piid   ");
				sqlBF.append("from bpzone.pi_view t  ");
				sqlBF.append("where t.standardpdid=?  ");
				sqlBF.append("      and t.poid=? ");
				
				//执行查询
				sql.setSql(sqlBF.toString());
				sql.setString(1, pdabean.getStandardPdid());
				sql.setString(2, poid);
				DataStore pids = sql.executeQuery();
				
				//该主体下已存在流程实例
				if(pids != null && pids.rowCount()>0)
				{
					//如果一主体不能多流程，提示该流程已经启动过了
					if("2".equals(yztdlc))
					{
						result = new DataObject();
						JSONObject jobj = new JSONObject();
						jobj.put("pdaid", pdaid);
						result.put("newprocess_code", "3");
						result.put("newprocess_info", jobj.toString());
						return result;
					}
					else if("1".equals(yztdlc))
					{
						if(pids.rowCount() == 1)
						{
							result = new DataObject();
							JSONObject jobj = new JSONObject();
							jobj.put("pdaid", pdaid);
							jobj.put("piid", pids.getString(0, "piid"));
							result.put("newprocess_code", "5");
							result.put("newprocess_info", jobj.toString());
							return result;
						}
						else
						{
							result = new DataObject();
							JSONObject jobj = new JSONObject();
							jobj.put("pdaid", pdaid);
							result.put("newprocess_code", "4");
							result.put("newprocess_info", jobj.toString());
							return result;
						}
					}
				}
			}
			 
			//当权限判断通过后，组装流程变量去开启流程。
			DataObject vardo = newprocess.genCreatePIPara(pdabean.getPdid(), pdaid, pdabean.getPdlabel(),para.clone());
			
			// A local WorkflowAPI is used for creation; it hides the wfAPI field inside this
			// block.
			WorkflowAPI wfAPI = WorkflowAPI.getDefaultWorkflowAPI();
			String piid = wfAPI.createPI(pdaid, vardo);
			
			//自动放行
   		 	ProcessUtil.doAT(piid, this.getUser());
			
		    //查询当前用户可以处理的第一个任务的id和tpid
		    sqlBF.setLength(0);
		    //oracle和postgreSQL 查询语句不一样（0：oracle，1：postgre）
		    if(DatabaseSessionUtil.getDBType() == 0)
		    {
		    	// Finds tasks under the new root instance that are unassigned or assigned to the
		    	// user (nvl/COALESCE maps a null assignee to the user) and for which the user is a
		    	// direct candidate or belongs to a candidate group. Oracle (type 0) and PostgreSQL
		    	// (type 1) differ only in the null function, and any other database type is
		    	// rejected.
		    	sqlBF.append(" select a.id_, tia.tpid  ");
				sqlBF.append(" from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a,    ");
				sqlBF.append("      bpzone.ti_addition tia    ");
				sqlBF.append(" where a.id_=tia.tid    ");
				sqlBF.append("       AND tia.rootpiid=? ");
				sqlBF.append("       and nvl(A.ASSIGNEE_, ? ) = ?        ");
				sqlBF.append("       AND EXISTS ( SELECT * FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_RU_IDENTITYLINK C    ");
				sqlBF.append("                    WHERE A.ID_ = C.TASK_ID_      ");
				sqlBF.append("                          AND ((c.type_='candidate' AND c.user_id_=? )     ");
				sqlBF.append("                          OR   EXISTS ( SELECT D.GROUP_ID_      ");
				sqlBF.append("                                        FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_ID_MEMBERSHIP D      ");
				sqlBF.append("                                        WHERE D.USER_ID_ = ?       ");
				sqlBF.append("                                              AND D.GROUP_ID_ = C.GROUP_ID_))) ");

		    }
		    else if(DatabaseSessionUtil.getDBType() == 1)
			{
				sqlBF.append(" select a.id_, tia.tpid  ");
				sqlBF.append(" from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a,    ");
				sqlBF.append("      bpzone.ti_addition tia    ");
				sqlBF.append(" where a.id_=tia.tid    ");
				sqlBF.append("       AND tia.rootpiid=? ");
				sqlBF.append("       and COALESCE(A.ASSIGNEE_, ? ) = ?        ");
				sqlBF.append("       AND EXISTS ( SELECT * FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_RU_IDENTITYLINK C    ");
				sqlBF.append("                    WHERE A.ID_ = C.TASK_ID_      ");
				sqlBF.append("                          AND ((c.type_='candidate' AND c.user_id_=? )     ");
				sqlBF.append("                          OR   EXISTS ( SELECT D.GROUP_ID_      ");
				sqlBF.append("                                        FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_ID_MEMBERSHIP D      ");
				sqlBF.append("                                        WHERE D.USER_ID_ = ?       ");
				sqlBF.append("                                              AND D.GROUP_ID_ = C.GROUP_ID_))) ");

			}
			else
			{
				throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
			}
		    
			//执行查询
			sql.setSql(sqlBF.toString());
			// Five parameters in placeholder order: the piid, then the user id four times.
			String userid = this.getUser().getUserid();
			sql.setString(1, piid);
			sql.setString(2, userid);
			sql.setString(3, userid);
			sql.setString(4, userid);
			sql.setString(5, userid);
			DataStore tmpds = sql.executeQuery();
			
			String vtid;
			String vpiid;
			String veid;
			String windowtitle;
			// Only the first matching task is reported, and eid is reported as the piid. With no
			// match, tid is null and the title empty, so the page learns the instance started even
			// though this user has no task in it.
			if(tmpds != null && tmpds.rowCount() != 0)
			{
				vtid = tmpds.getString(0, "id_");
				String tpid = tmpds.getString(0, "tpid");
				
				TDBean tdBean = TDBean.createTDBean(tpid);
				vpiid = piid;
				veid = piid;
				windowtitle=tdBean.getWindowTitle();
			}
			else
			{
				vtid = null;
				vpiid = piid;
				veid = piid;
				windowtitle = "";
			}
			
			result = new DataObject();
			JSONObject jobj = new JSONObject();
			jobj.put("tid", vtid);
			jobj.put("piid", vpiid);
			jobj.put("eid", veid);
			jobj.put("windowtitle", windowtitle);
	
			boolean istz = false;
			if(istz)
			{
				//获取TZ中需要使用的poid
				String poid_tz = pdabean.getPoid();
				String polabel_tz;
				if(poid_tz != null && !"".equals(poid_tz))
				{
					ProcessTool protool = new ProcessTool();
					poid_tz = protool.replaceVarnameInConfig(poid_tz, para.clone());
					
					polabel_tz = POHandler.getPOLabel(poid_tz);
				}
				else
				{
					poid_tz = pdabean.getPdid();
					polabel_tz = pdabean.getPdlabel();
				}
				
				jobj.put("poid_tz", poid_tz);
				jobj.put("polabel_tz", polabel_tz);				
			}
			// Code 1 marks a successful start; newprocess_info carries tid, piid, eid and
			// windowtitle.
			result.put("newprocess_code", "1");
			result.put("newprocess_info", jobj.toString());
		}
		
		return result;
	}
	
	
	
	/**
	 * 开启流程，并将当前用户设为新流程的动态候选人，保证开启者能看到首个节点的任务。
	 */
	public DataObject doNewProcessForMe(DataObject para) throws Exception
	{
		//获取入参
		String bljgid = para.getString("bljgid");
		String pdid = para.getString("pdid");
		String pdaid = para.getString("pdaid","");
		String userid = this.getUser().getUserid();
		// The user is registered as a candidate later, so only users known to the engine are
		// accepted.
		if(!wfAPI.isActivitiUser(userid))
		{
			throw new AppException("使用doNewProcessForMe开启流程，登录用户需要是Activiti用户。");
		}
		
		PDABean pdabean_input = null;
		// Without a pdid the pdid is taken from the given pdaid; a non-null pdabean_input then
		// means the caller fixed the version, and the zone-based version choice below is skipped.
		if(pdid == null || pdid.equals(""))
		{
			//没有pdid时根据pdaid找到pdid
			pdabean_input = PDABean.createPDABean(pdaid);
			pdid = pdabean_input.getPdid();
		}
		
		
		String pdidCustom=this.getCustomPdid(bljgid, pdid);
		
		PDBean pdBean = PDBean.createPDBean(pdidCustom);
		DataObject result = new DataObject();
		
		StringBuffer sb = new StringBuffer();
		sb.append(" SELECT t.config_value apptype ");
		sb.append(" FROM bpzone.syspara t ");
		sb.append(" WHERE t.config_name='apptype' ");
		sql.setSql(sb.toString());
		DataStore vdsAPPType = sql.executeQuery();
		String apptype = "";
		if(vdsAPPType != null && vdsAPPType.rowCount() > 0){
			apptype = vdsAPPType.getString(0, "apptype");
		}
		
		// Unlike doNewProcess, a missing or unknown apptype is not an error here: it falls back to
		// RunZone.
		if(apptype == null || "".equals(apptype))
		{
			apptype = "RunZone";
		}
		if(!("TestZone".equals(apptype) || "RunZone".equals(apptype)))
		{
			//apptype不合法时，默认按RunZone处理
			apptype = "RunZone";
		}
		
		//根据apptype是RunZone还是TestZone提供不同交互
		if(pdabean_input == null)
		{
			// TestZone with more than one published version returns code 6 so the user can pick
			// one; otherwise the first version row is used.
			if("TestZone".equals(apptype))
			{
				DataStore pdaDS = pdBean.getPdaDS();
				
				if(pdaDS.rowCount() > 1)
				{
					JSONObject jobj = new JSONObject();
					result.put("newprocess_code", "6");
					result.put("newprocess_info", jobj.toString());
					return result;
				}
				pdaid=pdaDS.getString(0, "pdaid");
				pdabean_input = PDABean.createPDABean(pdaid);
			}
			else
			{
				// RunZone uses the active version, which must be released.
				pdaid = pdBean.getActivePdaid();
				pdabean_input = PDABean.createPDABean(pdaid);
				String versiontype = pdabean_input.getVersionType();
				if(versiontype == null || !versiontype.equals("released"))
				{
					//活动版本必须是发布态的版本
					throw new AppException("流程定义["+pdid+"]不存在发布版本，请先发布版本，在进行业务办理。");
				}
			}
		}
		
		//首个岗位任务节点需要允许动态添加有权处理人
		String dptdid = pdabean_input.getFirstdptdid();
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append(" SELECT tp.zcyqclr ");
		sqlBuffer.append(" FROM bpzone.task_point tp ");
		// The first task node of the chosen version must allow dynamic holders; a zcyqclr of "0"
		// rejects this way of starting.
		sqlBuffer.append(" WHERE tp.pdaid = ? AND tp.dptdid = ?");
		sql.setSql(sqlBuffer.toString());
		sql.setString(1, pdaid);
		sql.setString(2, dptdid);
		DataStore temp = sql.executeQuery();
		if(temp.getString(0,"zcyqclr").equals("0")){
			throw new AppException("使用doNewProcessForMe开启流程，第一个岗位任务节点需要配置为允许动态添加有权处理人。");
		}
		//通过流程定义检查是否可以开启流程
		NewProcess newProcess = new NewProcess();
		// NewProcess reports the yztdlc setting, the count of existing instances for the subject
		// (default 0) and, when present, one existing piid.
		DataObject checkYztdlcObj = newProcess.checkYztdlc(pdabean_input,para);
		String yztdlc=checkYztdlcObj.getString("yztdlc");
		int picount = checkYztdlcObj.getInt("picount",0);
		
		// Creation happens when multiple instances are allowed or none exists yet. The user is
		// made a candidate before afterDoNewProcess, whose task lookup matches the user only
		// through candidate links or group membership.
		if("0".equals(yztdlc)||picount<=0)//一主体多流程为允许，或该主体尚无流程实例，可以开启
		{
			String piid  = newProcess.createPI(pdabean_input, para);
			this.setCurrentUserAsCandidateUser(piid);
			
			result = afterDoNewProcess(piid,result);
		}
		else if("2".equals(yztdlc))
		{
			result = new DataObject();
			JSONObject jobj = new JSONObject();
			jobj.put("pdaid", pdaid);
			result.put("newprocess_code", "3");
			result.put("newprocess_info", jobj.toString());
		}else if("1".equals(yztdlc))
		{//根据已有实例的数量返回前台
			if(picount==1)
			{
				result = new DataObject();
				JSONObject jobj = new JSONObject();
				jobj.put("pdaid", pdaid);
				jobj.put("piid", checkYztdlcObj.getString("piid"));
				result.put("newprocess_code", "5");
				result.put("newprocess_info", jobj.toString());
			}else 
			{
				result = new DataObject();
				JSONObject jobj = new JSONObject();
				jobj.put("pdaid", pdaid);
				result.put("newprocess_code", "4");
				result.put("newprocess_info", jobj.toString());
			}
		}else
		{
			// Values other than "0", "1" or "2" are rejected when the subject already has
			// instances.
			throw new AppException("流程定义["+pdaid+"]配置的一主体多流程不合法，只能配置为允许、警告或禁止。");
		}

		return result;
	}
	

			
	/**
	 * Builds a new candidate set containing only the logged-in user and attaches it through the
	 * execution-keyed call, passing the piid as the key.
	 */
	private void setCurrentUserAsCandidateUser(String piid) throws AppException{
		DynamicCandidateSet candidate = new DynamicCandidateSet();
		candidate.addCandidateUser(this.getUser().getUserid());
		ProcessUtil.setDynamicCandidateSetByEid(piid, candidate);
	}
	
	
	/**
	 * Runs the automatic pass, then finds the first task under the instance that the user may
	 * handle, and writes code 1 with tid, piid, eid and windowtitle into the given result, which
	 * is also returned.
	 */
	private DataObject afterDoNewProcess(String piid,DataObject result) throws Exception{

		// 自动放行
 		ProcessUtil.doAT(piid, this.getUser());

 		// Same lookup as in doNewProcessByPdaid: unassigned or user-assigned tasks under the root
 		// instance where the user is a candidate directly or through a group; the two queries must
 		// be kept in step.
 		StringBuffer sqlBF = new StringBuffer();
		//oracle和postgreSQL 查询语句不一样（0：oracle，1：postgre）
	    if(DatabaseSessionUtil.getDBType() == 0)
	    {
	    	sqlBF.append("    select a.id_, tia.tpid  ");
			sqlBF.append("    from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a,    ");
			sqlBF.append("         bpzone.ti_addition tia    ");
			sqlBF.append("    where a.id_=tia.tid    ");
			sqlBF.append("          AND tia.rootpiid=? ");
			sqlBF.append("           and nvl(A.ASSIGNEE_, ? ) = ?        ");
			sqlBF.append("           AND EXISTS ( SELECT * FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_RU_IDENTITYLINK C    ");
			sqlBF.append("                        WHERE A.ID_ = C.TASK_ID_      ");
			sqlBF.append("                              AND ((c.type_='candidate' AND c.user_id_=? )     ");
			sqlBF.append("                              OR   EXISTS ( SELECT D.GROUP_ID_      ");
			sqlBF.append("                                            FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_ID_MEMBERSHIP D      ");
			sqlBF.append("                                            WHERE D.USER_ID_ = ?       ");
			sqlBF.append("                                                  AND D.GROUP_ID_ = C.GROUP_ID_))) ");

	    }
	    else if(DatabaseSessionUtil.getDBType() == 1)
		{
			sqlBF.append("    select a.id_, tia.tpid  ");
			sqlBF.append("    from "+ProcessConstants.ACTIVITI_DB_NAME+".act_ru_task a,    ");
			sqlBF.append("         bpzone.ti_addition tia    ");
			sqlBF.append("    where a.id_=tia.tid    ");
			sqlBF.append("          AND tia.rootpiid=? ");
			sqlBF.append("           and COALESCE(A.ASSIGNEE_, ? ) = ?        ");
			sqlBF.append("           AND EXISTS ( SELECT * FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_RU_IDENTITYLINK C    ");
			sqlBF.append("                        WHERE A.ID_ = C.TASK_ID_      ");
			sqlBF.append("                              AND ((c.type_='candidate' AND c.user_id_=? )     ");
			sqlBF.append("                              OR   EXISTS ( SELECT D.GROUP_ID_      ");
			sqlBF.append("                                            FROM "+ProcessConstants.ACTIVITI_DB_NAME+".ACT_ID_MEMBERSHIP D      ");
			sqlBF.append("                                            WHERE D.USER_ID_ = ?       ");
			sqlBF.append("                                                  AND D.GROUP_ID_ = C.GROUP_ID_))) ");

		}
		else
		{
			throw new AppException("支持的数据库类型有：oracle、postgre，当前数据库类型为【"+DatabaseSessionUtil.getDBType()+"】，不支持。");
		}
	    
		//执行查询
		sql.setSql(sqlBF.toString());
		// Parameters bind the piid first and then the user id for the four remaining placeholders.
		String userid = this.getUser().getUserid();
		sql.setString(1, piid);
		sql.setString(2, userid);
		sql.setString(3, userid);
		sql.setString(4, userid);
		sql.setString(5, userid);
		DataStore tmpds = sql.executeQuery();
		
		String vtid;
		String vpiid;
		String veid;
		String windowtitle;
		// Only the first row is used; with none, tid is null and windowtitle is empty.
		if(tmpds != null && tmpds.rowCount() != 0)
		{
			vtid = tmpds.getString(0, "id_");
			String tpid = tmpds.getString(0, "tpid");
			
			TDBean tdBean = TDBean.createTDBean(tpid);
			vpiid = piid;
			veid = piid;
			windowtitle=tdBean.getWindowTitle();
		}
		else
		{
			vtid = null;
			vpiid = piid;
			veid = piid;
			windowtitle = "";
		}
		
		JSONObject jobj = new JSONObject();
		jobj.put("tid", vtid);
		jobj.put("piid", vpiid);
		jobj.put("eid", veid);
		jobj.put("windowtitle", windowtitle);
		
		result.put("newprocess_code", "1");
		result.put("newprocess_info", jobj.toString());
		return result;
	}
	

	//开启流程之后判断UTP用来关闭UTP页面
	public DataObject closeUTPEvent(DataObject para) throws Exception
	{
		
		//获得入参
		String tid = para.getString("tid");

		TIBean tiBean = new TIBean(tid);
		String isActive = tiBean.getIsActive();
		String assignee = tiBean.getAssignee();
		
		//判断当前用户是否为活动任务的签收人
		boolean auth;
		// Same test as checkClaim: the task is still active and claimed by the logged-in user.
		if("1".equals(isActive)&&assignee!=null&&this.getUser().getUserid().equals(assignee))
		{
			auth = true;
		}
		else
		{
			auth = false;
		}
		
		DataObject result;
		// Code 2 means the user is not the active claimant and code 1 means they are;
		// closeutp_info is empty in both cases.
		if (!auth) {
			//不是此任务的签收人
			String closeutp_code = "2";
			String closeutp_info = "";
			result = new DataObject();
			result.put("closeutp_code",closeutp_code);
			result.put("closeutp_info",closeutp_info);
		}
		else
		{
			String closeutp_code = "1";
			String closeutp_info = "";
			result = new DataObject();
			result.put("closeutp_code",closeutp_code);
			result.put("closeutp_info",closeutp_info);
		}
		
		return result;
	}

	//获取版本信息
	public DataObject getPDAVersion(DataObject para) throws Exception
	{
		//获取入参
		String pdid = para.getString("pdid");
		String bljgid = para.getString("bljgid");
		
		String pdidCustom = this.getCustomPdid(bljgid, pdid);
		
		// Lists the versions of the organisation's customised definition, not of the standard
		// pdid.
		sql.setSql(" select t.pdaid, t.publish_time  from bpzone.process_define_in_activiti t  where t.pdid=?");
		sql.setString(1, pdidCustom);
		DataStore vdsPDA = sql.executeQuery();
		
		DataObject result = new DataObject();
		result.put("vds", vdsPDA);
		return result;
	}

	/**
	 * 查询当前任务由于超时推送而产生的异常信息
	 */
	public DataObject queryTPWatchdogExceptionInfo(DataObject para) throws AppException
	{
		String tid = para.getString("tid");
		
		//入参检查
		if(tid == null || "".equals(tid))
		{
			throw new AppException("查询当前任务的推送信息时出错：入参tid为空。");
		}
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.tpwathcdog_error_txt error_txt, a.tpwathcdog_error_time error_time   ");
		sqlBF.append("from bpzone.ti_tpwatchdog_error_log a  ");
		sqlBF.append("where a.tid=? ");
		
		sql.setSql(sqlBF.toString());
		sql.setString(1, tid);
		DataStore tmpds = sql.executeQuery();
		// With no log rows an empty DataStore is returned under errords, so the page always finds
		// the key.
		if(tmpds == null || tmpds.rowCount() == 0)
		{
			DataObject result = new DataObject();
			result.put("errords", new DataStore());
			
			return result;
		}
		
		// Only the first row gets the CLOB text converted into error_txt_str; later rows keep the
		// raw column alone.
		tmpds.put(0, "error_txt_str", tmpds.getClobAsString(0, "error_txt"));
		DataObject result = new DataObject();
		result.put("errords", tmpds);
		return result;
	}

	/**
	 * 设置utp界面的标题
	 */
	public DataObject setUTPDisTitle(DataObject para) throws AppException
	{
		// Both parameters default to "" when absent, so absent and empty are rejected by the same
		// checks.
		String tid = para.getString("tid", "");
		String utpdistitle = para.getString("utpdistitle", "");
		
		//tid不能为空
		if(tid == null || "".equals(tid))
		{
			throw new AppException("修改UTP标题出现异常：入参tid不能为空，请在utc页面调用。");
		}
		
		//utpdistitle不能为空
		if(utpdistitle == null || "".equals(utpdistitle))
		{
			throw new AppException("修改UTP标题出现异常：入参utpdistitle不能为空。");
		}
		
		//调用方法，修改utp标题
		ProcessUtil.setUTPDisTitle(tid, utpdistitle);
		
		return null;
	}
	
	/**
	 * 流程开启后初始化业务主体，目前仅检查入参并输出信息。
	 */
	public DataObject initPOInTZ(DataObject para) throws AppException
	{
		//获取入参
		String piid = para.getString("piid");
		String poid_tz = para.getString("poid_tz");
		String polabel_tz = para.getString("polabel_tz");
		
		//入参检查
		if(piid == null || "".equals(piid))
		{
			throw new AppException("初始化业务主体时出错：入参piid不能为空。");
		}
		if(poid_tz == null || "".equals(poid_tz))
		{
			throw new AppException("初始化业务主体时出错：入参poid_tz不能为空。");
		}
		if(polabel_tz == null || "".equals(polabel_tz))
		{
			throw new AppException("初始化业务主体时出错：入参polabel_tz不能为空。");
		}
		
		//目前仅是输出
		System.out.println("开启流程时，在后台初始化业务主体，【piid:" + piid +";poid:"+poid_tz+";polabel:"+polabel_tz+"】");
		
		return null;
	}
}
