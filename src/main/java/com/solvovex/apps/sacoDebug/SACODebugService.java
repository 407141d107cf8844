/*
 * Runs a named SACO class for debugging, on a DataObject given as XML, and reports the outcome as
 * two strings. dSACOMethod hands the request to SACODebugServiceBPO as an anonymous user and
 * serializes the returned DataObject to XML under outparado. If any exception is thrown, its text
 * goes under exceptioninfo and outparado is left empty, so every path returns both keys.
 */
package com.solvovex.apps.sacoDebug;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.ASOException;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.lesb.workFlow.SIO;

public class SACODebugService extends SIO {
	/**
	 * One BPO instance per service object, reused for every call.
	 */
	BPO mbpo= new SACODebugServiceBPO();
	
	/**
	@param para：
		asofullname：流程节点sao的全路径。格式：包.类名
		inparado：流程节点入参的dataobject对象，格式：xml字符串
	@return：
		exceptioninfo：异常信息 中的一种或几种。
		outparado：流程节点返回的dataobject对象。格式：xml字符串
	 * @throws Exception 
	 */
	public DataObject dSACOMethod(DataObject para) throws Exception {
		DataObject result;
		try {
			// 初始化一个当前用户作为传参
			DataObject outpara=mbpo.doMethod(GlobalNames.DEFAULT_BIZ, "dSACOMethod", para, getAnonymousUser());
			result=new DataObject();
			result.put("exceptioninfo", "");
			result.put("outparado", XMLUtil.DataObjectToXmlString(outpara));
		} catch (ASOException e) {
			e.printStackTrace();
			result=new DataObject();
			result.put("exceptioninfo", "ASOException.stateflag = " + e.getStateFlag()+"</br>ASOException.Message = " + e.getMessage());
			result.put("outparado", "");
		}catch (AppException e) {
			e.printStackTrace();
			result=new DataObject();
			result.put("exceptioninfo", "AppException = " + e.getMessage());
			result.put("outparado", "");
		}catch (Exception e) {
			e.printStackTrace();
			result=new DataObject();
			result.put("exceptioninfo", "Exception = " + e.getMessage());
			result.put("outparado", "");
		}
		return result;
	}

	/**
	 * Builds the user with id anonymous that each call runs under.
	 */
	private CurrentUser getAnonymousUser(){
		CurrentUser cuser=new CurrentUser();
		cuser.setUserid("anonymous");
		cuser.setUsername("匿名");
		return cuser;
	}

}
