/*
 * Manages upgrade notes for the current system: importing an uploaded Excel log into the header,
 * detail and per-user read tables, subscribing users to sub-systems, listing their notes and
 * marking them read. The database methods share the inherited sql object, setting a statement
 * before binding it. importUpdateLog prepares the detail insert, insertLog2DB only binds and
 * batches rows into it, and importUpdateLog executes that batch once all sheets are read. Read
 * state lives in sep.updatelog_read, with '0' for unread and '1' for read, and subscriptions live
 * in sep.updatelog_custom, which the listing queries join so users see only sub-systems they
 * subscribe to. BubanStandard.BUBAN_STANDARD only switches whether log IDs are bound as BigDecimal
 * or String.
 */
package com.solvovex.framework.updateLog;

import com.solvovex.framework.bubanStandard.BubanStandard;
import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.ExcelTool;
import com.solvovex.framework.util.ExcelToolWithPOI;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.BPO;

import java.io.InputStream;
import java.util.Date;

import jxl.Sheet;
import jxl.Workbook;

import org.springframework.web.multipart.commons.CommonsMultipartFile;

public class UpdateLogBPO extends BPO{
	
	/**
	 * Imports one uploaded workbook as a new upgrade log. It derives the version and owning app
	 * from the file name, rejects duplicates and logs of other systems, and writes the header row.
	 * It then batches detail rows from each sheet whose requirement-number cell names this
	 * database, and seeds an unread record for each subscribed user. It always returns null, and
	 * the finally block closes the workbook and stream even when a check throws.
	 */
	public DataObject importUpdateLog(DataObject para) throws Exception {
		CommonsMultipartFile file = (CommonsMultipartFile) para.getObject("importLogFile");
		InputStream logFileInStream = ExcelToolWithPOI.getStreamByFile(file);
		Workbook rwb = null;
		try {
		//根据文件名称获取版本号及对应appId
		String fileName = file.getOriginalFilename();
		// Dropping the last four characters removes a three-letter extension and its dot:
		// 'ABC1.2.3.xls' gives the version 'ABC1.2.3'.
		String version = fileName.substring(0, fileName.length() - 4);
		// Keeps everything before the character that precedes the first dot, so 'ABC1.2.3' gives
		// appName 'ABC'. A version with no dot makes indexOf return -1, and substring then throws.
		String appName = version.substring(0, version.indexOf(".")-1);
		// Stays empty when no app_info row matches the derived name.
		String appid = "";
		
		sql.setSql(" select parent from sep.app_info where appname = ?");//升级日志所属作为顶层应用的父应用ID
		sql.setString(1, appName);
		DataStore appidDs = sql.executeQuery();
		// If several apps share the name, only the first row's parent is used.
		if (appidDs.rowCount() > 0) {
			appid = appidDs.getString(0, "parent");
		}
		//根据序列生成日志ID
		String logID = DBUtil.getSequence("SEP.SEQ_UPDATELOGID");
		//根据appid和版本号看升级日志是否已导入
		sql.setSql(" select 1 from sep.updatelog_natl where version=? and appID = ?");
		sql.setString(1,version);
		// appid is upper-cased here and in both header inserts, so the lookup compares against the
		// same form that is stored.
		sql.setString(2,appid.toUpperCase());
		DataStore dsTemp = sql.executeQuery();
		// A matching version for the same app aborts the import before anything is written, so
		// re-importing the same file is refused.
		if(dsTemp != null && dsTemp.rowCount() > 0){
			throw new BusinessException("当前版本【" + version + "】的升级说明已存在，请检查！");
		}
		//日志所属应用不为本系统升级日志则不能上传
		if(!appid.equalsIgnoreCase(BusinessNames.APPID)){
			throw new BusinessException("上传的日志为其他系统的升级日志，只能上传本系统【"+BusinessNames.APPID+"】的升级日志，请检查！");
		}
	
		// Both branches run the same insert and differ only in whether logID is bound as a
		// BigDecimal or a String.
		if(BubanStandard.BUBAN_STANDARD){
			sql.setSql(" insert into sep.updatelog_natl(logid,appid,version,createtime) values (?,?,?,?)");
			sql.setBigDecimal(1,logID);
			sql.setString(2,appid.toUpperCase());
			sql.setString(3,version);
			// createtime comes from DateUtil.getDBTime; queryUpdatedLog later filters on this
			// column by day.
			sql.setDateTime(4, DateUtil.getDBTime());
			sql.executeUpdate();
		}else{
			sql.setSql(" insert into sep.updatelog_natl(logid,appid,version,createtime) values (?,?,?,?)");
			sql.setString(1,logID);
			sql.setString(2,appid.toUpperCase());
			sql.setString(3,version);
			sql.setDateTime(4, DateUtil.getDBTime());
			sql.executeUpdate();
		}
		
		//生成excel模板
		DataStore tableInfo = genExcelExportDataStore();
		//读取excel
		rwb = ExcelTool.getExcelFileByStream(logFileInStream);
		// Each sheet is handled on its own. Sheets whose requirement-number cell names another
		// database are skipped, so one workbook can carry notes for several databases.
		Sheet[] sheetList = rwb.getSheets();
		if(sheetList != null && sheetList.length>0){	
			// The detail insert is prepared once, here, on the shared sql object. insertLog2DB
			// only binds parameters and adds batch entries to it, so this must come before the
			// loop and nothing may call setSql on sql until executeBatch.
			sql.setSql("insert into sep.updatelog_detail(logdetaiid,logid,subappid,xqms,gnwz,sjsm,xqczh) values(?,?,?,?,?,?,?)");
			for(int i=0;i<sheetList.length;i++){
				Sheet rs = ExcelTool.getSheet(rwb, i);
				// The resulting DataStore's columns follow the five-field template built by
				// genExcelExportDataStore.
				DataStore vds = ExcelTool.getDataStoreBySheet(rs, -1, 0, 1000, tableInfo);
				// Only the first row's xqczh cell decides the target database for the whole sheet.
				String allDbid = vds.getString(0, "xqczh");
				int index = allDbid.indexOf(":");
				// Takes the text after the first ASCII colon, trimmed: 'xxx: DB01' gives 'DB01'.
				// With no colon, indexOf is -1 and the whole cell is used.
				String dbid = allDbid.substring(index+1).trim();
				//处理升级日志数据
				if(BusinessNames.DBID.equalsIgnoreCase(dbid)){//本库升级日志，导入数据库操作
					insertLog2DB(vds,logID,appid);
				}				
			}
			// One executeBatch writes the detail rows of every accepted sheet. It must run before
			// the next query, because that query joins on these new detail rows.
			sql.executeBatch();
			//获取用户并给用户阅读状态表赋初始值
			StringBuffer sbSql = new StringBuffer();
			// Counts, for each user, the detail rows of this log that fall in sub-systems the user
			// subscribes to. For example, a user subscribed to two sub-systems with 3 and 2 rows
			// gets logCount 5.
			if(BubanStandard.BUBAN_STANDARD){
				sbSql.append(" select a.userid,count(a.userid) logCount   ");
				sbSql.append(" from sep.updatelog_custom a,sep.updatelog_detail b ");
				sbSql.append(" where a.subappid=b.subappid ");
				sbSql.append(" and b.logid=? ");
				sbSql.append(" group by a.userid ");
				sql.setSql(sbSql.toString());
				sql.setBigDecimal(1, logID);
			}else{
				sbSql.append(" select a.userid,count(a.userid) logCount   ");
				sbSql.append(" from sep.updatelog_custom a,sep.updatelog_detail b ");
				sbSql.append(" where a.subappid=b.subappid ");
				sbSql.append(" and b.logid=? ");
				sbSql.append(" group by a.userid ");
				sql.setSql(sbSql.toString());
				sql.setString(1, logID);
			}
			
			DataStore dsDx = sql.executeQuery();
			// Users whose subscriptions match none of the new detail rows get no read record, so
			// this log never shows as unread for them.
			if(dsDx!=null && dsDx.rowCount()>0){
				for(int i = 0;i<dsDx.rowCount();i++){
					String userId = dsDx.getString(i, "userid");//用户ID
					int count = dsDx.getInt(i, "logCount");
					if(BubanStandard.BUBAN_STANDARD){
						// Each record starts unread; showDetailUpdateLog and cancelLogAndRead
						// later set it to '1'.
						sql.setSql(" insert into sep.updatelog_read(userid,logid,readstatus,logcount) values(?,?,?,?)");
						sql.setString(1, userId);
						sql.setBigDecimal(2, logID);
						sql.setString(3, "0");//0-未阅读
						sql.setInt(4, count);
						sql.executeUpdate();
					}else{
						sql.setSql(" insert into sep.updatelog_read(userid,logid,readstatus,logcount) values(?,?,?,?)");
						sql.setString(1, userId);
						sql.setString(2, logID);
						sql.setString(3, "0");//0-未阅读
						sql.setInt(4, count);
						sql.executeUpdate();
				    }
				}
			}
		}
		return null;
		} finally {
			// Closing here releases the workbook and the upload stream whether the import succeeds
			// or a BusinessException aborts it.
			if (rwb != null) {
				rwb.close();
			}
			if (logFileInStream != null) {
				logFileInStream.close();
			}
		}
	}

