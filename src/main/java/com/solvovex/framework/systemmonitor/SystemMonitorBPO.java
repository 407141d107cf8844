/*
 * Serves a thread-monitoring console whose request methods each read a parameter DataObject and
 * answer with a DataObject holding named DataStores or a single row. Live threads come from the
 * ActiveThread registry, and their runtimes are recomputed here in seconds from start and end
 * dates. Finished threads and their statements are read from sep.m_monitor_thread_info and
 * sep.m_monitor_sql_info through the inherited sql field, with the SQL text picked by
 * DatabaseSessionUtil.getDBType(). The private text helpers turn the closed-thread SQL detail into
 * a fixed-width report for printSqlByDsToTxt, and two methods run a caller-supplied query after
 * keyword and Sql.isQueryOnly checks.
 */
package com.solvovex.framework.systemmonitor;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Every query except the thread lookup in queryclosedThreadSQLDetail goes through the single
 * inherited sql field, so each setSql call replaces the statement and parameters left by the
 * previous one.
 */
public class SystemMonitorBPO extends BPO
{
    public SystemMonitorBPO()
    {
    }
    
    /**
     * Answers with one row under "form" whose zxsbjxc column tells whether ActiveThread traces
     * threads for the given clientip, the same flag getActiveThreadInfo later expects back as its
     * zxsbjxc parameter.
     */
    public DataObject getFlag(DataObject para) throws AppException
    {
    	 String clientip = para.getString("clientip");
    	 boolean flag = ActiveThread.isClientipTraceThread(clientip);
    	 
    	 DataStore ds = new DataStore();
    	 
         ds.put(0, "zxsbjxc", flag);
         
         DataObject rdo = new DataObject();
         rdo.put("form", ds);
         
         return rdo;
    }

    public DataObject getActiveThreadInfo(DataObject para) throws AppException
    {
        // The "date" parameter is a threshold in seconds and defaults to 0, which keeps every row,
        // because every computed runtime is zero or more when end or now is not before start.
        int date = para.getInt("date", 0);
        boolean zxsbjxc=para.getBoolean("zxsbjxc");
        String clientIp = para.getString("clientip", "");
        // Scaled by 1000, so a date of 5 becomes the filter text " runtime >= 5000 " while the
        // runtimes below are whole seconds.
        int time = date*1000;
        
        DataStore vds = new DataStore();
        DataObject vdo = new DataObject();
        
        DataObject formvdo = new DataObject();
        DataStore formvds = new DataStore();
        		
        // When the caller asked for its own machine only, the registry is narrowed to that client
        // IP; otherwise every registered thread is listed.
        if(zxsbjxc)
        {
        	vds = ActiveThread.getAllActiveThread(clientIp);
        }
        else
        {
        	vds = ActiveThread.getAllActiveThread();
        }
        
        DataObject row;
        // 更新一下运行时间
        for(int i=0; i<vds.rowCount(); i++)
        {
            row = vds.get(i);
            Date startTime = row.getDate("startTime");
            Date endTime = row.getDate("endTime");
            // A thread still running has no endTime, so its runtime is measured to the current
            // time; e.g. started 90 500 ms ago gives 90 after integer division.
            if(endTime == null)
            {
                Date currentTime = new Date();
                row.put("runtime", (currentTime.getTime()-startTime.getTime())/1000);
            }
            else
            {
                row.put("runtime", (endTime.getTime()-startTime.getTime())/1000);
            }
        }
        
        // 处理时过滤的条件设置
        String filterstr = " runtime >= " + time + " ";
        // The filter is applied after the runtime loop because it reads the runtime column that
        // the loop has just written.
        vds.filter(filterstr);
        // 排下序
        vds.sortdesc("startTime");
        vdo.put("vds", vds);
        
        // The form row echoes the zxsbjxc choice and stamps the refresh moment so the console can
        // redisplay both.
        formvdo.put("refreshTime", new Date());
        formvdo.put("zxsbjxc", zxsbjxc);
        
        formvds.addRow(formvdo);
        
        vdo.put("formdata", formvds);
        
        return vdo;
    }
    
