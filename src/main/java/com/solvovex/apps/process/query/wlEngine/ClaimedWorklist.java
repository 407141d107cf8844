/*
 * Builder for a claimed-task query: each setter writes a condition into para and returns this for
 * chaining. setUserid must be called before executeQuery, which throws without it. executeQuery
 * adds scope "1" and runs WLEngineBPO's queryWorklist as that user, returning the "worklistds"
 * store.
 */
package com.solvovex.apps.process.query.wlEngine;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

public class ClaimedWorklist
{
	/**
	 * Null until setUserid; only the user id is filled in.
	 */
	private CurrentUser cuser;
	/**
	 * Conditions accumulate on one object: a repeated setter overwrites its key, and a reused
	 * instance keeps every earlier condition.
	 */
	private DataObject para = new DataObject();
	
	/**
	 * 设置使用流程引擎的应用系统编号
	 * 
	 * @param pAppid
	 * @return
	 * @throws AppException 
	 */
	public ClaimedWorklist setAppid(String pAppid) throws AppException
	{
		para.put("_process_appid", pAppid);
		return this;
	}

	/**
	 * 设置流程对应的业务单元的编号
	 * 
	 * @param potypeid
	 *            业务单元的类型编号
	 * @param poid
	 *            业务单元的编号
	 * @return
	 * @throws AppException 
	 */
	public ClaimedWorklist setPoid(String potypeid, String poid) throws AppException
	{
		para.put("_process_objectid", poid);
		para.put("_process_potypeid", potypeid);
		return this;
	}

	/**
	 * 设置流程定义编号
	 * 
	 * @param pdid
	 *            流程定义编号
	 * @return
	 * @throws AppException 
	 */
	public ClaimedWorklist setPdid(String pdid) throws AppException
	{
		para.put("_process_pdid", pdid);
		return this;
	}

	/**
	 * 设置待办任务隶属的用户
	 * 
	 * @return
	 */
	public ClaimedWorklist setUserid(String pUserid)
	{
		CurrentUser currentUser = new CurrentUser();
		currentUser.setUserid(pUserid);
		this.cuser = currentUser;
		return this;
	}

	/**
	 * 设置流程参数
	 * 
	 * @param varName
	 *            变量名
	 * @param varValue
	 *            变量值
	 */
	public ClaimedWorklist addPV(String varName, Object varValue) throws AppException
	{
		// The name is stored as given with no prefix added, so it can overwrite keys set by other
		// setters.
		para.put(varName, varValue);
		return this;
	}
	
	/**
     * 设置查询的返回待办结果的最大值
     * @param maxWiNumber
     * @return
     * @throws AppException 
     */
    public ClaimedWorklist setMaxWiNumber(int maxWiNumber) throws AppException
	    {
			para.put("maxWiNumber", maxWiNumber);
			return this;
	    }
	    
    /**
    *
    * 功能描述：设置返回的结果是分组的
    *
    * @param groupNeededFlag
    * @return
    * @throws AppException
     */
    public ClaimedWorklist setGroupNeededFlag(boolean groupNeededFlag) throws AppException
    {
        // Flags are stored as the strings "1" and "0".
        if (groupNeededFlag)
        {
            para.put("groupNeeded","1");
        }
        else
        {
            para.put("groupNeeded","0");
        }
        return this;
    }
    public ClaimedWorklist setAggSupportedFlag(boolean aggSupportedFlag)throws AppException{
    	if(aggSupportedFlag){
    		para.put("aggSupportedFlag","1");
    	}else{
    		para.put("aggSupportedFlag","0");
    	}
    	return this;
    }
    
    public ClaimedWorklist setMobileSupportFlag(boolean mSupportFlag) throws AppException{
    	
    	// Stored as a Boolean, unlike the string flags above.
    	para.put("_process_m_support",mSupportFlag);
    	
    	return this;
    }
    
	/**
	 * 执行查询，得到已认领任务的列表
	 * 
	 * @return 任务列表
	 * @throws Exception 
	 */
	
	public DataStore executeQuery() throws Exception
	{
		if (cuser == null)
		{
			throw new AppException("获取待办事项出错：未指定用户。");
		}
		BPO ibpo = new WLEngineBPO();
		// Written on every run, overriding any "scope" added through addPV.
		para.put("scope", "1");
		DataStore worklistds = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
				"queryWorklist", para, cuser).getDataStore("worklistds");
		return worklistds;
	}
}
