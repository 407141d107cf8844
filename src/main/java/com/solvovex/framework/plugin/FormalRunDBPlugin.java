/*
 * A startup plugin that sets FormalRunDB from the sep.syspara row whose csbh is FORMAL_RUN_DB. It
 * accepts "true" or "false" in any case.
 */
package com.solvovex.framework.plugin;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseConfig;

import javax.servlet.ServletContextEvent;

public class FormalRunDBPlugin extends AppPlugIn{
	public void addContent(ServletContextEvent sce,String name){
		// FramePlugIn sets DISABLE_DATABASE from framePlugin.xml, so this check depends on that
		// plugin having run earlier. When the flag is set, no query runs.
		if(DatabaseConfig.DISABLE_DATABASE){ //禁用数据库，则设置为非正式库
			FormalRunDB.setFormalRunDB(false);
			return;
		}
		try {
			sql.setSql(" select csz from sep.syspara where csbh = 'FORMAL_RUN_DB' ");
	        DataStore result = sql.executeQuery();
	        // Exactly one row is required; zero rows or several rows both end in the
	        // not-configured error.
	        if(result.rowCount()==1){
	        	String formalRunDBStr = result.getString(0, "csz");
	        	if(formalRunDBStr!=null && "true".equalsIgnoreCase(formalRunDBStr)){//该正式库配置为true
	        		FormalRunDB.setFormalRunDB(true);//设置为正式库
	        	}else if(formalRunDBStr!=null && "false".equalsIgnoreCase(formalRunDBStr)){//该正式库配置为false
	        		FormalRunDB.setFormalRunDB(false);//设置为非正式库
	        	}else{//数据库中配置的值有误
	        		throw new AppException("数据库sep.syspara中【csbh】为【FORMAL_RUN_DB】所对应的【csz】为【"
	  					  + formalRunDBStr  + "】，合法值为\"true\"或\"false！\"");
	        	}
	        }else{//该数据未配置
	        	throw new AppException("数据库sep.syspara中不存在【csbh】为【FORMAL_RUN_DB】的数据，请检查！ ");
	        }
		} catch (Exception e) {//设置报错信息
			FormalRunDB.setErrMsg(e.getMessage());
			e.printStackTrace();
		}
}
}