    /**
     * Looks up one live thread by uuid and returns an empty DataObject when it is not registered,
     * so callers never receive null here.
     */
    public DataObject getDetailInfoByuuid(DataObject para) throws AppException
    {
        String uuid = para.getString("uuid");
        
        DataObject row = ActiveThread.getActiveThreadInfoByuuid(uuid);
        // Only a found row gets a runtime; the same seconds rule as getActiveThreadInfo applies,
        // ending at endTime or at now.
        if(row == null)
        {
            row = new DataObject();
        }
        else
        {
            Date startTime = row.getDate("startTime");
            Date endTime = row.getDate("endTime");
            if(endTime == null)
            {
                Date currentTime = new Date();
                row.put("runtime", (currentTime.getTime()-startTime.getTime())/1000);
            }
            else
            {
                row.put("runtime", (endTime.getTime()-startTime.getTime())/1000);
            }
        }
        
        return row;
    }
    
    
    /**
     * Despite its name this reads the "uuid" parameter exactly like getDetailInfoByuuid, but
     * returns null instead of an empty row when the thread is unknown.
     */
    public DataObject getDetailInfoByThreadId(DataObject para) throws AppException
    {
        String uuid = para.getString("uuid");
        
        DataObject row = ActiveThread.getActiveThreadInfoByuuid(uuid);
        if(row == null)
        {
            row = null;
        }
        else
        {
            Date startTime = row.getDate("startTime");
            Date endTime = row.getDate("endTime");
            if(endTime == null)
            {
                Date currentTime = new Date();
                row.put("runtime", (currentTime.getTime()-startTime.getTime())/1000);
            }
            else
            {
                row.put("runtime", (endTime.getTime()-startTime.getTime())/1000);
            }
        }
        
        return row;
    }
    
    /**
     * Lists the SQL statements traced for one live thread under "tracesqldetail", each with a
     * runtime in seconds, plus a one-row "formdata" holding the refresh time.
     */
    public DataObject queryTraceSqlDetail(DataObject para) throws AppException
    {
        String uuid = para.getString("uuid");
        
        DataStore vds = new DataStore();
        DataObject vdo = new DataObject();
        
        DataObject formvdo = new DataObject();
        DataStore formvds = new DataStore();
        
        vds = ActiveThread.getActiveThreadSqlTrace(uuid);
        
        DataObject row;
        // 更新一下运行时间
        for (int i = 0; i < vds.rowCount(); i++)
        {
            row = vds.get(i);
            // Statement timing uses sqlbegintime and sqlendtime rather than the thread's startTime
            // and endTime; an unfinished statement is measured to now.
            Date startTime = row.getDate("sqlbegintime");
            Date endTime = row.getDate("sqlendtime");
            if (endTime == null)
            {
                Date currentTime = new Date();
                row.put("runtime", (currentTime.getTime() - startTime.getTime()) / 1000);
            }
            else
            {
                row.put("runtime", (endTime.getTime() - startTime.getTime()) / 1000);
            }
        }

        // 排下序
        vds.sortdesc("startTime");
        vdo.put("tracesqldetail", vds);
        
        formvdo.put("refreshTime", new Date());
        
        formvds.addRow(formvdo);
        
        vdo.put("formdata", formvds);
        
        return vdo;
    }
    
    /**
     * Returns the last statement of a live thread as a one-row "sqldetail" store; when none is
     * found the store is empty and "notExist" is set to true.
     */
    public DataObject queryLastSqlDetail(DataObject para) throws AppException
    {
        String uuid = para.getString("uuid");
        DataStore vds = new DataStore();
        DataObject vdo = new DataObject();
        DataObject row = new DataObject();
        row = ActiveThread.getLastSqlInfoOfActiveThread(uuid);
        if(row != null)
        {
            vds.addRow(row);
        }
        else
        {
            vdo.put("notExist", true);
        }
        vdo.put("sqldetail", vds);
        return vdo;
    }
    
    /**
     * 查询已结束进程的信息
     * 
     */
    public DataObject getClosedThreadInfo(DataObject para) throws AppException
    {
        // "ti" is a minimum runtime in seconds (default 0) and "SQL" a minimum statement count;
        // both are echoed back in the form row.
        int date = para.getInt("ti", 0);
        int numSql = para.getInt("SQL");
        String monitorIp = para.getString("monitorIp");
        int time = date*1000;
        
        DataObject vdo = new DataObject();
        
        DataObject formvdo = new DataObject();
        DataStore formvds = new DataStore();
        
        String clientip = "";
        // An empty or missing monitorIp leaves clientip empty, so the like pattern becomes "%%"
        // and every client IP matches.
        if (monitorIp != null && !"".equals(monitorIp))
        {
            clientip = monitorIp;
        } 

        StringBuffer sqlBF = new StringBuffer();
        // Type 0 computes runtime with the schema function sep.gettimestamp; type 1 uses epoch
        // arithmetic in the query itself.
        if (DatabaseSessionUtil.getDBType() == 0)
        {
            sqlBF.append(" select a.uuid, a.threadlabel, a.clientip, a.clientname, a.starttime, ");
            sqlBF.append("        a.endtime, a.sqlnumber, a.threadstate, sep.gettimestamp(a.starttime, a.endtime) runtime  ");
            sqlBF.append("   from sep.m_monitor_thread_info a ");
            sqlBF.append(" where a.clientip like ? ");
            sqlBF.append("   and a.sqlnumber>= ? ");
            sqlBF.append("   and sep.gettimestamp(a.starttime, a.endtime) >= ?");
            sqlBF.append(" order by a.starttime desc");

            sql.setSql(sqlBF.toString());
            sql.setString(1, "%" + clientip + "%");
            sql.setInt(2, numSql);
            sql.setInt(3, time);
        }
        else if(DatabaseSessionUtil.getDBType() == 1)
        {
            sqlBF.append(" select a.uuid, a.threadlabel, a.clientip, a.clientname, a.starttime, ");
            // Epoch seconds times 1000 gives milliseconds, so a ti of 5 (time 5000) keeps threads
            // that ran at least five seconds.
            sqlBF.append("        a.endtime, a.sqlnumber, a.threadstate, extract(epoch from a.endtime-a.starttime)*1000 runtime  ");
            sqlBF.append("   from sep.m_monitor_thread_info a ");
            sqlBF.append(" where a.clientip like ? ");
            sqlBF.append("   and a.sqlnumber>= ? ");
            sqlBF.append("   and extract(epoch from a.endtime-a.starttime)*1000 >= ?");
            sqlBF.append(" order by a.starttime desc");

            sql.setSql(sqlBF.toString());
            sql.setString(1, "%" + clientip + "%");
            sql.setInt(2, numSql);
            sql.setInt(3, time);
        }
        // Rows come back already ordered by starttime descending; the sortdesc call applies the
        // same order again on the DataStore.
        DataStore vds = sql.executeQuery();
        vds.sortdesc("startTime");
        vdo.put("vds", vds);
        
        // The raw monitorIp, not the substituted pattern, is echoed, so a blank filter stays blank
        // in the form.
        formvdo.put("monitorIp", monitorIp);
        formvdo.put("refreshTime", new Date());
        formvdo.put("SQL", numSql);
        formvdo.put("ti", date);
        
        formvds.addRow(formvdo);
        
        vdo.put("formdata", formvds);
        
        return vdo;
    }
    
