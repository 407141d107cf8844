/*
 * Web entry points for the SQL trial page. The two query handlers each build a DataViewBPO, invoke
 * it by method name under the default business id with the request's user, and forward the
 * resulting DataObject to tryToExecuteSql.jsp. exportToFile skips the BPO: it formats the SQL text
 * and streams it back as a downloadable text file.
 */
package com.solvovex.framework.dataView;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.systemmonitor.BasicFormatterImpl;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class DataViewControler extends BizDispatchControler
{
  
	public ModelAndView  tryToExecuteSqlWithIn300(HttpServletRequest request, HttpServletResponse response, DataObject  para)throws Exception{
	    DataObject vdo = new DataObject();
	    BPO ibpo = newBPO(DataViewBPO.class);
	    // The BPO method is named by a string, so renaming the DataViewBPO method also requires
	    // changing this literal.
	    vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"tryToExecuteSqlWithIn300", para,getUser(request));
	    return forward(GlobalNames.DEFAULT_BIZ, "/jsp/dataView/tryToExecuteSql.jsp",vdo);
    }
    
	public ModelAndView  tryToExecuteSqlAll(HttpServletRequest request, HttpServletResponse response, DataObject  para)throws Exception{
	    DataObject vdo = new DataObject();
	    BPO ibpo = newBPO(DataViewBPO.class);
	    vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,"tryToExecuteSqlAll", para,getUser(request));
	    return forward(GlobalNames.DEFAULT_BIZ, "/jsp/dataView/tryToExecuteSql.jsp",vdo);
	}
	
    //将格式化后的SQL导出为文本文件
	public ModelAndView exportToFile(HttpServletRequest request, HttpServletResponse response, DataObject para)  throws Exception
	{
		OutputStream os = null;
		String sqlString = para.getString("trysqlstr");
		BasicFormatterImpl formator= new BasicFormatterImpl();
		String sqlStrFormatted = formator.formatSql(sqlString);
		
		// Headers are set before the output stream is obtained and written, because they cannot be
		// added once the response is committed.
		response.setHeader("Content-disposition", "attachment;filename=sql.txt");
		response.setContentType("application/octet-stream; charset=utf-8");
		try
		{
			os = response.getOutputStream();
			// The bytes are encoded as UTF-8, which matches the charset declared in the content
			// type.
			os.write(sqlStrFormatted.getBytes("UTF-8"));
		} catch (IOException ex)
		{
			// IOException is wrapped as AppException, and the finally block still closes the
			// stream.
			throw new AppException(ex);
		} finally
		{
			if (os != null)
				os.close();
		}
	
		// Returning null tells Spring to render no view, because the response body has already
		// been written.
		return null;
	}

}
