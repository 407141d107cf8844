package com.solvovex.framework.systemmonitor;

import com.solvovex.framework.cert.CertManageBPO;
import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * <p>Title: 用来管理系统内运行的线程信息的查询、打印、线程SQL跟踪等功能</p>
 * <p>Description: 
 *  主要功能描述：
 *  1、活动线程，查看线程信息、设置线程的SQL跟踪，也可以根据IP设置线程的SQL跟踪。
 *  2、关闭线程，查看已关闭线程及其跟踪到的SQL。
 *  3、线程监控配置信息。
 *  4、SQL语句快速定位，检查并尝试执行SQL语句。
 * </p>
 */
public class SystemMonitorControler extends BizDispatchControler
{
	/**
	 * 系统运行监视转入新的监控页面
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView openSystemMonitor( HttpServletRequest request,HttpServletResponse response, DataObject para ) throws Exception
	{
		return forward( GlobalNames.DEFAULT_BIZ,"/jsp/systemmonitor/systemMonitorRes.jsp" );
	}
	
	/**
	 * 进入系统基本信息列表
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView openSysInfoPage( HttpServletRequest request,HttpServletResponse response, DataObject para ) throws Exception
	{
		BPO ibpo = null;
		ibpo = newBPO( CertManageBPO.class );
		DataObject result = ibpo.doMethod( GlobalNames.DEFAULT_BIZ,"getCertIssueInfo",para,getUser( request ) );
		return forward( GlobalNames.DEFAULT_BIZ,"/jsp/lane/enterSysInfoPage.jsp",result );
	}
	
	
	/**============================================= 线程监控 =============================================*/
	