	/**
	 * 建立模板信息
	 * 
	 * @return
	 * @throws Exception
	 */
	private DataStore genExcelExportDataStore() throws Exception {
		DataStore tableInfo = new DataStore();

		// vi++ gives each column its row index in order, from 0 for xh to 4 for xqczh. Reordering
		// these calls reorders the template rows handed to ExcelTool.
		int vi = 0;
		setTableInfo(tableInfo, vi++, "xh", "序号", "String", "true");
		setTableInfo(tableInfo, vi++, "xqms", "需求描述", "String", "true");
		setTableInfo(tableInfo, vi++, "gnwz", "功能位置", "String", "true");
		setTableInfo(tableInfo, vi++, "sjsm", "升级说明", "String", "true");
		setTableInfo(tableInfo, vi++, "xqczh", "需求传真号", "String", "true");

		return tableInfo;
	}

	/**
	 * 设置模板信息
	 * 
	 * @param tableInfo
	 * @param num
	 * @param name
	 * @param columnName
	 * @param type
	 * @param required
	 * @throws Exception
	 */
	private void setTableInfo(DataStore tableInfo, int num, String name,
			String columnName, String type, String required) throws Exception {
		// addRow must come first so that row num exists before put fills it; num has to equal the
		// index of the row just added.
		tableInfo.addRow();
		tableInfo.put(num, "name", name);
		tableInfo.put(num, "columnName", columnName);
		tableInfo.put(num, "type", type);
		tableInfo.put(num, "required", required);
	}
	
