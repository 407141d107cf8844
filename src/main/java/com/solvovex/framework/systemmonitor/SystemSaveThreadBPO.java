/*
 * Saves one thread's SQL trace into sep.m_monitor_thread_info and sep.m_monitor_sql_info, and
 * deletes saved traces by thread, by client IP or all at once. Every statement runs through the
 * one inherited sql object, so each setSql has to come before the parameters and the execute call
 * that belong to it. saveThreadAndSqlInfo first calls deleteThreadSQLTrace for the current
 * thread's uuid, then writes one thread row and one sql row per trace entry. Each delete method
 * clears sql rows before thread rows.
 */
package com.solvovex.framework.systemmonitor;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.workFlow.BPO;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;

/**
 * 将线程及其SQL跟踪信息保存到数据库，以及删除已保存的跟踪信息
 */
public class SystemSaveThreadBPO extends BPO
{
    /**
     * Description: 将一个线程的SQL跟踪记录到数据库中。
     * threadstate 当前线程的状态
     * tb 需要存储到线程表中的字段信息
     * 
     * @param para
     * @throws AppException
     * @throws BusinessException 
     * @throws SQLException 
     * @throws IOException 
     */
    public void saveThreadAndSqlInfo(DataObject para) throws AppException,BusinessException, SQLException, IOException
	{
		// The bean arrives under the key "tb". A null bean is reported through bizException before
		// any database work starts.
		ThreadBean tb = (ThreadBean)para.getObject( "tb" );
		if( tb == null )
		{
			bizException("记录线程信息时，传入的线程bean为空！" );
		}
		String threadstate = tb.getThreadstate();
		
		// The uuid is the value ActiveThread.localThreadId holds for the calling thread, not a
		// field of tb. The save must therefore run on the thread whose trace it records.
		String uuid = ActiveThread.localThreadId.get();
		
		//首先删除该线程已有的跟踪记录
		DataObject vdo = new DataObject();
		vdo.put( "uuid",uuid );
		// Removing earlier rows for this uuid first means saving the same thread again replaces
		// its rows instead of adding duplicates next to them.
		deleteThreadSQLTrace( vdo );
		
		//保存线程相关信息
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength( 0 );
		sqlBF.append( " insert into sep.m_monitor_thread_info " );
		sqlBF.append( "                  (uuid, threadlabel, clientip, clientname, starttime, " );
		sqlBF.append( "                   endtime, sqlnumber, threadstate) " );
		sqlBF.append( "           values ( ?, ?, ?, ?, ?, ?, ?, ? ) " );
		sql.setSql( sqlBF.toString() );
		sql.setString( 1,ActiveThread.localThreadId.get() );  //uuid
		sql.setString( 2,tb.getThreadLabel() ); //线程标识
		sql.setString( 3,tb.getUserIP() ); //添加是在哪台机器上创建了线程
		sql.setString( 4,tb.getUserName() );//当前线程的操作用户
		// Both times are wrapped with Date(long), so the bean's values are read as milliseconds
		// since the epoch.
		sql.setDateTime( 5,new Date( tb.getStartTime() ) ); //线程的starttime
		sql.setDateTime( 6,new Date( tb.getThreadClosedTime() ) ); //线程执行结束的时间
		sql.setInt( 7,(int)tb.getSqlNumber() );  //线程执行的SQL数量

		sql.setString(8,threadstate);
		sql.executeUpdate();
		
		//保存sql语句相关信息
		DataStore dstracesql = tb.getSqlTrace();
		int row = dstracesql.rowCount();
		for( int i = 0;i < row;i++ )
		{
			// The statement text is encoded as GBK once per row. The same bytes are used for the
			// blob insert or for the later update.
			byte[] filebyte = dstracesql.getString( i,"sqlstring" ).getBytes( "GBK" );
			int no = dstracesql.getInt( i,"sqlno" );
			
			// For DB type 0, the row is inserted with an empty_blob() placeholder and the text is
			// written afterwards. For DB type 1, the bytes are bound directly as parameter 8.
			if( DatabaseSessionUtil.getDBType() == 0 )
			{
				sqlBF.setLength( 0 );
				sqlBF.append(" insert into sep.m_monitor_sql_info ");
				sqlBF.append("                    ( uuid, sqlno, sqlstate, sqlpara, ");
				sqlBF.append("                      sqlbegintime, sqlendtime, sqlnrows, sqlstring ) ");
				sqlBF.append("             values ( ?, ?, ? , ?,  ");
				sqlBF.append("                      ?, ?, ?, empty_blob() ) ");
				sql.setSql( sqlBF.toString() );
				sql.setString( 1,ActiveThread.localThreadId.get() ); //ID
				sql.setInt( 2,no );//序号
				// The integer SQL state is stored as its decimal string, for example 3 becomes
				// "3".
				sql.setString( 3,String.valueOf( dstracesql.getInt( i,"sqlstate" ) ) ); //当前sql状态
				sql.setString( 4,dstracesql.getString( i,"sqlpara" ) );//sql参数信息
				sql.setDateTime( 5,dstracesql.getDate( i,"sqlbegintime" )); //sql开始时间
				sql.setDateTime( 6,dstracesql.getDate( i,"sqlendtime" )); //sql结束时间
				sql.setInt( 7,dstracesql.getInt( i,"sqlnrows" )); //影响的行数
			}
			else if( DatabaseSessionUtil.getDBType() == 1 )
			{
				sqlBF.setLength( 0 );
				sqlBF.append(" insert into sep.m_monitor_sql_info ");
				sqlBF.append("                    ( uuid, sqlno, sqlstate, sqlpara, ");
				sqlBF.append("                      sqlbegintime, sqlendtime, sqlnrows, sqlstring ) ");
				sqlBF.append("             values ( ?, ?, ? , ?,  ");
				sqlBF.append("                      ?, ?, ?, ? ) ");
				sql.setSql( sqlBF.toString() );
				sql.setString( 1,ActiveThread.localThreadId.get() ); //ID
				sql.setInt( 2,no );//序号
				sql.setString( 3,String.valueOf( dstracesql.getInt( i,"sqlstate" ) ) ); //当前sql状态
				sql.setString( 4,dstracesql.getString( i,"sqlpara" ) );//sql参数信息
				sql.setDateTime( 5,dstracesql.getDate( i,"sqlbegintime" )); //sql开始时间
				sql.setDateTime( 6,dstracesql.getDate( i,"sqlendtime" )); //sql结束时间
				sql.setInt( 7,dstracesql.getInt( i,"sqlnrows" )); //影响的行数
				sql.setBlob( 8,filebyte ); 
			}
			//插入数据
			sql.executeUpdate();
			
			//查询blob字段，写入SQL语句内容
			sqlBF.setLength( 0 );
			sqlBF.append( "  select a.sqlstring " );
			sqlBF.append( "    from sep.m_monitor_sql_info a " );
			sqlBF.append( "   where a.uuid = ? " );
			sqlBF.append( "     and a.sqlno = ? " );
	
			//设置Sql语句
			sql.setSql( sqlBF.toString() );
			sql.setString( 1,uuid );
			sql.setInt( 2,no );
			DataStore bmdslzpvds = sql.executeQuery();
			// Empty statement text skips the update. A type 0 row then keeps its empty_blob()
			// value.
			if( filebyte.length > 0 )
			{
				if( DatabaseSessionUtil.getDBType() == 0 )
				{
					// This update fills the placeholder blob of the row just inserted, found by
					// uuid and sqlno.
					sql.setSql( " update sep.m_monitor_sql_info a set a.sqlstring = ? where a.uuid = ? and a.sqlno = ? " );
					sql.setBlob( 1,filebyte );
					sql.setString( 2,uuid );
					sql.setInt( 3,no );
					sql.executeUpdate();
				}
			}
		}
	}
	