    /**
     * Loads closed threads for a server pattern, recomputes runtimes in seconds, then picks the
     * row whose uuid matches; returns null when none does.
     */
    public DataObject getClosedThreadInfoById(DataObject para) throws AppException
    {
    	String uuid = para.getString("uuid"); // 线程号
    	boolean flag = para.getBoolean("jxsbjxc"); // 是否检索本机
    	// "%" as a like pattern matches every clientip, which is what a false jxsbjxc flag
    	// selects.
    	String serverIp = "%"; // 服务器号
    	
    	if(flag)
    	{
    		// Used as the like pattern without added wildcards, so it matches exactly unless the
    		// value itself contains % or _.
    		serverIp = para.getString("serverip"); // 服务器号
    	}
    	
    	StringBuffer sqlBF = new StringBuffer();
        sqlBF.append(" select a.uuid, a.threadlabel, a.clientip, a.clientname, a.starttime, ");
        sqlBF.append("        a.endtime, a.sqlnumber, a.threadstate ");
        sqlBF.append("   from sep.m_monitor_thread_info a ");
        sqlBF.append(" where a.clientip like ? ");
        
        sql.setSql(sqlBF.toString());
        // This query has no runtime column; the loop below adds one to each row before the uuid
        // search.
        sql.setString(1, serverIp);
        
        DataStore vds = sql.executeQuery();
        
        // 更新一下运行时间
        for (int i = 0; i < vds.rowCount(); i++)
        {
            DataObject rowTem = vds.get(i);
            Date startTime = rowTem.getDate("startTime");
            Date endTime = rowTem.getDate("endTime");
            if (endTime == null)
            {
                Date currentTime = new Date();
                rowTem.put("runtime", (currentTime.getTime() - startTime.getTime()) / 1000);
            }
            else
            {
                rowTem.put("runtime", (endTime.getTime() - startTime.getTime()) / 1000);
            }
        }
        
        // The uuid is concatenated into the DataStore find expression as is, and find returns -1
        // when no row satisfies it.
        int find = vds.find(" uuid == "+uuid);
        if(find != -1)
        {
        	return vds.getRow(find);
        }
        else
        {
        	return null;
        }
    }
    