	/**
	 * Walks one sheet's rows while tracking the current sub-system. A row whose xh is exactly '一'
	 * names the sub-system. Every later row with any other non-empty xh except the header '序号' is
	 * added to the caller's prepared detail batch under that sub-system. Rows before the first '一'
	 * row are batched with a null sub-system.
	 */
	public void insertLog2DB(DataStore vds,String logID,String appid) throws Exception{
		String subAppName = null;
		for(int i=0;i<vds.rowCount();i++){	
			String xh = vds.getString(i, "xh");
			// The constant is the receiver, so a null xh does not throw here and falls through to
			// the next test.
			if("一".equalsIgnoreCase(xh)){
				String allSubAppName = vds.getString(i,"sjsm");
				// Splits on the full-width colon '：', not the ASCII colon used for xqczh:
				// '子系统：SUB1' gives 'SUB1'.
				int subAppNameIndex = allSubAppName.indexOf("：");
				subAppName = allSubAppName.substring(subAppNameIndex+1).trim();
				//查询子系统是否存在 不存在则插入
				Sql sqlTemp = new Sql();
				sqlTemp.setSql(" select 1 from sep.app_info where parent=? and appid=?");
				sqlTemp.setString(1, appid);
				sqlTemp.setString(2, subAppName);
				DataStore dsApp = sqlTemp.executeQuery();
				if(dsApp == null || dsApp.rowCount() == 0){
					// Registers the sub-system under the top-level appid, using the gnwz cell as
					// its name and apptype '1'. queryCustomUpdateLog excludes only apptype '0', so
					// the new sub-system becomes subscribable.
					sqlTemp.setSql(" insert into sep.app_info(appid,appname,parent,apptype) values(?,?,?,?)");
					sqlTemp.setString(1, subAppName);
					sqlTemp.setString(2, vds.getString(i, "gnwz"));
					sqlTemp.setString(3, appid);
					sqlTemp.setString(4, "1");
					sqlTemp.executeUpdate();
				}
				
			}else if(!("序号".equalsIgnoreCase(xh)) && xh!=null && (!"".equals(xh))){
				//升级说明表序列、生成
				String seqId = DBUtil.getSequence("sep.seq_updatedetailLogId");
				// Same BigDecimal-or-String split as importUpdateLog, applied here to both the
				// detail ID and logID.
				if(BubanStandard.BUBAN_STANDARD){
					sql.setBigDecimal(1,seqId);
					sql.setBigDecimal(2,logID);
					sql.setString(3,subAppName);
					sql.setString(4,vds.getString(i,"xqms"));
					sql.setString(5,vds.getString(i,"gnwz"));
					sql.setString(6,vds.getString(i,"sjsm"));
					sql.setString(7,vds.getString(i,"xqczh"));
					sql.addBatch();
				}else{
					sql.setString(1,seqId);
					sql.setString(2,logID);
					sql.setString(3,subAppName);
					sql.setString(4,vds.getString(i,"xqms"));
					sql.setString(5,vds.getString(i,"gnwz"));
					sql.setString(6,vds.getString(i,"sjsm"));
					sql.setString(7,vds.getString(i,"xqczh"));
					sql.addBatch();
				}
			}
		}
	}
	