	/**
	 * 展示线程线程详细信息
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView viewActiveThreadDetail( HttpServletRequest request,HttpServletResponse response, DataObject para ) throws Exception
	{
		DataObject vdo = new DataObject();
		BPO ibpo = null;
	
		//得到VO
		ibpo = newBPO( SystemMonitorBPO.class );
		
		vdo = ibpo.doMethod( GlobalNames.DEFAULT_BIZ,"getFlag",para,getUser( request ) );
		
		return forward( GlobalNames.DEFAULT_BIZ,"/jsp/systemmonitor/activethread/viewActiveThreadInRes.jsp",vdo );
	}
	
	/**
	 * Description 刷新当前线程信息
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView refreshActiveThreadInfo(HttpServletRequest request,HttpServletResponse response, DataObject para ) throws Exception
	{
		DataObject vdo = new DataObject();
		BPO ibpo = null;
		
		//得到VO
		ibpo = newBPO( SystemMonitorBPO.class );
		
		vdo = ibpo.doMethod( GlobalNames.DEFAULT_BIZ,"getActiveThreadInfo",para,getUser( request ) );
		
		return this.fillData( request,response,vdo );
	}
	
	/**
	 * Description 根据uuid刷新线程信息
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getDetailInfoByThreadId(HttpServletRequest request,HttpServletResponse response, DataObject para ) throws Exception
	{
		DataObject vdo = new DataObject();
		BPO ibpo = null;
		
		//得到VO
		ibpo = newBPO( SystemMonitorBPO.class );
		
		vdo = ibpo.doMethod( GlobalNames.DEFAULT_BIZ,"getDetailInfoByThreadId",para,getUser( request ) );
		
		//线程已不存在时返回关闭标志
		if( vdo != null )
		{
			ActionUtil.writeMessageToResponse( response,vdo.toJSON() );
		}
		else
		{
			ActionUtil.writeMessageToResponse( response,"{\"closeflag\":1}" );
		}
		
		return null;
	}
	
	/**
	 * 查看当前线程SQL跟踪信息
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView viewThreadTarceDetail( HttpServletRequest request,HttpServletResponse response, DataObject para ) throws Exception
	{
		// 转发到页面
		return forward( GlobalNames.DEFAULT_BIZ,"/jsp/systemmonitor/activethread/traceThreadDetailInRes.jsp",para );
	}
	
	/**
	 * 进入查看线程跟踪的SQL信息页面
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView viewThreadSQLTarce(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception 
	{
		// 转发到页面
		return forward(GlobalNames.DEFAULT_BIZ, "/jsp/systemmonitor/activethread/traceSqlDetailInRes.jsp", para);
	}

	/**
	 * 查看线程跟踪的SQL信息
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView queryTraceSqlDetail(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception 
	{
		DataObject vdo = new DataObject();
		BPO ibpo = null;
		
		// 得到VO
		ibpo = newBPO(SystemMonitorBPO.class);
		vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryTraceSqlDetail", para, getUser(request));
		
		return this.fillData(request, response, vdo);
	}
	
	
	/**
	 * 通过此功能，可根据线程ID来查看系统正在执行的最后一条sql语句
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView queryThreadLastSqlDetail(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception 
	{
		String uuid = para.getString("uuid");
		DataObject vdo = new DataObject();
		BPO ibpo = null;
		
		// 得到VO
		ibpo = newBPO(SystemMonitorBPO.class);
		vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryLastSqlDetail", para, getUser(request));
		
		DataStore threadInfo = new DataStore();
		DataObject vdodata = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getDetailInfoByuuid", para, getUser(request));
		threadInfo.addRow(vdodata);
		
		vdo.put("threadinfo", threadInfo);
		//将线程的标识放入到对象中
		vdo.put("uuid",uuid);
		
		return forward( GlobalNames.DEFAULT_BIZ,"/jsp/systemmonitor/activethread/viewlastSqlInRes.jsp",vdo );
	}
	
	/**
	 * Description 根据线程ID查看线程SQL跟踪中的最后一条sql语句
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView queryLastSqlDetail(HttpServletRequest request,HttpServletResponse response, DataObject para ) throws Exception
	{
		String uuid = para.getString("uuid");
		DataObject vdo = new DataObject();
		BPO ibpo = null;
		
		// 得到VO
		ibpo = newBPO(SystemMonitorBPO.class);
		vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryLastSqlDetail", para, getUser(request));
		
		DataObject vdodata = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getDetailInfoByuuid", para, getUser(request));
		DataStore threadInfo = new DataStore();
		threadInfo.addRow(vdodata);
		
		vdo.put("threadinfo", threadInfo);
		//将线程的标识放入到对象中
		vdo.put("uuid",uuid);
		
		return forward( GlobalNames.DEFAULT_BIZ,"/jsp/systemmonitor/activethread/viewlastSqlInRes.jsp",vdo );
	}
	
	/**
	 * Description 刷新当前线程最后一条执行的SQL
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView refreshThreadLastSql(HttpServletRequest request,HttpServletResponse response, DataObject para ) throws Exception
	{
		String uuid = para.getString( "uuid" );
		
		DataObject vdo = new DataObject();
		DataStore threadinfo = new DataStore();
		DataStore sqlDetail = new DataStore();
		DataObject vdodata = null;
		BPO ibpo = null;
		
		
		// 得到VO
		ibpo = newBPO(SystemMonitorBPO.class);
	
		vdodata = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getDetailInfoByuuid", para, getUser(request));
		threadinfo.addRow(vdodata);
		
		//获取活动线程最后一条SQL的信息
		vdodata = ActiveThread.getLastSqlInfoOfActiveThread( uuid );
		sqlDetail.addRow( vdodata );
		
		//封装数据
		vdo.put("sqldetail",sqlDetail);
		vdo.put("threadinfo",threadinfo);
		
		return fillData(request,response,vdo);
	}
	
	/**
	 * Description 主动关闭一个线程
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView endThread(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		String uuid = para.getString("uuid");
		
		//关闭当前线程
		ActiveThread.setThreadToClose( uuid );
		return null;
	}
	
	/**
	 * Description 主动对当前线程SQL跟踪
	 * Other description
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView trackSql(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		String uuid = para.getString("uuid");
		
		//设置跟踪此线程SQL语句的执行情况 
		ActiveThread.beginTraceSql( uuid );
		return null;
	}
	
	/**
	 * Description 结束主动对当前线程的SQL跟踪
	 *
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView endTrackSql(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		String uuid = para.getString("uuid");
		
		//结束设置跟踪此线程SQL语句的执行情况 
		ActiveThread.endTraceSql( uuid );
		return null;
	}
	
	/**
	 * Description 清除所有线程的SQL跟踪信息
	 *
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView delAllEndThread(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		//清除所有线程的SQL跟踪
		ActiveThread.deleteAllThreadSQLTrace();
		return null;
	}

	
	/**============================================= 关闭线程监控 =============================================*/
	