    /**
     * 查询已结束进程的所有Sql的信息
     * 
     */
    public DataObject queryclosedThreadSQLDetail(DataObject para) throws AppException, SQLException, IOException
    {
        // Builds the statement list of one finished thread with formatted text, gaps between
        // statements, repeat counts and parameter-filled SQL, plus a "threadInfo" row of
        // thread-level timings in milliseconds.
        String uuid = para.getString("uuid");
        
        DataStore vds = new DataStore();
        DataObject vdo = new DataObject();
        
        DataObject formvdo = new DataObject();
        DataStore formvds = new DataStore();
        
        StringBuffer sqlBF = new StringBuffer();
        
        if (DatabaseSessionUtil.getDBType() == 0)
        {
            sqlBF.append(" select a.uuid, a.sqlno, a.sqlstate, a.sqlstring, a.sqlpara, ");
            sqlBF.append("        a.sqlbegintime, a.sqlendtime, a.sqlnrows, sep.gettimestamp(a.sqlbegintime, a.sqlendtime) runtime ");
            sqlBF.append("   from sep.m_monitor_sql_info a ");
            sqlBF.append("  where a.uuid = ? ");
            sqlBF.append("  order by a.sqlno ");
            
            sql.setSql(sqlBF.toString());
            sql.setString(1, uuid);
        }
        else if(DatabaseSessionUtil.getDBType() == 1)
        {
            sqlBF.append(" select a.uuid, a.sqlno, a.sqlstate, a.sqlstring, a.sqlpara, ");
            sqlBF.append("        a.sqlbegintime, a.sqlendtime, a.sqlnrows, extract(epoch from a.sqlendtime-a.sqlbegintime)*1000 runtime ");
            sqlBF.append("   from sep.m_monitor_sql_info a ");
            sqlBF.append("  where a.uuid = ? ");
            sqlBF.append("  order by a.sqlno ");
            
            sql.setSql(sqlBF.toString());
            sql.setString(1, uuid);
        }
        vds = sql.executeQuery();
        DataStore tVds;
        // A separate Sql object fetches the thread row, leaving the statement result already read
        // from the inherited sql field untouched.
        Sql tSql = new Sql();
        StringBuffer tSb = new StringBuffer();
        tSb.append(" select a.uuid, a.threadlabel, a.clientip, a.clientname, a.starttime, ");
        tSb.append("        a.endtime, a.sqlnumber, a.threadstate ");
        tSb.append("   from sep.m_monitor_thread_info a ");
        tSb.append(" where a.uuid = ? ");
        tSql.setSql(tSb.toString());
        tSql.setString(1, uuid);

        tVds = tSql.executeQuery();

        // Thread-level timings need both a stored thread row and an end time; without them
        // threadInfo holds a row with none of these columns.
        boolean hasThreadEnd = tVds.rowCount() > 0 && tVds.getDate(0, "endtime") != null;
        if (hasThreadEnd)
        {
            formvdo.put("threadAllRunTime", (tVds.getDate(0, "endtime").getTime() - tVds.getDate(0, "starttime").getTime()));
        }
        if (hasThreadEnd && vds.rowCount() > 0)
        {
            // beforeSqlRunTime is the wait from thread start to the first statement, e.g. start
            // 10:00:00.000 and first sqlbegintime 10:00:00.250 give 250; afterSqlRunTime is from
            // the last statement's end to thread end.
            formvdo.put("beforeSqlRunTime", (vds.getDate(0, "sqlbegintime").getTime() - tVds.getDate(0, "starttime").getTime()));
            formvdo.put("afterSqlRunTime", (tVds.getDate(0, "endtime").getTime() - vds.getDate(vds.rowCount()-1, "sqlendtime").getTime()));
        }
        int len = vds.rowCount();

        // Rows are in sqlno order, which the interval and repeat calculations rely on to treat row
        // i-1 as the previous statement.
        for (int i = 0; i < len; i++)
        {

            String sqlStr = vds.getBlob(i, "sqlstring");
            // The stored text is read from the blob column and replaced by the output of
            // BasicFormatterImpl.formatSql before any comparison below.
            String sqlStrFormatted = new BasicFormatterImpl().formatSql(sqlStr);
            vds.put(i, "sqlstring", sqlStrFormatted);

            // The first statement's interval is measured from thread start; later ones from the
            // previous statement's end, e.g. end 12:00:01.100 then begin 12:00:01.180 gives 80 ms.
            if(i==0){
                vds.put(i, "interval", (vds.getDate(i, "sqlbegintime").getTime() - tVds.getDate(0, "starttime").getTime()));
            }else{
                vds.put(i, "interval", (vds.getDate(i, "sqlbegintime").getTime() - vds.getDate(i - 1, "sqlendtime").getTime()));

            }
            // Walks backwards while each statement equals its predecessor ignoring case; if rows
            // 2, 3 and 4 hold the same text, row 4 counts 2 and row 3 counts 1.
            int repeatTimes=0;
            for(int k=i;k>0;k--){
                String curSqlStr = vds.getString(k, "sqlstring");
                String nextSqlStr = vds.getString(k-1, "sqlstring");
                if(curSqlStr!=null&&(!"".equals(curSqlStr))&&nextSqlStr!=null&&(!"".equals(nextSqlStr))){
                    if(curSqlStr.equalsIgnoreCase(nextSqlStr)){
                            repeatTimes++;
                    }else{
                        break;
                    }
                }else{
                    break;
                }
            }
            if(repeatTimes>0){
                // Only rows with at least one identical predecessor get a remarks value, prefixed
                // to the repeat count.
                vds.put(i, "remarks", "再"+repeatTimes);

            }

            // 在这里抓取的sql组合成完整的sql
            try{
                    String temsqlString = vds.getString(i, "sqlstring");
                    String temsqlpara = vds.getString(i, "sqlpara");
                    // Parameters are stored newline-separated; each one, in single quotes,
                    // replaces the first remaining "?", so "a=? and b=?" with "1\n2" becomes
                    // "a='1' and b='2'", and surplus parameters are dropped.
                    if(temsqlpara!=null){
                        String[] temstr=temsqlpara.split("\n");
                        int b=temstr.length;
                        for(int j=0;j<b;j++){
                            int c=temsqlString.indexOf("?");
                            if(c>-1){
                                temsqlString=temsqlString.substring(0, c)+"'"+temstr[j]+"'"+temsqlString.substring(c+1,temsqlString.length());
                            }
                            
                        }
                    }
                    vds.put(i, "allsqlstring",temsqlString);
            }catch(Exception e){
                // Any failure while combining, such as a null statement text, stores a fixed
                // message instead of the combined SQL so the rest of the rows still get processed.
                vds.put(i, "allsqlstring", "组合SQL原始语句和SQL参数时出现异常!");
            }
        }
            
        vdo.put("tracesqldetail", vds);

        formvds.addRow(formvdo);

        vdo.put("threadInfo", formvds);
        
        return vdo;
    }
    