	/**
	 * Marks every unread log of the current user as read, not just one. Any failure is only logged
	 * through LogHandler, and the method still returns null.
	 */
	public DataObject cancelLogAndRead(DataObject para) throws Exception{
		try{
			String userId = getUser().getUserid();
			StringBuffer sqlBF = new StringBuffer();
			sqlBF.append(" update sep.updatelog_read ");
			sqlBF.append(" set readstatus=? ");
			sqlBF.append(" where userid=? and readstatus=? ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, "1");
			sql.setString(2,userId);
			sql.setString(3,"0");
			sql.executeUpdate();		
		}catch(Exception e){
			LogHandler.saveException(e);
		}
		return null;
	}
	
	/**
	 * Returns two lists of sub-systems under BusinessNames.APPID whose apptype is not '0': those
	 * the user subscribes to under customedlogds, and the rest under cancustomedlogds.
	 * cancelCustomLog and customLog return this result so the caller gets both lists refreshed.
	 */
	public DataObject queryCustomUpdateLog(DataObject para) throws Exception{
		//查询可订阅升级日志  查询已订阅升级日志
		DataStore customedLogDS = new DataStore();
		DataStore canCustomedLogDS = new DataStore();
		DataObject result = new DataObject();
		
		String userId = getUser().getUserid();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.append("select distinct a.appid appid,a.appname appname,a.parent parent");
		sqlBF.append("  from sep.app_info a ");
		sqlBF.append(" where a.parent = ? ");
		sqlBF.append("   and apptype <> '0' ");
		sqlBF.append("   and exists (select 1 ");
		sqlBF.append("          from sep.updatelog_custom b ");
		sqlBF.append("         where b.subappid = a.appid      ");
		sqlBF.append("           and b.userid = ?) ");
		//逻辑1 已订阅升级日志
		sql.setSql(sqlBF.toString());
		sql.setString(1, BusinessNames.APPID);
		sql.setString(2,userId);
		customedLogDS = sql.executeQuery();
		result.put("customedlogds", customedLogDS);

		//逻辑2 可订阅升级日志
		sqlBF.setLength(0);
		sqlBF.append("select distinct a.appid,a.appname,a.parent ");
		sqlBF.append("  from sep.app_info a ");
		sqlBF.append(" where a.parent = ? ");
		sqlBF.append("   and apptype <> '0' ");
		// Unlike the first query, this subquery also limits subscriptions to b.appid = APPID, so
		// subscriptions stored under another parent do not hide a sub-system from this list.
		sqlBF.append("   and a.appid not in ( ");
		sqlBF.append("       select b.subappid  from sep.updatelog_custom b ");
		sqlBF.append("         where b.appid = ?  ");
		sqlBF.append("           and b.userid = ?)");
		sql.setSql(sqlBF.toString());
		sql.setString(1, BusinessNames.APPID);
		sql.setString(2, BusinessNames.APPID);
		sql.setString(3,userId);
		canCustomedLogDS = sql.executeQuery();
		result.put("cancustomedlogds", canCustomedLogDS);
		
		return result;		
	}
	
	/**
	 * 取消订阅升级日志
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public DataObject cancelCustomLog(DataObject para) throws Exception{
		String userId = getUser().getUserid();
		// Rows have the shape of the customedlogds list: appid is the sub-system and parent is the
		// top-level app, bound to subappid and appid respectively.
		DataStore dsapp = para.getDataStore("logSubscribed");//获取DataStore
		//取消订阅
		if(dsapp!=null&&dsapp.rowCount()>0){
			sql.setSql("delete sep.updatelog_custom where userid=? and subappid=? and appid=? ");//取消订阅指定子系统
			for(int i = 0;i<dsapp.rowCount();i++){
				sql.setString(1, userId);
				sql.setString(2, dsapp.getString(i, "appid"));
				sql.setString(3, dsapp.getString(i, "parent"));
				sql.addBatch();
				
			}
			sql.executeBatch();			
		}
		
		return queryCustomUpdateLog(para);
	}

	/**
	 * Subscribes the user to each selected sub-system and stores the user name alongside. Rows
	 * have the shape of cancustomedlogds, with appid as the sub-system and parent as the top-level
	 * app.
	 */
	public DataObject customLog(DataObject para) throws Exception{
		String userId = getUser().getUserid();//获取用户ID
		String userName = getUser().getUsername();//获取用户名称
		
		DataStore dsapp = para.getDataStore("logCanSubscribed");//获取DataStore
		//订阅
		if(dsapp!=null&&dsapp.rowCount()>0){
			sql.setSql("insert into sep.updatelog_custom(userid,subappid,appid,username) values(?,?,?,?) ");//订阅指定子系统
			for(int i = 0;i<dsapp.rowCount();i++){
				sql.setString(1, userId);
				sql.setString(2, dsapp.getString(i, "appid"));
				sql.setString(3, dsapp.getString(i, "parent"));
				sql.setString(4,userName);
				sql.addBatch();
				
			}
			sql.executeBatch();			
		}
		
		return queryCustomUpdateLog(para);
	}
	
	/**
	 * 查询历史升级日志
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public DataObject queryUpdatedLog(DataObject para) throws Exception{
		Date startTime = para.getDate("startTime");
		Date endTime = para.getDate("endTime");
		String userId = getUser().getUserid();//获取用户ID
		DataObject result = new DataObject();
		
		// With neither date given, a call today covers the same day last month through today. Both
		// ends are inclusive because the days are compared as yyyymmdd strings with between.
		if(startTime == null){
			startTime = DateUtil.addMonth(new Date(),-1);
		}
		if(endTime == null){
			endTime = new Date();
		}
	
		StringBuffer sqlBF = new StringBuffer();
		// Yields one row per log and subscribed sub-system, with its detail count rendered as text
		// such as '3条升级说明'. Rows are limited to this user's read records for this system, include
		// both read and unread, and are ordered newest first.
		sqlBF.append(" select distinct a.logid,b.version,b.createtime,c.subappid,d.appname, 						 ");
		sqlBF.append("        count(subappid)||'条升级说明' logcount,a.readstatus  					     ");
		sqlBF.append("   from sep.updatelog_read a, sep.updatelog_natl b ,sep.updatelog_detail c,sep.app_info d      ");
		sqlBF.append(" where a.logid = b.logid                                                                  	 ");
		sqlBF.append("   and b.logid = c.logid                                                                	     ");
		sqlBF.append("   and a.userid = ?                                                                     	     ");
		sqlBF.append("   and b.appid = ?                                                                     	     ");
		sqlBF.append("   and c.subappid = d.appid                                                               	 ");
		sqlBF.append("   and to_char(createtime,'yyyymmdd') between ? and ? 										 ");
		sqlBF.append("   and exists (select 1                                                                   	 ");
		sqlBF.append("                from sep.updatelog_custom                                                 	 ");
		sqlBF.append("               where c.subappid = subappid                                                	 ");
		sqlBF.append("            	    and userid = ?)                                              	            	 ");
		sqlBF.append("  group by a.logid,b.version,b.createtime,c.subappid,d.appname,a.readstatus                  	 ");
		sqlBF.append("  order by b.createtime desc                                                              	 ");
		sql.setSql(sqlBF.toString());
		sql.setString(1,userId);
		sql.setString(2, BusinessNames.APPID);
		sql.setString(3, DateUtil.dateToString(startTime,"yyyymmdd"));
		sql.setString(4, DateUtil.dateToString(endTime,"yyyymmdd"));
		sql.setString(5,userId);
		DataStore dsLog = sql.executeQuery();
		result.put("queryResult", dsLog);
		return result;
	}
	
	/**
	 * 显示订阅升级日志的概要信息
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public DataObject showUpdateLog(DataObject para) throws Exception{
		// Same listing as queryUpdatedLog, but only unread records and no date window. The result
		// is stored under updatelogbrief, the key cancelSelectedCustomLog reads the selected rows
		// back from.
		String userId = getUser().getUserid();//获取用户ID
		DataObject result = new DataObject();
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.append(" select distinct a.logid,b.version,b.createtime,c.subappid,d.appname, 						 ");
		sqlBF.append("        count(subappid)||'条升级说明' logcount  						                     ");
		sqlBF.append("   from sep.updatelog_read a, sep.updatelog_natl b ,sep.updatelog_detail c,sep.app_info d      ");
		sqlBF.append(" where a.logid = b.logid                                                                  	 ");
		sqlBF.append("   and b.logid = c.logid                                                                	     ");
		sqlBF.append("   and a.userid = ?                                                                     	     ");
		sqlBF.append("   and b.appid = ?                                                                     	     ");
		sqlBF.append("   and readstatus ='0'                                                                   	 	 ");
		sqlBF.append("   and c.subappid = d.appid                                                               	 ");
		sqlBF.append("   and exists (select 1                                                                   	 ");
		sqlBF.append("                from sep.updatelog_custom                                                 	 ");
		sqlBF.append("               where c.subappid = subappid                                                	 ");
		sqlBF.append("            	    and userid = ?)                                              	            	 ");
		sqlBF.append("  group by a.logid,b.version,b.createtime,c.subappid,d.appname                            	 ");
		sqlBF.append("  order by b.createtime desc                                                              	 ");
		sql.setSql(sqlBF.toString());
		sql.setString(1,userId);
		sql.setString(2, BusinessNames.APPID);
		sql.setString(3,userId);
		DataStore updateLogNotReadDs = sql.executeQuery();
		result.put("updatelogbrief", updateLogNotReadDs);
		return result;
	}
	
	/**
	 * 显示升级日志的详细信息
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public DataObject showDetailUpdateLog(DataObject para) throws Exception{
		String userId = getUser().getUserid();//获取用户ID
		String logId = para.getString("logid");//日志ID
		String subAppid = para.getString("subappid");//子系统ID
		DataObject result = new DataObject();
		
		//更新用户阅读记录
		StringBuffer sqlBF = new StringBuffer();
		// Opening any detail marks every unread log of the user as read, because this update has
		// no logid condition. The query below then returns the rows for the given logid and
		// subappid only.
		sqlBF.append(" update sep.updatelog_read ");
		sqlBF.append(" set readstatus=? ");
		sqlBF.append(" where userid=? and readstatus=? ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, "1");
		sql.setString(2,userId);
		sql.setString(3,"0");
		sql.executeUpdate();
		//显示用户指定的子系统升级信息
		sqlBF.setLength(0);
		// logid is bound as BigDecimal or String by the same flag that was in force when it was
		// written.
		if(BubanStandard.BUBAN_STANDARD){
			sqlBF.append(" select a.xqms,a.gnwz,a.sjsm,a.xqczh,b.appname    ");
			sqlBF.append("  from  sep.updatelog_detail a, sep.app_info b    ");
			sqlBF.append(" where a.logid = ?                                ");
			sqlBF.append("   and a.subappid = ?                             ");
			sqlBF.append("   and b.appid = a.subappid                       ");
			sql.setSql(sqlBF.toString());
			sql.setBigDecimal(1, logId);
			sql.setString(2, subAppid);
		}else{
			sqlBF.append(" select a.xqms,a.gnwz,a.sjsm,a.xqczh,b.appname    ");
			sqlBF.append("  from  sep.updatelog_detail a, sep.app_info b    ");
			sqlBF.append(" where a.logid = ?                                ");
			sqlBF.append("   and a.subappid = ?                             ");
			sqlBF.append("   and b.appid = a.subappid                       ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, logId);
			sql.setString(2, subAppid);
		}
		DataStore detailLog = sql.executeQuery();
		result.put("detaillog", detailLog);
		
		return result;
	}
	
	/**
	 * Removes all of the user's subscriptions under BusinessNames.APPID at once. Read records are
	 * untouched, but showUpdateLog and isShowUpdataLog stop listing them because both require a
	 * matching subscription.
	 */
	public DataObject cancelCustomUpdateLog(DataObject para) throws Exception{
		String userId = getUser().getUserid();//获取用户ID
		//取消订阅
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.append(" delete from sep.updatelog_custom a ");
		sqlBF.append("   where a.userid = ?               ");
		sqlBF.append("     and a.appid = ?                 ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, userId);
		sql.setString(2,BusinessNames.APPID);
		sql.executeUpdate();
		return null;
	}
	
	/**
	 * 选中子系统后取消订阅
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public DataObject cancelSelectedCustomLog(DataObject para) throws Exception{
		String userId = getUser().getUserid();//获取用户ID
		// Rows come from the updatelogbrief list built by showUpdateLog. There is no null check,
		// so the dataset must be supplied.
		DataStore selectAppidDS = para.getDataStore("updatelogbrief");//获取选中行信息
		//取消订阅
		StringBuffer sqlBF = new StringBuffer();
		// Each selected row's subappid is unsubscribed with its own executeUpdate rather than a
		// batch.
		for(int i = 0;i<selectAppidDS.rowCount();i++){
			sqlBF.setLength(0);
			sqlBF.append(" delete from sep.updatelog_custom a ");
			sqlBF.append("   where a.userid = ?               ");
			sqlBF.append("     and a.appid = ?                 ");
			sqlBF.append("     and a.subappid = ?                 ");
			sql.setSql(sqlBF.toString());
			sql.setString(1, userId);
			sql.setString(2, BusinessNames.APPID);
			sql.setString(3, selectAppidDS.getString(i,"subappid"));
			sql.executeUpdate();
		}

		return null;
	}
	
	/**
	 * Reports as the string 'true' or 'false' whether the user has any unread log with a detail
	 * row in a subscribed sub-system, using the same filters as showUpdateLog.
	 */
	public DataObject isShowUpdataLog(DataObject para) throws Exception{
		String userId = getUser().getUserid();
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.append("  select distinct a.logid,b.version,b.createtime                            ");
		sqlBF.append("    from sep.updatelog_read a, sep.updatelog_natl b ,sep.updatelog_detail c ");
		sqlBF.append("  where a.logid = b.logid                                                   ");
		sqlBF.append("    and b.logid = c.logid                                                   ");
		sqlBF.append("	  and a.userid = ?                                                        ");
		sqlBF.append("    and b.appid = ?                                                         ");
		sqlBF.append("    and readstatus ='0'                                                     ");
		sqlBF.append("	  and exists (select 1                                                    ");
		sqlBF.append("			        from sep.updatelog_custom                                 ");
		sqlBF.append("			       where c.subappid = subappid                                ");
		sqlBF.append("			    	 and userid = ?)                                          ");
		sqlBF.append("  order by b.createtime desc                                                ");
		sql.setSql(sqlBF.toString());
		sql.setString(1, userId);
		sql.setString(2, BusinessNames.APPID);
		sql.setString(3, userId);
		DataStore updateLog = sql.executeQuery();
		
		DataObject result = new DataObject();
		if(updateLog.rowCount() > 0){
			result.put("showUpdateLog", "true");
		}else{
			result.put("showUpdateLog", "false");
		}
		return result;
	}
}