	/**
	 * 展示关闭线程线程详细信息
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView viewClosedThreadDetail( HttpServletRequest request,HttpServletResponse response, DataObject para ) throws Exception
	{
		// 转发到页面
		return forward( GlobalNames.DEFAULT_BIZ,"/jsp/systemmonitor/closetread/viewCloseThreadInRes.jsp",para );
	}
	
	/**
	 * 循环执行测试Sql，其中一条为会执行失败的语句
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView startThread(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		//得到SQL对象
		Sql sql = new Sql();
		 
		//模拟执行SQL，第三次执行一条错误的SQL
		for ( int i = 0;i < 10000;i++ )
		{
			if( i == 2 )
			{
				try
				{
					sql.setSql( "select 1 from be3.xxx;" );
					sql.executeQuery();
				}
				catch ( AppException e )
				{
					e.printStackTrace();
				}
			}
			else
			{
				sql.setSql( "select 1 from dual" );
				sql.executeQuery();
			}
		}

		return null;
	}
	
	/**
	 * Description 刷新关闭线程信息
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView refreshClosedThreadInfo(HttpServletRequest request,HttpServletResponse response, DataObject para ) throws Exception
	{
		DataObject vdo = new DataObject();
		BPO ibpo = null;
		
		//得到VO
		ibpo = newBPO( SystemMonitorBPO.class );
		vdo = ibpo.doMethod( GlobalNames.DEFAULT_BIZ,"getClosedThreadInfo",para,getUser( request ) );
		
		return this.fillData( request,response,vdo );
	}
	
	/**
	 * Description 根据uuid刷新关闭线程信息
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView getClosedThreadInfoById(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception 
	{
		DataObject vdo = new DataObject();
		BPO ibpo = null;
		
		// 得到VO
		ibpo = newBPO(SystemMonitorBPO.class);
		vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "getClosedThreadInfoById", para, getUser(request));
		
		if (vdo != null) 
		{
			ActionUtil.writeMessageToResponse(response, vdo.toJSON());
		} 
		else 
		{
			ActionUtil.writeMessageToResponse(response, "[]");
		}
		
		return null;
	}
	
	/**
	 * Description 删除当前线程跟踪信息
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView delCurrentTreadTrace(HttpServletRequest request,HttpServletResponse response, DataObject para ) throws Exception
	{
		String uuid = para.getString("uuid");
		
		//删除当前线程SQL跟踪的信息 
		ActiveThread.deleteThreadSQLTrace( uuid );
		return null;
	}
	
	//============关闭线程SQL跟踪=======================
	/**
	 * 查看线程跟踪的SQL信息
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView viewclosedThreadSQLTarce(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception 
	{
		// 转发到页面
		return forward( GlobalNames.DEFAULT_BIZ,"/jsp/systemmonitor/closetread/viewclosedThreadSQLInRes.jsp",para );
	}
	
	/**
	 * Description 根据uuid查找关闭线程跟踪信息
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView queryclosedThreadSQLDetail(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception 
	{ 
		DataObject vdo = new DataObject();
		BPO ibpo = null;
		
		//得到VO
		ibpo = newBPO( SystemMonitorBPO.class );
		vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "queryclosedThreadSQLDetail",para,getUser(request));
		
		return fillData(request,response,vdo);
	}
	
	/**
	 * 将执行的SQL语句导出为文本文件
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView printSqlByDsToTxt( HttpServletRequest request,HttpServletResponse response, DataObject para ) throws Exception
	{
		OutputStream os = null;
		BPO appbpo = null; 

		appbpo = newBPO( SystemMonitorBPO.class );
		DataObject result = appbpo.doMethod( GlobalNames.DEFAULT_BIZ,"printSqlByDsToTxt",para,getUser( request ) );

		response.setHeader( "Content-disposition","attachment;filename=sql.txt" );
		response.setContentType( "application/octet-stream; charset=GBK" );
		try
		{
			os = response.getOutputStream();
			os.write( (byte[])result.get( "result" ) );
			
		}
		catch ( IOException ex )
		{
			throw new AppException( ex );
		}
		finally
		{
			if( os != null )
			{
				os.close();
			}
		}

		return null;
	}
	
	/**============================================= 线程监控配置信息 =============================================*/
	