    /**
     * Prefixes one space and pads with spaces until the byte length in the platform default
     * charset reaches length; longer text is never cut, e.g. "abc" at 6 gives " abc  ".
     */
    private String formatStr(String str,int length){
        String s=" "+str;
        // Byte length, not character count, drives the padding, so characters that encode to
        // several bytes receive fewer padding spaces.
        int strLen = s.getBytes().length;
        if(strLen<length){
            int temp=length-strLen;
            for(int i=0;i<temp;i++){
                s=s+' ';
            }
        }
        return s;
    }
    /**
     * @param   enColNames 输入英文列名
     * @param   chColNames 输入中文列名
     * @param   widthLength     指定宽度
     * @param   pSeparator  分隔符 
     * @throws BusinessException
     *
     */
    private String printDsHead(String[] enColNames,String[] chColNames,Integer widthLength,String pSeparator) throws BusinessException{
        
        
        StringBuffer textBF = new StringBuffer();
        String enColName;
        String chColName;
        int enColNum = enColNames.length;
        int chColNum = chColNames.length;
        // Width falls back to 10 when widthLength is 0; each header cell uses the Chinese name
        // when chColNames is non-empty, otherwise the English one.
        int length = 10;
        
        if (enColNum < 1){
            throw new BusinessException("要转换的字段为空！");
        }
        if (enColNum != chColNum && chColNum != 0){
            throw new BusinessException("英文列与中文列的长度不同，请检查！");
        }
        // Unboxes widthLength, so callers pass a concrete number; ds2Str substitutes 10 for a null
        // width before calling.
        if (widthLength != 0){
            length = widthLength;
        }
        for(int i = 0; i < enColNum; i ++)
        {
            enColName = enColNames[i];
            if (chColNum != 0){
                chColName = chColNames[i];
                textBF.append(formatStr(chColName.toString(), length) + pSeparator);
            }
            else{
                textBF.append(formatStr(enColName.toString(), length) + pSeparator);
            }
        }
        
        return textBF.toString();
    }
    
    /**
     * Two CRLF pairs end the current line and leave one blank line in the text report.
     */
    private String newLine(){
        
        StringBuffer textBF = new StringBuffer();
        
        textBF.append("\r\n\r\n");
        
        return textBF.toString();
    }
    
    /**
     * Renders one row of pDs as padded cells joined by pSeparator, one cell per listed column,
     * choosing the text by the column's declared type.
     */
    private String printDsBodyByRow(DataStore pDs, String[] enColNames, Integer[] widthLengths, String pSeparator, int row)throws AppException, BusinessException{
        
        String enColName;
        int enColNum = enColNames.length;
        Object dob = new Object();
        // length is not reset per column, so a null width reuses the previous column's width, or
        // 10 for the first column.
        int length = 10;
        StringBuffer textBF = new StringBuffer();
        
        if (enColNum < 1){
            throw new BusinessException("要转换的字段为空！");
        }
            
        for(int b = 0; b < enColNum; b++)
        {
            
            enColName = enColNames[b];
            String colType = pDs.getColumnType(enColName);
            dob = pDs.getObject(row, enColName);
            if(dob == null){
                dob = "";
            }
            // Columns whose type is not string, number, boolean or date add no cell and no
            // separator, shifting later cells left of their headers.
            if(colType.equals("string") || colType.equals("number") || colType.equals("boolean")){
                String textToBF;
                
                if (widthLengths[b] != null){
                    length = widthLengths[b];
                }
                textToBF = formatStr(dob.toString(), length);
                textBF.append(textToBF + pSeparator);
            }
            else if (colType.equals("date")){
                
                // Dates are shown as time of day only through DateUtil with the "hh:mm:ss"
                // pattern.
                String textToBF = DateUtil.dateToString((java.util.Date)dob, "hh:mm:ss");
                
                if (widthLengths[b] != null){
                    length = widthLengths[b];
                }
                textToBF = formatStr(textToBF, length);
                textBF.append(textToBF + pSeparator);
            }
        }
        
        
        return textBF.toString();
    }
    
