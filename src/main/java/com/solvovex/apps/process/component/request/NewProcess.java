/*
 * Drives the opening of process instances. It checks whether a user holds a role allowed to start
 * a process, lists those roles, and detects instances that already exist for one business subject.
 * It also validates required variables and builds the variable map that WorkflowAPI receives.
 * createPI calls checkCreatePIPara, then genCreatePIPara, then wfAPI.createPI, in that order. Role
 * matching compares engine group ids with roleid, roleeffectmode and the organisation id joined
 * into one string. The wfAPI field is the only instance state.
 */
package com.solvovex.apps.process.component.request;

import com.solvovex.apps.process.bean.PDABean;
import com.solvovex.apps.process.bean.PDBean;
import com.solvovex.apps.process.engine.WorkflowAPI;
import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.apps.process.util.ProcessTool;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.lesb.serviceclient.LocalServiceClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

/**
 * 此对象用于提供开启流程的总控接口。
 * 
 */
public class NewProcess {
	/**
	 * Shared engine facade, taken once per NewProcess; createPI uses it to start the instance.
	 */
	WorkflowAPI wfAPI	= WorkflowAPI.getDefaultWorkflowAPI();
	
	/**
	 * 
	 * @param userid 用户ID,不可为空。
	 * @param bljgid 办理机构ID,不可为空。
	 * @param pdid 待开启的流程ID，不可为空。
	 * @param dptdid 不可为空。
	 * @param toccode 业务对象的代码值，可以为空。
	 * @return true-有权开启，false-无权开启。
	 * @throws AppException
	 */
	public boolean checkNewProcessAuth(String userid,String bljgid,String pdid,String dptdid,String toccode) throws AppException{
		// The result starts as true and becomes false only when the query finds no matching
		// membership row.
		boolean z=true;
		if(userid==null||"".equals(userid))
			throw new AppException("校验流程开启权限时出现异常：入参userid为空。");
		if(bljgid==null||"".equals(bljgid))
			throw new AppException("校验流程开启权限时出现异常：入参bljgid为空。");
		if(pdid==null||"".equals(pdid))
			throw new AppException("校验流程开启权限时出现异常：入参pdid为空。");
		if(dptdid==null||"".equals(dptdid))
			throw new AppException("校验流程开启权限时出现异常：入参dptdid为空。");

		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select 1\t\t\t\t ");
		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_membership a ,\t\t\t\t ");
		sqlBF.append("     bpzone.dutyposition_task_role e\t\t\t\t ");
		// The group id is a plain SQL concatenation: roleid "R1", mode "A" and bljgid "100" must
		// match group "R1A100".
		sqlBF.append("where a.group_id_=e.roleid||e.roleeffectmode||?\t\t\t\t ");
		sqlBF.append("      and e.pdid=?\t\t\t\t ");
		sqlBF.append("      and e.dptdid=?\t\t\t\t ");
		sqlBF.append("      and a.user_id_=? ");
		// toccode is optional. The extra condition and its fifth bound parameter are both added
		// only when it is non-empty, so the two tests must stay in step.
		boolean hasToccode=toccode!=null&&!"".equals(toccode);
		if(hasToccode)
			sqlBF.append("      and e.toccode=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, bljgid);
		sql.setString(2, pdid);
		sql.setString(3, dptdid);
		sql.setString(4, userid);
		if(hasToccode)
			sql.setString(5, toccode);
		DataStore	tmpds	= sql.executeQuery();
		if (tmpds == null||tmpds.rowCount()==0) 
			z=false;//没有权限
		return z;
	}
	/**
	 * 获取指定机构、业务下所有有权开启流程的角色。
	 * @param bljgid 办理机构Id。不可为空。
	 * @param pdid 流程定义Id。不可为空。
	 * @param dptdid 不可为空。
	 * @param toccode 业务对象的代码值，可以为空。
	 * @return 角色数组，数组中的每个元素包含一个角色的ID和角色名。
	 * @throws AppException 
	 * @throws BusinessException 
	 */
	public JSONArray getNewProcessRoleInfo(String bljgid,String pdid,String dptdid,String toccode) throws AppException, BusinessException{
		if(bljgid==null||"".equals(bljgid))
			throw new AppException("获取有权开启流程的角色时出现异常：入参bljgid为空。");
		if(pdid==null||"".equals(pdid))
			throw new AppException("获取有权开启流程的角色时出现异常：入参pdid为空。");
		if(dptdid==null||"".equals(dptdid))
			throw new AppException("获取有权开启流程的角色时出现异常：入参dptdid为空。");

		Sql sql = new Sql();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength(0);
		sqlBF.append("select a.id_ roleid, a.name_ rolename  ");
		sqlBF.append("from "+ProcessConstants.ACTIVITI_DB_NAME+".act_id_group a ,    ");
		sqlBF.append("     bpzone.dutyposition_task_role e ");
		// Groups are matched on the same roleid||roleeffectmode||bljgid string used in
		// checkNewProcessAuth.
		sqlBF.append("where a.id_=e.roleid||e.roleeffectmode||?  ");
		sqlBF.append("      and e.pdid=? ");
		sqlBF.append("      and e.dptdid=? ");
		boolean hasToccode=toccode!=null&&!"".equals(toccode);
		if(hasToccode)
			sqlBF.append("      and e.toccode=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, bljgid);
		sql.setString(2, pdid);
		sql.setString(3, dptdid);
		if(hasToccode)
			sql.setString(4, toccode);
		DataStore	tmpds	= sql.executeQuery();
		// When no role is configured, a BusinessException is thrown instead of an empty array
		// being returned.
		if (tmpds == null||tmpds.rowCount()==0) 
			throw new BusinessException("获取有权开启流程的角色时出错：当前系统中未配置在机构["+bljgid+"]下办理业务["+pdid+"]的角色。");
		JSONArray rolearr=new JSONArray();
		for(int i=0;i<tmpds.rowCount();i++){
			String roleid=tmpds.getString(i, "roleid");
			String rolename=tmpds.getString(i, "rolename");
			// Each element is one string in the form "[roleid]:rolename", for example
			// "[R1A100]:Clerk".
			rolearr.put("["+roleid+"]:"+rolename);
		}
		return rolearr;
	}

	
	/**
	 * 校验所给业务对象在既定的一主体多流程业务流程中是否存在流程实例。
	 * @param pdaBean:流程代理对象。
	 * @param para:业务参数。
	 * @return 一主体多流程标志、已存在的流程实例数以及第一个流程实例的ID(如果有的话)。
	 * @throws AppException
	 */
	public DataObject checkYztdlc(PDABean pdaBean,DataObject para) throws AppException{
		// 检查流程是否一主体多流程，返回的结果要能够标志是否一主体多流程。如果是，则返回符合要求的流程实例。
		String yztdlc=pdaBean.getYztdlc();
		// A missing yztdlc setting is an error; a value of "0" means no check is done.
		if(yztdlc==null||"".equals(yztdlc)){
			throw new AppException("流程定义["+pdaBean.getPdaid()+"]未配置一主体多流程。");
		}
		DataObject result=new DataObject();
		if("0".equals(yztdlc)){
			result.put("yztdlc","0");
			result.put("picount", 0);
		}else{
			String poidDefine=pdaBean.getPoid();//申报号主客体定义
			// With no poid definition the result looks the same as yztdlc "0", so callers cannot
			// tell the two cases apart.
			if(poidDefine==null||"".equals(poidDefine)){
				result.put("yztdlc","0");//未配置，则不用校验
				result.put("picount", 0);
			}else{
				ProcessTool protool=new ProcessTool();
				// The poid template is filled from para, and that value is then matched against
				// pi_view.poid.
				String poid=protool.replaceVarnameInConfig(poidDefine, para);
				//查找符合要求的流程实例
				Sql sql = new Sql();
				StringBuffer sqlBF = new StringBuffer();
				sqlBF.setLength(0);
				sqlBF.append("select t.piid   ");
				sqlBF.append("from bpzone.pi_view t  ");
				sqlBF.append("where t.standardpdid=? and t.poid=? ");
				sql.setSql(sqlBF.toString());
				sql.setString(1, pdaBean.getStandardPdid());
				sql.setString(2, poid);
				DataStore	pilist	= sql.executeQuery();
				// With no match only yztdlc and picount 0 are returned; pdaid and piid appear only
				// when instances exist.
				if(pilist==null||pilist.rowCount()==0){
					result.put("yztdlc", yztdlc);
					result.put("picount", 0);
				}else{
					// There is no ORDER BY, so piid is whichever row the database returns first,
					// while picount is the total number of rows.
					String piid=pilist.getString(0, "piid");
					int picount=pilist.rowCount();
					result.put("yztdlc", yztdlc);
					result.put("picount", picount);
					result.put("pdaid", pdaBean.getPdaid());
					result.put("piid", piid);
				}
			}
		}
		return result;
	}	
	
	/**
	 * 根据所给参数，生成流程实例。
	 * @param pdaBean
	 * @param para
	 * @return 流程实例ID
	 * @throws AppException
	 * @throws UnsupportedEncodingException
	 */
	public String createPI(PDABean pdaBean,DataObject para) throws AppException, UnsupportedEncodingException{
		// 检查一下传入的领域流程需要的参数
		checkCreatePIPara(pdaBean,para);
		// 按照引擎需要根据传入的参数生成相应的参数列表 DataObject
		DataObject varObj=genCreatePIPara(pdaBean,para);
		// 调用引擎的服务，按照指定的流程代理开启流程
		String pdaid=pdaBean.getPdaid();
		// Validation runs before genCreatePIPara, which removes keys from para, so a missing
		// variable is reported before para is changed.
		return wfAPI.createPI(pdaid, varObj);
	}
	
	/**
	 * 根据所给流程代理，校验给定参数中是否传入了必须的变量。
	 * @param pdaBean:流程代理对象。
	 * @param para:业务参数。
	 * @throws AppException
	 */
	private void checkCreatePIPara(PDABean pdaBean,DataObject para) throws AppException{
		// Only the presence of each key is tested; a key mapped to null or "" passes. The first
		// missing name throws.
		List<String> requiredVarList=pdaBean.getRequiredVarList();
		if(requiredVarList==null||requiredVarList.size()==0)//未配置
			return;
		for(int j=0;j<requiredVarList.size();j++){
			String varName=requiredVarList.get(j);
			if(!para.containsKey(varName))
				throw new AppException("开启流程时未传入参数["+varName+"]。");
		}
	}
	/**
	 * 根据所给需要校验的变量列表,校验给定参数中是否传入了必须的变量。
	 * @throws AppException
	 */
	public void checkCreatePIPara(List<String> requiredVarList,DataObject para) throws AppException{
		// This does the same check as the private overload, against a list the caller supplies.
		if(requiredVarList==null||requiredVarList.size()==0)//未配置
			return;
		for(int j=0;j<requiredVarList.size();j++){
			String varName=requiredVarList.get(j);
			if(!para.containsKey(varName))
				throw new AppException("开启流程时未传入参数["+varName+"]。");
		}
	} 
	/**
	 * Builds the engine variables from the agent's settings plus every remaining entry of para. It
	 * changes para by removing tocdmbh, toccode, _user, _random and pdaid.
	 */
	public DataObject  genCreatePIPara(PDABean pdaBean,DataObject para) throws AppException, UnsupportedEncodingException{ 
		String process_name=pdaBean.getPdlabel();
		String pdid=pdaBean.getPdid();
		String pdaid=pdaBean.getPdaid();
		String appid_pd=pdaBean.getWso_appid();
		String appid=BusinessNames.APPID;
		// If BusinessNames.APPID is empty, the agent's wso appid is used instead, whereas the
		// other overload throws.
		if(appid==null||"".equals(appid))
			appid=appid_pd;
 
		DataObject	variables	= new DataObject();
		// The pattern has two spaces between date and time and stops at minutes.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
		String process_start_time = sdf.format( new Date());
		//固定字段的处理：开启时间、流程定义id、流程定义名称、流程定义代理id、应用id、路径变迁键值
		//流程开启时间
		variables.put("_process_start_time", process_start_time);
		//流程定义ID
		variables.put("_process_pdid", pdid);
		// The standard pdid comes from para first, then from the process definition, then falls
		// back to pdid itself.
		String standard_pdid=para.getString("_process_standard_pdid", "");
		if(standard_pdid==null||"".equals(standard_pdid)){
			PDBean pdBean=PDBean.createPDBean(pdid);
			standard_pdid=pdBean.getStandardPdid();
			if(standard_pdid==null||"".equals(standard_pdid))
				standard_pdid=pdid;
		}
		variables.put("_process_standard_pdid", standard_pdid);
		//流程定义名
		variables.put("_process_name", process_name);
		//流程定义代理id
		variables.put("_process_pdaid", pdaid);
		//应用id
		variables.put("_process_appid", appid);		
		//路径变迁键值
		variables.put("pathkey", "");
		//从变量列表中识别里面要存入的扩展变量
		//流程扩展变量列表
		if(para.containsKey("tocdmbh")&&para.containsKey("toccode")){
			String tocdmbh=para.getString("tocdmbh");
			String toccode=para.getString("toccode");
			String	tocdmbh_varname	="_process_"+tocdmbh;
			// tocdmbh "ABC" with toccode "X1" stores "X1" under "_process_abc".
			variables.put(tocdmbh_varname.toLowerCase(), toccode);//将该参数变量放置到流程变量中，其名称同代码名（小写）
			para.remove("tocdmbh");
			para.remove("toccode");
		}
		if(para.containsKey("_user"))
			para.remove("_user");
		if(para.containsKey("_random"))
			para.remove("_random");	
		if(para.containsKey("pdaid"))
			para.remove("pdaid");
		// The remaining para entries are copied after the fixed keys, so a para key with the same
		// name, such as pathkey, overwrites the fixed value.
		Iterator<?> varKeys=para.keySet().iterator();
		while(varKeys.hasNext()){
			String varKey=(String)varKeys.next();
			Object varValue=para.get(varKey);
			if(varValue instanceof String){
				// Encoded and decoded as GBK, so text GBK can hold passes unchanged; only String
				// values are converted, others pass unchanged.
				String varValue1=new String(((String)varValue).getBytes("GBK"),"GBK");
				varValue=varValue1;
			}
			variables.put(varKey, varValue);
		}
		return variables;
	}
	/**
	 * 根据传入的参数，生成同引擎约定的流程开启参数。
	 * @param pdid
	 * @param pdaid
	 * @param pdlabel
	 * @param para
	 * @return 流程开启参数
	 * @throws AppException
	 */
	public DataObject  genCreatePIPara(String pdid,String pdaid,String pdlabel,DataObject para) throws AppException{
	
		// Unlike the PDABean overload, this one has no appid fallback and sets no start time or
		// process name.
		String appid=BusinessNames.APPID;
		if(appid==null||"".equals(appid))
			throw new AppException("生成开启流程参数时出现异常：当前系统未配置appid。");
		DataObject	variables	= new DataObject();
		//流程定义ID
		variables.put("_process_pdid", pdid);
		// The same standard-pdid fallback chain applies: para, then the process definition, then
		// pdid.
		String standard_pdid=para.getString("_process_standard_pdid", "");
		if(standard_pdid==null||"".equals(standard_pdid)){
			PDBean pdBean=PDBean.createPDBean(pdid);
			standard_pdid=pdBean.getStandardPdid();
			if(standard_pdid==null||"".equals(standard_pdid))
				standard_pdid=pdid;
		}
		variables.put("_process_standard_pdid", standard_pdid);
		//流程定义代理id
		variables.put("_process_pdaid", pdaid);
		//应用id
		variables.put("_process_appid", appid);		
		//路径变迁键值
		variables.put("pathkey", "");
	
	//从变量列表中识别里面要存入的扩展变量
	//流程扩展变量列表
	if(para.containsKey("tocdmbh")&&para.containsKey("toccode")){
		String tocdmbh=para.getString("tocdmbh");
		String toccode=para.getString("toccode");
		String	tocdmbh_varname	="_process_"+tocdmbh;
		variables.put(tocdmbh_varname.toLowerCase(), toccode);//将该参数变量放置到流程变量中，其名称同代码名（小写）
		para.remove("tocdmbh");
		para.remove("toccode");
	}
	if(para.containsKey("_user"))
		para.remove("_user");
	if(para.containsKey("_random"))
		para.remove("_random");	
	if(para.containsKey("pdaid"))
		para.remove("pdaid");
	Iterator<?> varKeys=para.keySet().iterator();
	while(varKeys.hasNext()){
		String varKey=(String)varKeys.next();
		Object varValue=para.get(varKey);
		if(varValue instanceof String){
			try {
				String varValue1=new String(((String)varValue).getBytes("GBK"),"GBK");
				varValue=varValue1;
			} catch (UnsupportedEncodingException e) {
				// The checked encoding exception is wrapped so that this overload throws only
				// AppException.
				throw new AppException(e);
			}
		}
		variables.put(varKey, varValue);	
	}
		return variables;
	}
	/**
	 * Gets a display label for poid, falling back to "未定义" whenever the lookup throws.
	 */
	private String getPolabelByPoid(String poid,PDABean pdaBean) throws AppException {
	    String polabel="未定义";
		String wsoFullName=pdaBean.getWso_fullname();
		String wsoAppid=pdaBean.getWso_appid();
		String appid_current=BusinessNames.APPID;
		// A remote call is used when the wso belongs to another application other than
		// "SEFSupportApp"; otherwise the class is called in-process.
		if(!wsoAppid.equals(appid_current)&&!wsoAppid.equals("SEFSupportApp")){//需要走服务
			try {
				String serviceName = wsoAppid+"_AFSService";
				DataObject paraGet = new DataObject();
				paraGet.put("wsoFullName", wsoFullName);
				paraGet.put("poid", poid);
				
				// The service name is the wso appid plus "_AFSService"; when the reply has no
				// polabel, the result is "0".
				polabel = LocalServiceClient.invokeService(serviceName, "getPolabel",
						paraGet).getString("polabel", "0");
			} catch (Exception e) {
				polabel="未定义";
			}
		}else{//直接执行
			Class<?> wsoClass;
			try {
				wsoClass = Class.forName(wsoFullName);
				Method method = wsoClass.getDeclaredMethod("getPolabel", new Class[] { String.class });
				// The method is looked up as getPolabel(String) on a new instance made through the
				// no-argument constructor, so a missing method or constructor leads to the "未定义"
				// fallback.
				polabel = (String) method.invoke(wsoClass.newInstance(), new Object[] { poid });
			} catch (Exception e) {
				polabel="未定义";
			}
		}
		return polabel;
	}

	
	
}