	/**
	 * Description 进入线程监控配置页面
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView fwdThreadConfig(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception 
	{
		return forward( GlobalNames.DEFAULT_BIZ,"/jsp/systemmonitor/config/threadConfigInRes.jsp",para );
	}
	
	/**
	 * Description 刷新当前配置信息
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView refreshThreadConfig(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception 
	{
		DataObject vdo = new DataObject();
		BPO ibpo = null;
		
		// 得到VO
		ibpo = newBPO(SystemMonitorBPO.class);
		vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "refreshThreadConfig", para, getUser(request));
		
		return fillData(request, response, vdo);
	}
	
	/**============================================= 按IP跟踪线程 =============================================*/
	
	/**
	 * Description 设置某个IP将产生的所有线程记录下来
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView beginTraceASOInNewThreadByClient(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception 
	{
		boolean trackasoflag = para.getBoolean( "trackaso" );
		String clientip = para.getString( "clientip" );
		
		if( trackasoflag )
		{
			ActiveThread.beginTraceASOInNewThreadByClient( clientip );
		}
		else
		{
			ActiveThread.endTraceAsoInNewThreadByClient( clientip );
		}
		
		return null;
	}
	
	/**
	 * <p>Description 设置对某个IP新产生线程下执行的SQL进行记录</p>
	 * <p>Other description</p>
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 */
	public ModelAndView beginTraceNewThreadSQLByClient( HttpServletRequest request,HttpServletResponse response, DataObject para )throws Exception
	{
		boolean trackthreadflag = para.getBoolean( "trackthread" );
		String clientip = para.getString( "clientip" );
		
		if( trackthreadflag )
		{
			ActiveThread.beginTraceNewThreadSQLByClient( clientip );
		}
		else
		{
			ActiveThread.endTraceNewThreadSQLByClient( clientip );
		}
		return null;
	}
	
	/**============================================= 其他公共方法 =============================================*/
	
	/**
	 * <p>Description 删除所有线程SQL跟踪信息</p>
	 * <p>Other description</p>
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 */
	public ModelAndView deleteAllThreadSQLTrace(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		ActiveThread.deleteAllThreadSQLTrace();
		return null;
	}
	
	/**
	 * Description 根据IP删除所有线程SQL跟踪信息
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView deleteAllThreadSQlTraceByClient(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception
	{
		String ip = para.getString("clientip");
		
		ActiveThread.deleteAllThreadSQlTraceByClient( ip );
		return null;
	}
	
	
	/**============================================ SQL语句的快速定位 ============================================*/

	/**
	 * Description 进入SQL快速定位的页面
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView fwdSQLinClosedTread(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception 
	{
		return forward( GlobalNames.DEFAULT_BIZ,"/jsp/systemmonitor/sqlinclosedtread/viewSqlInclosedThread.jsp",para );
	}
	
	/**
	 * Description 查询已关闭线程中的SQL信息
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView querySQLinClosedTread(HttpServletRequest request, HttpServletResponse response, DataObject para) throws Exception 
	{
		DataObject vdo = new DataObject();
		BPO ibpo = null;
		
		//得到VO
		ibpo = newBPO( SystemMonitorBPO.class );
		vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "querySQLinClosedTread",para,getUser(request));
		
		return fillData(request,response,vdo);
	}
	
	/**
	 * Description 检查执行的SQL语句是否能被执行
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView checkSqlCanExecute(HttpServletRequest request,HttpServletResponse response, DataObject para ) throws Exception
	{
		BPO ibpo = null;
		
		// 得到VO
		ibpo = newBPO( SystemMonitorBPO.class );
		ActionUtil.writeMessageToResponse( response,ibpo.doMethod( GlobalNames.DEFAULT_BIZ, "checkSqlCanExecute", para, getUser(request) ).getString( "errormessage" ) );
		return null;
	}
	
	/**
	 * Description 尝试执行SQL语句并转入结果页面
	 * Other description
	 * 
	 * @param request
	 * @param response
	 * @param para
	 * @return
	 * @throws Exception
	 */
	public ModelAndView tryToExecuteSql(HttpServletRequest request,HttpServletResponse response, DataObject para ) throws Exception
	{
		DataObject vdo = new DataObject();
		BPO ibpo = null;
		
		//得到VO
		ibpo = newBPO( SystemMonitorBPO.class );
		vdo = ibpo.doMethod(GlobalNames.DEFAULT_BIZ, "tryToExecuteSql",para,getUser(request));
		
		return forward( GlobalNames.DEFAULT_BIZ,"/jsp/systemmonitor/closetread/tryToExecuteSql.jsp",vdo );
	}
	
}
