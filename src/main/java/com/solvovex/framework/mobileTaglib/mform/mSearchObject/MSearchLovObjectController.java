/*
 * Serves requests for a search list. Each handler reads the session key from the
 * searchObjectSessionid parameter, fetches the MSearchLovObjDataSource stored under it, acts on
 * it, writes the result straight to the response and returns null. formatDataIntoSession must run
 * first, because it builds that instance from a DataObject left in the session under a uuid and
 * stores it under the search key. Handlers that change the selection or the filter put the same
 * instance back under its key after the change. Row numbers in requests are 1-based and are
 * shifted down by one before they reach the data source.
 */
package com.solvovex.framework.mobileTaglib.mform.mSearchObject;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.SessionUtil;
import com.solvovex.framework.workFlow.BizDispatchControler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class MSearchLovObjectController  extends
                BizDispatchControler
{
	/**
	 * Request parameter whose value is the session key of the MSearchLovObjDataSource.
	 */
	public static final String MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA = "searchObjectSessionid";
	
       public MSearchLovObjectController() {
	}
       
  private MSearchLovObjDataSource getSearchLovObjFromSession(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws AppException
	{
		// Throws AppException in three cases: the key parameter is absent, its value is null or
		// empty, or the session holds nothing under that value.
		if (!para.containsKey(MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA))
			throw new AppException("请求的URL中不包含关键字【" + MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA
					+ "】，无法在Session中获取MSearchLovObj实例!");
		String msearchObjSessionID = para.getString(MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA);

		if (msearchObjSessionID == null || "".equals(msearchObjSessionID))
			throw new AppException("请求的URL中键字【" + MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA
					+ "】的值为空，无法在Session中获取MSearchLovObj实例!");
		
		MSearchLovObjDataSource gridSource = (MSearchLovObjDataSource) SessionUtil.getObjectAlone(request,
				msearchObjSessionID);

		if (gridSource == null)
			throw new AppException("SESSION中不存在以【" + msearchObjSessionID + "】为Key的MSearchLovObjDataSource实例!");

		return gridSource;
	}
  
  private void  putMSearchLovObjIntoSession(HttpServletRequest request,
			HttpServletResponse response, DataObject para,MSearchLovObjDataSource gridSource) throws AppException
	{
		if (!para.containsKey(MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA))
			throw new AppException("请求的URL中不包含关键字【" + MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA
					+ "】，无法在Session中获取MSearchLovObj实例!");
		String msearchObjSessionID = para.getString(MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA);

		if (msearchObjSessionID == null || "".equals(msearchObjSessionID))
			throw new AppException("请求的URL中键字【" + MSEARCH_SUBJECT_SESSIONID_KEY_IN_PARA
					+ "】的值为空，无法在Session中获取MSearchLovObj实例!");
		// Stores under the same key that getSearchLovObjFromSession reads, after the same two
		// parameter checks.
		SessionUtil.putObjectAlone(request, msearchObjSessionID, gridSource);

	}
       /**
	 * 从session中取得DataStore，填充数据，将MSearchLovObjDataSource实例放入session，并向响应写出总行数。
	 * 参数1 request
	 * 参数2 response
	 * 参数3 para(请求时传的参数)
	 * 
	 */
	public ModelAndView formatDataIntoSession(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception
	{
		
		String uuid = para.getString("uuid");
		if (uuid == null || "".equals(uuid))
			throw new AppException("请求的URL中不包含关键字uuid，无法在Session中获取DataStore实例!");
		// The uuid entry must hold a DataObject whose __searchlovobjds__ member is the DataStore
		// to load.
		DataObject obj = (DataObject) SessionUtil.getObjectAlone(request, uuid);
		if (obj == null)
			throw new AppException("SESSION中不存在以【" + uuid + "】为Key的DataObject实例!");
		DataStore vds=obj.getDataStore("__searchlovobjds__");
		
		MSearchLovObjDataSource dataSource=new MSearchLovObjDataSource();
		dataSource.fillData(vds);
		
		this.putMSearchLovObjIntoSession(request, response, para, dataSource);
		// The uuid entry is removed only after the new instance is stored, so an exception earlier
		// leaves it in place.
		SessionUtil.removeObjectAlone(request, uuid);
		// The response body is only the row count as text, such as "25".
		ActionUtil.writeMessageToResponse(response, dataSource.getRowCount() + "");
		return null;
	}
	public ModelAndView getAllData(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception
	{
		MSearchLovObjDataSource dataSource = getSearchLovObjFromSession(
				request, response, para);
		String searchAllData = dataSource.getAllRowData();
		ActionUtil.writeMessageToResponse(response, searchAllData);
		return null;
	}
	public ModelAndView getRowsData(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception
	{
		MSearchLovObjDataSource dataSource = getSearchLovObjFromSession(
				request, response, para);
		int startRowNum = para.getInt("startRowNum");
		int endRowNum = para.getInt("endRowNum");
		// Request rows are 1-based and inclusive: startRowNum=1 and endRowNum=10 ask for indexes 0
		// to 9, and getRowsDS clamps values out of range.
		String rowsDataStr = dataSource.getRows(startRowNum - 1, endRowNum - 1);
		ActionUtil.writeMessageToResponse(response, rowsDataStr);
		return null;
	}
	
    public ModelAndView getSelectedDataWithOrgin(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception
	{
		MSearchLovObjDataSource dataSource = getSearchLovObjFromSession(
				request, response, para);
		// Answers from orignDS, so selected rows hidden by the current filter are included.
		String searchSelectedData =dataSource.getSelectedRowDataWithOrgin();
		ActionUtil.writeMessageToResponse(response, searchSelectedData);
		return null;
	}
	
    
    public ModelAndView removeAndSetFilter(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception
	{
    	String filter  = para.getString("filter", "");
		MSearchLovObjDataSource dataSource = getSearchLovObjFromSession(
				request, response, para);
		// Removing first makes the new filter apply to the full row set rather than on top of the
		// previous filter.
		dataSource.removeFilter();
		MSearchLovObjDSView dsView=dataSource.setFilter(filter);
		this.putMSearchLovObjIntoSession(request, response, para, dataSource);
		// Writes the filtered rows as JSON rather than a count.
		ActionUtil.writeMessageToResponse(response, dsView.toJSON());
		return null;
	}
  
    
    public ModelAndView removeFilter(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception
	{
    	
		MSearchLovObjDataSource dataSource = getSearchLovObjFromSession(
				request, response, para);
		dataSource.removeFilter();
		String allData=dataSource.getAllRowData(); 
		
		this.putMSearchLovObjIntoSession(request, response, para, dataSource);
		ActionUtil.writeMessageToResponse(response, allData);
		return null;
	}
    
    public ModelAndView unSelectRow(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception
	{
		MSearchLovObjDataSource dataSource = getSearchLovObjFromSession(
				request, response, para);
		int rowNum = para.getInt("rowNum");
		// An out-of-range rowNum makes unselectRow throw before the session is updated.
		dataSource.unselectRow(rowNum-1);
		this.putMSearchLovObjIntoSession(request, response, para, dataSource);
		ActionUtil.writeMessageToResponse(response, "true");
		return null;
	}
    
    public ModelAndView selectRow(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception
	{
		MSearchLovObjDataSource dataSource = getSearchLovObjFromSession(
				request, response, para);
		int rowNum = para.getInt("rowNum");
		dataSource.selectRow(rowNum-1);
		this.putMSearchLovObjIntoSession(request, response, para, dataSource);
		ActionUtil.writeMessageToResponse(response, "true");
		return null;
	}
    
    public ModelAndView selectAll(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception
	{
		MSearchLovObjDataSource dataSource = getSearchLovObjFromSession(
				request, response, para);
		dataSource.selectAll();
		this.putMSearchLovObjIntoSession(request, response, para, dataSource);
		ActionUtil.writeMessageToResponse(response, "true");
		return null;
	}
    
    public ModelAndView unselectAllWithOrignDS (HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception
	{
		MSearchLovObjDataSource dataSource = getSearchLovObjFromSession(
				request, response, para);
		// Clears the flags in orignDS, so rows hidden by a filter are unselected too.
		dataSource.unselectAllWithorignDS();
		this.putMSearchLovObjIntoSession(request, response, para, dataSource);
		ActionUtil.writeMessageToResponse(response, "true");
		return null;
	}
    
    
	public ModelAndView getContentDataByValue(HttpServletRequest request,
			HttpServletResponse response, DataObject para) throws Exception
	{
		try
		{
			 
			String conditionValue = para.getString("conditionValue", "");
			MSearchLovObjDataSource dataSource = getSearchLovObjFromSession(
					request, response, para);
			// Every search starts from the unfiltered rows, so conditions do not build up across
			// requests.
			dataSource.removeFilter();
			if (conditionValue.equals("")) {
                dataSource.getAllRowData();
                this.putMSearchLovObjIntoSession(request, response, para,
					dataSource);
			    // With an empty condition the reply is the total row count after the filter is
			    // removed.
			    ActionUtil.writeMessageToResponse(response, dataSource.getRowCount()
			    		+ "");
		    }else{
			String selectedKeys= para.getString("searchKeys");
			// Worked example: searchKeys "code,name" with conditionValue "x" gives " code like x
			// or name like x".
			String filterStr="";
			String[] keys=selectedKeys.split(",");
			// 以 or 连接各检索列的 like 条件
			for(int i=0;i<keys.length;i++){
				String perKeyString=keys[i];
				if(i==0){
					filterStr+=" "+perKeyString+" like "+conditionValue; 
				}else{
					filterStr+="  or "+perKeyString+" like "+conditionValue;
				}
			}
			// The reply is the number of matching rows, not the rows themselves.
			MSearchLovObjDSView dataSourceDSView= dataSource.setFilter(filterStr);
			this.putMSearchLovObjIntoSession(request, response, para,dataSource);
			ActionUtil.writeMessageToResponse(response, dataSourceDSView.size()+ "");
		  }
			return null;
		}
		catch (Exception e)
		{
			// Any exception, including the AppExceptions thrown above, is rethrown wrapped in a
			// new AppException.
			throw new AppException(e);
		}
	}
}