    /**
     * Returns the full, unpadded value of one column for one row, meant for long text such as the
     * combined SQL that gets its own line.
     */
    private String printDsNextLineCol(DataStore pDs, String nextLineCol,int row)
    throws AppException, BusinessException{
        
        
        Object dob = new Object();
        StringBuffer textBF = new StringBuffer();
        String colType = pDs.getColumnType(nextLineCol);
        dob = pDs.getObject(row, nextLineCol);
            if(dob == null){
                dob = "";
            }
            // Same type rules as printDsBodyByRow but without width padding or separator; other
            // types yield an empty string.
            if(colType.equals("string") || colType.equals("number") || colType.equals("boolean")){
            
                textBF.append(dob.toString());
            }
            else if (colType.equals("date")){
                
                String textToBF = DateUtil.dateToString((java.util.Date)dob, "hh:mm:ss");
                textBF.append(textToBF);
            }
        
        return textBF.toString();
    }
	
	
	/**
	 * Builds a block per row: a dashed rule, the column headings, a blank line, the padded values,
	 * a blank line, and optionally the nextLineCol value followed by another blank line.
	 */
	private String ds2Str(DataStore pDs, String[] enColNames, String[] chColNames, Integer[] widthLengths, String nextLineCol, String pSeparator) throws Exception
	{
		
		StringBuffer textBF = new StringBuffer();
        int enColNum = enColNames.length;
        int chColNum = chColNames.length;
        
        int length = 10;
        
        if (enColNum < 1){
            throw new BusinessException("要转换的字段为空！");
        }
        if (enColNum != chColNum && chColNum != 0){
            throw new BusinessException("英文列与中文列的长度不同，请检查！");
        }
        
	    // An empty pDs produces an empty string, since headings are written inside the row loop
	    // and so repeat for every row.
	    for(int m = 0; m < pDs.rowCount(); m ++){
	        
	        textBF.append("--------------------------------------------------------------------------\r\n");
	        for(int k = 0; k < enColNum; k++){
	            // Each heading is formatted separately with a one-element array so every column
	            // gets its own width, which printDsHead alone cannot do.
	            textBF.append(printDsHead(new String[]{enColNames[k]}, chColNum != 0 ? new String[]{chColNames[k]} : new String[0],
	                    widthLengths[k] != null ? widthLengths[k] : length, pSeparator));
	        }
	        textBF.append(newLine());
	        textBF.append(printDsBodyByRow(pDs, enColNames, widthLengths, pSeparator, m));
	        textBF.append(newLine());
	        // A null nextLineCol skips the extra line; the thread header section uses this, the
	        // statement section passes "allsqlstring".
	        if (nextLineCol != null){
	            textBF.append(printDsNextLineCol(pDs, nextLineCol, m));
	            textBF.append(newLine());
	        }
	    }
		return textBF.toString();
	}
	
	/**
	 * Renders the data of queryclosedThreadSQLDetail as a text report and returns it under
	 * "result" as bytes in the platform default charset.
	 */
	public DataObject printSqlByDsToTxt(DataObject para) throws Exception{
		
		// Reuses the same parameters, so para needs the thread "uuid" that the detail query reads.
		DataObject showVdo = queryclosedThreadSQLDetail(para);
		
		DataStore printVdsHead = showVdo.getDataStore("threadInfo");
		
		String[] enColNamesHead = new String[]{"threadAllRunTime","beforeSqlRunTime","afterSqlRunTime"};
		String[] chColNamesHead = new String[]{"线程运行总时间","sql执行前时间","sql执行后时间"};
		// Widths line up by index with the column name arrays; the three header columns are
		// milliseconds that may be absent when the thread has no end time.
		Integer[] widthlengthsHead = new Integer[]{18,12,10};
		
		// threadInfo always holds one row, so the header section prints exactly one block.
		String headPrintResult = ds2Str(printVdsHead, enColNamesHead, chColNamesHead, widthlengthsHead,
		                null, "   ");
		
		
		DataStore printVds = showVdo.getDataStore("tracesqldetail");
		
		String[] enColNames = new String[]{"sqlno","interval","sqlbegintime","runtime",
			        "sqlstate","sqlnrows"};
		String[] chColNames = new String[]{"sqlno","间隔时间(ms)","开始时间","运行时间","运行状态","行数"};
		Integer[] widthlengths = new Integer[]{11,12,10,12,10,10};
		String nextLineCol = "allsqlstring";
		
		String printResult = ds2Str(printVds, enColNames, chColNames, widthlengths, nextLineCol, "  ");
		
		String allResult = headPrintResult + printResult;
		
		DataObject result = new DataObject();
		// getBytes without a charset uses the platform default encoding for the Chinese headings.
		result.put("result", allResult.getBytes());
		return result;
	}
	
