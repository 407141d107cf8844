package com.solvovex.apps.process.query.wlEngine;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

/**
 * Collects query parameters in one map. Each setter returns this for chaining, and executeQuery
 * passes the map to WLEngineBPO.
 */
public class Worklist 
{
  private CurrentUser cuser;
  private DataObject para = new DataObject();

  /** 设置
   * @param pAppid 流程按应用类型查询，应用的id
   * @return Worklist　获取待办事项的类
   * @throws AppException
   */
  public Worklist setAppid(String pAppid) throws AppException
  {
    para.put("_process_appid",pAppid);
    return this;
  }

  /**
   * @param potypeid 流程按流程类型查询，流程的id
   * @param poid 流程按流程id查询，指定流程的id
   * @return 工作清单类
   * @throws AppException
   */
  public Worklist setPoid(String potypeid, String poid)
      throws AppException
  {
    para.put("_process_objectid", poid);
    para.put("_process_potypeid", potypeid);
    return this;
  }

  /**
   * @param pdid 流程按活动类型查询，指定活动定义的id
   * @see #setPoid(String, String)
   * @return 清单类
   * @throws AppException
   */
  public Worklist setPdid(String pdid) throws AppException
  {
    para.put("_process_pdid",pdid);
    return this;
  }

  /**
   * @param pUserid 用户的id
   * @return Worklist工作清单类
   */
  public Worklist setUserid(String pUserid)
  {
    // Replaces any earlier user. The CurrentUser built here carries only the user id.
    CurrentUser currentUser = new CurrentUser();
    currentUser.setUserid(pUserid);
    cuser = currentUser;
    return this;
  }

  /**
   * @param varName 流程参数名
   * @param varValue 流程参数值
   * @return 清单类
   * @throws AppException
   */
  public Worklist addPV(String varName, Object varValue)
  throws AppException
  {
    // Shares the map with the named setters, so a name such as "_process_appid" overwrites that
    // setting and the last call wins.
    para.put(varName,varValue);
    return this;
  }

  public Worklist setMaxWiNumber(int maxWiNumber)
  throws AppException
  {
    para.put("maxWiNumber",maxWiNumber);
    return this;
  }

  public Worklist setGroupNeededFlag(boolean groupNeededFlag)
  throws AppException
  {
    // Stored as the strings "1" and "0", while setMobileSupportFlag stores a Boolean.
    if(groupNeededFlag)
      para.put("groupNeeded","1");
    else
      para.put("groupNeeded","0");
    return this;
  }

  public Worklist setAggSupportedFlag(boolean aggSupportedFlag)
  throws AppException
  {
    if(aggSupportedFlag)
      para.put("aggSupportedFlag","1");
    else
      para.put("aggSupportedFlag","0");
    return this;
  }

  /**
   * 设置移动支持选项
   * @param mSupportFlag 是否支持移动查询
   * @return 工作清单类
   * @throws AppException
   */
  public Worklist setMobileSupportFlag(boolean mSupportFlag)throws AppException
  {
    para.put("_process_m_support", mSupportFlag);
    return this;
  }

  /**
   * 实行查询工作清单
   * @throws Exception
   * @return DataStore 流程查询结果
   */
  public DataStore executeQuery() throws Exception
  {
    // A user must have been set; parameters alone are not enough.
    if(cuser==null)
    { throw new AppException("获取待办事项出错：未指定用户。");}
    BPO ibpo = new WLEngineBPO();

    // Set last, so "scope" is always "3" whatever addPV supplied.
    para.put("scope","3");
    // The result must contain a "worklistds" store.
    return ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"queryWorklist", para,cuser).getDataStore("worklistds");
  }
}
