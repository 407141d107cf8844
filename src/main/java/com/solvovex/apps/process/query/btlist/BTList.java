package com.solvovex.apps.process.query.btlist;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

import java.util.Date;

/**
 * 后台任务的查询列表。
 * BTList是对外提供的后台任务查询列表API，与后台任务查询列表相关的操作均通过此
 * 类提供。通过此类可以设置后台任务的查询条件并可根据设置好的条件查询出后台任
 * 务列表。
 * 
 */

public class BTList
{	
	private CurrentUser cuser;
	private DataObject para;//查询条件
	
	public BTList()
	{
		para = new DataObject();
	}
	     	
	/**
	 * 查询obj_id在列表中的后台任务。
	 * @param potypeid 业务实体标识
	 * @param poid 业务实体实例标识
	 * @return 返回执行这条语句之后的BTList对象
	 * @throws AppException
	 */
	public BTList setPoid(String potypeid,String poid) throws AppException 
	{
		para.put("_bt_objectid", poid);
		para.put("_bt_potypeid", potypeid);
		return this;
	}
	
	/**
	 * 查询appid在列表中的后台任务。
	 * @param appid BKO标识
	 * @return 返回执行这条语句之后的BTList对象
	 * @throws AppException
	 */
	public BTList setAppid(String appid) throws AppException 
	{
		para.put("_bt_appid", appid);
		return this;
	}

	/**
	 * 设置是否要查询出状态为未开始执行的后台任务。
	 * @param flag
	 * @return 返回执行这条语句之后的BTList对象
	 * @throws AppException
	 */
	public BTList includeWAITING(boolean flag) throws AppException 
	{
		para.put("_flag_includewatting", flag);
		return this;

	}
	
	/**
	 * 设置是否要查询出状态为正在执行的后台任务。
	 * @param flag
	 * @return 返回执行这条语句之后的BTList对象
	 * @throws AppException
	 */
	public BTList includeDOING(boolean flag) throws AppException 
	{
		para.put("_flag_includedoing", flag);
		return this;
	}
	
	/**
	 * 设置是否要查询出状态为执行完成的后台任务。
	 * @param flag
	 * @return 返回执行这条语句之后的BTList对象
	 * @throws AppException
	 */
	public BTList includeALLDONE(boolean flag) throws AppException 
	{
		para.put("_flag_includealldone", flag);
		return this;
	}

	/**
	 * 设置是否要查询出状态为bko report nothing done执行失败的后台任务。
	 * @param flag
	 * @return 返回执行这条语句之后的BTList对象
	 * @throws AppException
	 */
	public BTList includeFAILED_BY_BKOREPORT_NOTHINGDONE(boolean flag) throws AppException 
	{
		para.put("_flag_includefailed_by_bkoreport_nothingdone", flag);
		return this;
	}
	
	/**
	 * 设置是否要查询出状态为bko exception执行失败的后台任务。
	 * @param flag
	 * @return 返回执行这条语句之后的BTList对象
	 * @throws AppException
	 */
	public BTList includeFAILED_BY_BKOEXCEPTION(boolean flag) throws AppException 
	{
		para.put("_flag_includefailed_by_bkoexception", flag);
		return this;
	}
	
	/**
	 * 设置是否要查询出状态为被其它后台任务cancel required执行失败的后台任务。
	 * @param flag
	 * @return 返回执行这条语句之后的BTList对象
	 * @throws AppException
	 */
	public BTList includeFAILED_BY_CANCEL_REQUIRED(boolean flag) throws AppException 
	{		
		para.put("_flag_includefailed_by_cancel_required", flag);
		return this;
	}

	/**
	 * 设置是否要查询出状态为已放弃的后台任务。
	 * @param flag
	 * @return 返回执行这条语句之后的BTList对象
	 * @throws AppException
	 */
	public BTList includeABORTED(boolean flag) throws AppException 
	{
		
		para.put("_flag_includeaborted", flag);
		return this;
	}
	
	/**
	 * 设置查询出创建时间大于time的后台任务。
	 * @param time
	 * @return 返回执行这条语句之后的BTList对象
	 * @throws AppException
	 */
	public BTList setCreatetimeMin(Date time) throws AppException 
	{
		para.put("_bt_createtimemin", time);
		return this;
	}
	
	/**
	 * 设置查询出创建时间小于time的后台任务。
	 * @param time
	 * @return 返回执行这条语句之后的BTList对象
	 * @throws AppException
	 */
	public BTList setCreatetimeMax(Date time) throws AppException 
	{
		para.put("_bt_createtimemax", time);
		return this;
	}
		
	/**
	 * 执行查询，查询功能由com.solvovex.apps.process.query.btlist.BTListBPO提供。
	 * @return DataStore 后台任务列表。
	 * @throws Exception
	 */
	public DataStore executeQuery() throws Exception
	{
		BPO btListBPO = new BTListBPO();
		
		DataStore pilist = btListBPO.doMethod(GlobalNames.DEFAULT_BIZ, "queryBTList",para,cuser)
				.getDataStore("btlist");
		return pilist;
	}
}