	/* 查询客户端的线程跟踪和aso跟踪设置 */
	public DataObject refreshThreadConfig(DataObject para) throws AppException
	{
		// Reports the thread tracing and aso tracing flags ActiveThread holds for clientip as one
		// row under "formconfig".
		String clientIp = para.getString("clientip");
		
		boolean trackthread =  ActiveThread.isClientipTraceThread(clientIp);
		
		boolean trackaso =  ActiveThread.isClientipTraceAso(clientIp);
		
		// formconfig定义
		DataStore vds = new DataStore();
		vds.put(0, "trackthread", trackthread);
		vds.put(0, "trackaso", trackaso);
		
		DataObject vdo = new DataObject();
		vdo.put("formconfig", vds);
		
		return vdo;
	}
	
	/**
	 * 查询已结束进程的已经执行的sql的信息
	 * 
	 */
	public DataObject querySQLinClosedTread(DataObject para) throws AppException, SQLException, IOException{
	    
	    // Lists every statement of stored threads running at least "runtime" seconds, optionally
	    // for one exact clientip taken from the "clientip1" parameter.
	    int runtime = para.getInt("runtime",0);
	    String clientIp = para.getString("clientip1");
	    DataStore vds = new DataStore();
	    DataObject vdo = new DataObject();
	    StringBuffer sqlBF = new StringBuffer();
        if (DatabaseSessionUtil.getDBType() == 0)
        {
            sqlBF.append(" select a.uuid, a.threadlabel, a.clientip, a.clientname, a.starttime, ");
            sqlBF.append("        a.endtime, a.sqlnumber, a.threadstate, b.sqlno, b.sqlstate, ");
            sqlBF.append("        b.sqlpara, b.sqlbegintime,  b.sqlendtime,  b.sqlnrows,b.sqlstring,  ");
            // Open-ended thread and statement times are replaced by the database time bound to the
            // first two placeholders, so unfinished ones are measured to now.
            sqlBF.append("       sep.gettimestamp(a.starttime, nvl(a.endtime,?))/1000 runtime, sep.gettimestamp(b.sqlbegintime, nvl(b.sqlendtime,?))/1000 sqlruntime ");
            sqlBF.append("   from sep.m_monitor_thread_info a, ");
            sqlBF.append("        sep.m_monitor_sql_info b  ");
            sqlBF.append("  where a.uuid = b.uuid ");
            // The third placeholder repeats that substitution for the filter and the fourth is the
            // threshold; clientip, when given, binds as the fifth, matching the order of the
            // setters below.
            sqlBF.append("     and  sep.gettimestamp(b.sqlbegintime, nvl(b.sqlendtime,?))/1000 >= ? ");
            if(clientIp!=null&&(!"".equals(clientIp))){
                sqlBF.append(" and a.clientip = ? ");
            }
            sqlBF.append(" order by a.starttime desc");
            
            sql.setSql(sqlBF.toString());
            sql.setDateTime(1, DateUtil.getDBTime());
            sql.setDateTime(2, DateUtil.getDBTime());
            sql.setDateTime(3, DateUtil.getDBTime());
            sql.setInt(4, runtime);
            if(clientIp!=null&&(!"".equals(clientIp))){
                sql.setString(5, clientIp);
            }
        }
        else if(DatabaseSessionUtil.getDBType() == 1)
        {
            sqlBF.append(" select a.uuid, a.threadlabel, a.clientip, a.clientname, a.starttime, ");
            sqlBF.append("        a.endtime, a.sqlnumber, a.threadstate, b.sqlno, b.sqlstate, ");
            sqlBF.append("        b.sqlpara, b.sqlbegintime,  b.sqlendtime,  b.sqlnrows,b.sqlstring,  ");
            // Epoch extraction yields seconds directly, the same unit the type 0 query gets by
            // dividing by 1000.
            sqlBF.append("       extract(epoch from coalesce(a.endtime,?)-a.starttime) runtime, extract(epoch from coalesce(b.sqlendtime,?)-b.sqlbegintime) sqlruntime ");
            sqlBF.append("   from sep.m_monitor_thread_info a, ");
            sqlBF.append("        sep.m_monitor_sql_info b  ");
            sqlBF.append("  where a.uuid = b.uuid ");
            sqlBF.append("     and  extract(epoch from coalesce(b.sqlendtime,?)-b.sqlbegintime) >= ? ");
            if(clientIp!=null&&(!"".equals(clientIp))){
                sqlBF.append(" and a.clientip = ? ");
            }
            sqlBF.append(" order by a.starttime desc");
            
            sql.setSql(sqlBF.toString());
            sql.setDateTime(1, DateUtil.getDBTime());
            sql.setDateTime(2, DateUtil.getDBTime());
            sql.setDateTime(3, DateUtil.getDBTime());
            sql.setInt(4, runtime);
            if(clientIp!=null&&(!"".equals(clientIp))){
                sql.setString(5, clientIp);
            }
        }
        
        
        vds = sql.executeQuery();
        
        for(int i=0; i<vds.rowCount(); i++)
        {
            // The statement text arrives as a blob; reading it as a string and writing it back
            // gives the caller plain text in sqlstring.
            String sqlStr = vds.getBlob(i, "sqlstring");
            vds.put(i, "sqlstring", sqlStr);
        }
        
        vdo.put("vds", vds);
        
        
        return vdo;
	}
	