	/**
	 * Description 删除数据库中单个线程所有的SQL记录
	 * 
	 * @param para
	 * @throws BusinessException 
	 * @throws AppException 
	 */
	public void deleteThreadSQLTrace(DataObject para) throws BusinessException, AppException
	{
		String uuid = para.getString( "uuid" );
		
		// A null uuid, or one that is empty after trimming, is rejected, so a delete without a key
		// is never sent.
		if ( uuid == null || uuid.trim().isEmpty() )
		{
			bizException("传入的参数uuid为空！");
		}
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength( 0 );
		// Sql rows for the uuid go first, then the thread row, so sql rows are never left behind
		// without their thread row.
		sqlBF.append( " delete from sep.m_monitor_sql_info a where a.uuid = ? " );
		sql.setSql( sqlBF.toString() );
		sql.setString( 1,uuid );
		sql.executeUpdate();
		
		sqlBF.setLength( 0 );
		sqlBF.append( " delete from sep.m_monitor_thread_info a where a.uuid = ? " );
		sql.setSql( sqlBF.toString() );
		sql.setString( 1,uuid );
		sql.executeUpdate();
		
	}
	
	/**
	 * Description 删除IP所有记录下来的线程SQL跟踪
	 * 
	 * @param para
	 * @throws BusinessException 
	 * @throws AppException 
	 */
	public void deleteAllThreadSQlTraceByClient(DataObject para) throws BusinessException, AppException
	{
		String ip = para.getString( "ip" );
		
		if ( ip == null || ip.trim().isEmpty() )
		{
			bizException("传入的参数ip为空！");
		}
		
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength( 0 );
		// Sql rows are found through a subquery on thread rows with this clientip. This delete
		// must run before the thread rows are removed, or the subquery would match nothing and
		// leave those sql rows in place.
		sqlBF.append( " delete from   sep.m_monitor_sql_info a where a.uuid in ( select uuid from sep.m_monitor_thread_info where clientip = ? )     " );
		sql.setSql( sqlBF.toString() );
		sql.setString( 1,ip );
		sql.executeUpdate();
		
		sqlBF.setLength( 0 );
		sqlBF.append( " delete from sep.m_monitor_thread_info a where a.clientip = ? " );
		sql.setSql( sqlBF.toString() );
		sql.setString( 1,ip );
		sql.executeUpdate();
	}
	
	/**
	 * Description 删除所有已经保存的线程及SQL信息
	 * 
	 * @param para
	 * @throws BusinessException 
	 * @throws AppException 
	 */
	public void deleteAllThreadSQLTrace(DataObject para) throws BusinessException, AppException
	{
		StringBuffer sqlBF = new StringBuffer();
		sqlBF.setLength( 0 );
		// There is no where clause: both tables are emptied completely, sql rows first, as in the
		// other deletes.
		sqlBF.append( " delete from sep.m_monitor_sql_info " );
		sql.setSql( sqlBF.toString() );
		sql.executeUpdate();
		
		sqlBF.setLength( 0 );
		sqlBF.append( " delete from sep.m_monitor_thread_info " );
		sql.setSql( sqlBF.toString() );
		sql.executeUpdate();
	}
}
