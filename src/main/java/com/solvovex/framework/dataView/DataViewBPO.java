/*
 * Runs a user-supplied SQL query in trial mode and packages the rows for display. Both methods
 * read the text from the para key trysqlstr. They reject it when it is empty, or when it fails the
 * write-keyword check or Sql.isQueryOnly. They then run it through the inherited sql object and
 * return sqlresult together with the strings rowsgot, allrows and showgetallrowsbtn. Database
 * errors raised as AppException are rethrown as BusinessException with the original message
 * inside.
 */
package com.solvovex.framework.dataView;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.BPO;

public class DataViewBPO extends BPO
{
  
  public DataObject tryToExecuteSqlWithIn300(DataObject para)
    throws AppException, BusinessException
  {
	  try{
	    String trysqlstr = para.getString("trysqlstr","");
	    if(   trysqlstr== null || "".equals(trysqlstr)){
	    	throw new BusinessException("试执行的sql为空，请检查!");
	    }
	    // The keyword test is a case-insensitive substring search over the whole text, so the
	    // words match inside identifiers or literals too.
	    if(   trysqlstr.toLowerCase().indexOf("insert")>-1 ||
	    	   trysqlstr.toLowerCase().indexOf("update")>-1 ||
	    	   trysqlstr.toLowerCase().indexOf("delete")>-1 ||
	    	   !Sql.isQueryOnly(trysqlstr)   ){
	    	throw new BusinessException("试执行的sql只能用作查询、不能包含【insert】、【delete】、【update】关键字!");
	    }
	    
	    //取记录总数
	    String testCntSqlStr = "select count(*) count from ("+trysqlstr+")";
	    sql.setSql(testCntSqlStr);
	    // Counts the rows by wrapping the query as a subquery, so the total is known before any
	    // rows are fetched and decides which branch follows.
	    int cnt = sql.executeQuery().getInt(0, "count");
	    
	    DataObject ret;
	    // Example: a count of 1200 fetches the first 300 rows through rownum and returns rowsgot
	    // 300, allrows 1200 and showgetallrowsbtn true. A count of 300 or less runs the query
	    // unwrapped, and both counts then equal the fetched row total.
	    if(cnt > 300){
	    	//执行前300条，作为试执行
		    String less300SqlStr ="select * from ("+trysqlstr+") where rownum <= 300";
		    sql.setSql(less300SqlStr);
		    DataStore sqlresult = sql.executeQuery();
		    ret = new DataObject();
		    ret.put("sqlresult", sqlresult);
		    ret.put("showgetallrowsbtn", "true");
		    ret.put("rowsgot", Integer.toString(sqlresult.rowCount()));
		    ret.put("allrows", Integer.toString(cnt));
	    }else{
	    	// This branch executes the query a second time after the count, this time to fetch the
	    	// rows themselves.
	    	sql.setSql(trysqlstr);
	    	DataStore sqlresult = sql.executeQuery();
	    	ret = new DataObject();
	    	ret.put("sqlresult", sqlresult);
	    	ret.put("showgetallrowsbtn", "false");
	    	ret.put("rowsgot", Integer.toString(sqlresult.rowCount()));
	    	ret.put("allrows", Integer.toString(sqlresult.rowCount()));
	    }
	    return ret;
	  }catch(AppException ex){
		  throw new BusinessException("SQL执行出错:【"+ex.getMessage()+"】");
	  }
  }

  /**
   * Serves the full-result request: it runs the query with no count and no row limit, returning
   * the same keys with the button flag false.
   */
  public DataObject tryToExecuteSqlAll(DataObject para)throws AppException, BusinessException
  {
	  try{
		  String trysqlstr = para.getString("trysqlstr",""); 
		  if(trysqlstr == null || "".equals(trysqlstr)){
			  throw new BusinessException("试执行的sql为空，请检查!");
		  }
		  if(   trysqlstr.toLowerCase().indexOf("insert")>-1 ||
			   trysqlstr.toLowerCase().indexOf("update")>-1 ||
			   trysqlstr.toLowerCase().indexOf("delete")>-1 ||
			   !Sql.isQueryOnly(trysqlstr)   ){
			  throw new BusinessException("试执行的sql只能用作查询、不能包含【insert】、【delete】、【update】关键字!");
		  }

		  sql.setSql(trysqlstr);
		  DataStore sqlresult = sql.executeQuery();
		  DataObject ret = new DataObject();
		  ret.put("sqlresult", sqlresult);
		  ret.put("showgetallrowsbtn", "false");
		  ret.put("rowsgot", Integer.toString(sqlresult.rowCount()));
		  ret.put("allrows", Integer.toString(sqlresult.rowCount()));
		  return ret;
	  }catch(AppException ex){
		  throw new BusinessException("SQL执行出错:【"+ex.getMessage()+"】");
	  }
  }

}
