/*
 * Reads and resends the messages logged for a business instance tid. getNewsInfo loads that
 * instance's rows from bpzone.cx_send_news_log that have cancel_flag '0', for display. reSendNews
 * works only when ProcessConstants.CX_SEND_NEWS is on: it settles a message type, then hands tid
 * and type to CXSendNewsTool, first to reSendNews and then to sendNews with the current user.
 */
package com.solvovex.apps.process.component.cxsendnews;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.BPO;

public class CXSendNewsBPO extends BPO{
    /**
     * Returns a new DataObject whose "newsds" entry holds the matching log rows, or an empty store
     * when no row matches.
     */
    public DataObject getNewsInfo(DataObject para) throws AppException{
        String tid = para.getString("tid");

        StringBuffer sqlBF = new StringBuffer();
        DataStore newsds = new DataStore();
        DataObject newsdo = new DataObject();

        sqlBF.setLength(0);
        sqlBF.append("select a.piid, a.news_body, a.news_sj, a.news_type ");
        sqlBF.append("  from bpzone.cx_send_news_log a ");
        sqlBF.append(" where a.tid = ? ");
        sqlBF.append("   and a.cancel_flag = '0' ");
        sql.setSql(sqlBF.toString());
        sql.setString(1,tid);
        newsds = sql.executeQuery();

        // Only row 0 gets its news_body CLOB copied into a string column named newsbody. With
        // several rows the others keep only the raw CLOB, and an empty result is passed on
        // unchanged.
        if(newsds.rowCount() == 0){
        	newsdo.put("newsds",newsds);
        }else{
        	String newsbody = newsds.getClobAsString(0,"news_body");
        	newsds.put(0,"newsbody",newsbody);
        	newsdo.put("newsds",newsds);
        }

        return newsdo;
    }

    public DataObject reSendNews(DataObject para) throws Exception{
        StringBuffer sqlBF = new StringBuffer();
        String tid = para.getString("tid");          	//业务实例id
        String news_type = para.getString("newsType");  //消息类型(若没有则根据业务实例查)

        // With the send switch off, the method does nothing and returns null. A non-empty newsType
        // from the caller skips the task-definition lookup below.
        if(ProcessConstants.CX_SEND_NEWS){
        	//如果传入news_type为空，则根据业务实例tid获取消息类型
        	if(news_type == null || news_type.equals("")){
        		sqlBF.setLength(0);
        		sqlBF.append("select b.tdid ");
        		sqlBF.append("  from bpzone.ti_addition a, bpzone.task_point b ");
        		sqlBF.append(" where a.tpid = b.tpid ");
        		sqlBF.append("   and a.tid = ? ");
        		sql.setSql(sqlBF.toString());
        		sql.setString(1,tid);
        		DataStore tdidds = sql.executeQuery();

        		if(tdidds == null || tdidds.rowCount() == 0){
        			throw new AppException("发送消息时出错：任务实例["+tid+"]不存在任务定义信息。");
        		}

        		// Only the first row's tdid is used. For example, tdid xzjfsh gives news_type "8",
        		// and any tdid outside the ten listed throws AppException.
        		String tdid = tdidds.getString(0,"tdid");

        		if(tdid.equals("xzxksj")){
        			news_type = "1";
        		}else if(tdid.equals("xzxksl")){
        			news_type = "2";
        		}else if(tdid.equals("xzxksh")){
        			news_type = "3";
        		}else if(tdid.equals("xzxkbj")){
        			news_type = "4";
        		}else if(tdid.equals("xzxksd")){
        			news_type = "5";
        		}else if(tdid.equals("xzjfsj")){
        			news_type = "6";
        		}else if(tdid.equals("xzjfsl")){
        			news_type = "7";
        		}else if(tdid.equals("xzjfsh")){
        			news_type = "8";
        		}else if(tdid.equals("xzjfbj")){
        			news_type = "9";
        		}else if(tdid.equals("xzjfzx")){
        			news_type = "10";
        		}else{
        			throw new AppException("发送消息时出错：tdid为["+tdid+"]，不存在对应的news_type。");
        		}
        	}

        	CXSendNewsTool ctool = new CXSendNewsTool();
        	ctool.reSendNews(tid, news_type);
        	ctool.sendNews(tid, news_type, this.getUser());
        }

        return null;
    }

}