	/**
     * 检查待执行的查询sql可否执行
     * 
     */
    public DataObject checkSqlCanExecute(DataObject para) throws AppException, BusinessException{

        // Defaults to an empty string, which is rejected as "no SQL to try".
        String trysqlstr = para.getString("trysqlstr", "");
        String erroremessage = "";
        
        if (trysqlstr == null || "".equals(trysqlstr))
        {
            throw new BusinessException("试执行的sql为空，请检查!");
        }
        // The keyword test is a plain substring match on lower case text, so any text containing
        // "update", such as a column named updated_at, is refused too, in addition to what
        // Sql.isQueryOnly refuses.
        if(trysqlstr.toLowerCase().indexOf("insert")>-1 ||
                trysqlstr.toLowerCase().indexOf("update")>-1 || trysqlstr.toLowerCase().indexOf("delete")>-1
                || !Sql.isQueryOnly(trysqlstr))
        {
            throw new BusinessException("试执行的sql只能用作查询、不能包含【insert】、【delete】、【update】关键字!");
        }
        
        sql.setSql(trysqlstr);
        try
        {
            // The result rows are discarded; only whether execution throws matters here.
            sql.executeQuery();
        }
        catch(Exception e)
        {
            erroremessage = e.getMessage();
        }
        
        DataObject vdo = new DataObject();
		// An empty errormessage means the query ran; otherwise it carries the exception message.
		vdo.put("errormessage", erroremessage);
		
		return vdo;
    }
	/**
	 * 
	 * 试着执行一个sql 
	 */
	
	public DataObject tryToExecuteSql(DataObject para) throws AppException, BusinessException
	{
	    // rawSqlNRows is not used in the run itself; it is handed back unchanged for the caller to
	    // compare with.
	    String rawSqlNRows = para.getString("rawSqlNRows");
	    String trysqlstr = para.getString("trysqlstr", "");
	    
	    if (trysqlstr == null || "".equals(trysqlstr)){
            throw new BusinessException("试执行的sql为空，请检查!");
	    }
	    
	    if(trysqlstr.toLowerCase().indexOf("insert")>-1 || trysqlstr.toLowerCase().indexOf("update")>-1 
	                                                    || trysqlstr.toLowerCase().indexOf("delete")>-1
	                                                    || !Sql.isQueryOnly(trysqlstr)){
            throw new BusinessException("试执行的sql只能用作查询、不能包含【insert】、【delete】、【update】关键字!");
	    }
	    
	    sql.setSql(trysqlstr);
	    
	    
	    // Timing starts before the query and stops after the blob and clob masking loop, so
	    // sqlRunTime includes that loop.
	    Date beforeRunSqlTime = DateUtil.getCurrentDate();
	    
	    DataStore sqlresult = sql.executeQuery();
	    
	    // dssqlresult is built from sqlresult through the DataStore constructor; only dssqlresult
	    // has its blob and clob columns masked.
	    DataStore dssqlresult = new DataStore(sqlresult);
	    
	    HashMap<String, String> typemap = sqlresult.getTypeMap();
	    Iterator<Map.Entry<String, String>> it = typemap.entrySet().iterator();  
	    while(it.hasNext()) 
	    {  
	        Map.Entry<String,String> entry = it.next(); 
	        String key = entry.getKey();  
	        String value = entry.getValue();  
	        
	        // Each blob column is dropped and refilled with "<blob>" on every row; clob columns
	        // get "<clob>" the same way, other column types are kept.
	        if(value.equals("blob"))
	        {
	            dssqlresult.delColumn(key);
	            for(int i=0; i<dssqlresult.rowCount(); i++)
	            {
	                dssqlresult.put(i, key, "<blob>");
	            }
	            System.out.println(dssqlresult.getObject(0, key));
	        }
	        
	        if(value.equals("clob"))
            {
                dssqlresult.delColumn(key);
                for(int i=0; i<dssqlresult.rowCount(); i++)
                {
                    dssqlresult.put(i, key, "<clob>");
                }
            }
	    } 
	    
	    // Elapsed milliseconds are returned as text, e.g. 1 250 ms becomes "1250".
	    Date afterRunSqlTime = DateUtil.getCurrentDate();
	    long runTime = afterRunSqlTime.getTime() - beforeRunSqlTime.getTime();
	    String sqlRunTime = runTime+""; 
	    
	    
	    
	    DataObject ret = new DataObject();
        // Both stores are returned: sqlresult with the original column values and dssqlresult with
        // placeholders in place of binary and large text columns.
        ret.put("sqlresult", sqlresult);
        ret.put("dssqlresult", dssqlresult);
        ret.put("rawSqlNRows",rawSqlNRows);
        ret.put("sqlRunTime", sqlRunTime);
        
	    return ret;
	}

}
