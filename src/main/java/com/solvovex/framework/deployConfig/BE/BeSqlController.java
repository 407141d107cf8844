/*
 * Back-end request handlers that rebuild a Sql object from the string in parameter sqlObjBase64Str
 * with SerializeUtil.deserialize, run one query variant on it and write the result straight to the
 * response. executeQuery and selectPageRows write the DataStore serialized as a string, while
 * executeQueryWithNum and executeQueryWithMinNum write a DataObject holding it under dsResult.
 * Every handler returns null, so no view is rendered after the response is written. On
 * AppException the error is logged and its stack trace is written as GBK text in place of the
 * result, so the caller has to tell the two kinds of reply apart.
 */
package com.solvovex.framework.deployConfig.BE;

import com.solvovex.framework.deployConfig.SerializeUtil;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.log.LogHandler;
import com.solvovex.framework.util.ActionUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.workFlow.BizDispatchControler;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

public class BeSqlController extends BizDispatchControler {
    public ModelAndView executeQuery(HttpServletRequest request,
                                     HttpServletResponse response, DataObject para)
            throws AppException {
        try {
            String objStr = para.getString("sqlObjBase64Str");
            Sql sql = (Sql) SerializeUtil.deserialize(objStr);
            DataStore dsResult = sql.executeQuery();
            DataObject dataObject = new DataObject();
            dataObject.put("dsResult", dsResult);
            String resultStr = SerializeUtil.serialize(dsResult);
            ActionUtil.writeMessageToResponse(response, resultStr);
        } catch (AppException e) {
            LogHandler.saveException(e);
            ActionUtil.writeMessageToResponse(response, this.getErrorStack(e), "GBK");
        }
        return null;
    }

    public ModelAndView executeQueryWithNum(HttpServletRequest request,
                                            HttpServletResponse response, DataObject para)
            throws AppException {
        try {
            int minNum;
            int maxNum;
            // minNum and maxNum are parsed before the Sql object is rebuilt. A missing or
            // non-numeric value makes parseInt throw NumberFormatException, which the AppException
            // catch does not take, so it leaves the method without the GBK error reply.
            minNum = Integer.parseInt(para.getString("minNum"));
            maxNum = Integer.parseInt(para.getString("maxNum"));
            String objStr = para.getString("sqlObjBase64Str");
            Sql sql = (Sql) SerializeUtil.deserialize(objStr);
            DataStore dsResult = sql.executeQuery(minNum, maxNum);
            DataObject dataObject = new DataObject();
            dataObject.put("dsResult", dsResult);
            ActionUtil.writeDataObjectToResponse(response, dataObject);
        } catch (AppException e) {
            LogHandler.saveException(e);
            ActionUtil.writeMessageToResponse(response, this.getErrorStack(e), "GBK");
        }
        return null;
    }

    public ModelAndView executeQueryWithMinNum(HttpServletRequest request,
                                               HttpServletResponse response, DataObject para)
            throws AppException {
        try {
            int minNum;
            minNum = Integer.parseInt(para.getString("minNum"));
            String objStr = para.getString("sqlObjBase64Str");
            Sql sql = (Sql) SerializeUtil.deserialize(objStr);
            DataStore dsResult = sql.executeQuery(minNum);
            DataObject dataObject = new DataObject();
            dataObject.put("dsResult", dsResult);
            ActionUtil.writeDataObjectToResponse(response, dataObject);
        } catch (AppException e) {
            LogHandler.saveException(e);
            ActionUtil.writeMessageToResponse(response, this.getErrorStack(e), "GBK");
        }
        return null;
    }

    public ModelAndView selectPageRows(HttpServletRequest request,
                                       HttpServletResponse response, DataObject para)
            throws AppException {
        try {
            int beginRowNo;
            int endRowNo;
            // Row bounds are parsed first; as in executeQueryWithNum, a bad number escapes the
            // catch below as NumberFormatException.
            beginRowNo = Integer.parseInt(para.getString("beginRowNo"));
            endRowNo = Integer.parseInt(para.getString("endRowNo"));
            String orderByExpress = para.getString("orderByExpress");
            // 排序表达式拼入SQL，只接受以逗号分隔的列名（可带asc或desc）
            if (orderByExpress != null && !"".equals(orderByExpress.trim())
                    && !orderByExpress.matches("\\s*[\\w$#.]+(\\s+(?i:asc|desc))?(\\s*,\\s*[\\w$#.]+(\\s+(?i:asc|desc))?)*\\s*")) {
                // For example, "t.name DESC, id" matches. "name; x" fails because ';' is outside
                // [\w$#.], and "name desc extra" fails because only asc or desc may follow a
                // column. A null or blank expression skips the check and is passed on unchanged.
                throw new AppException("排序表达式只能是以逗号分隔的列名（可带asc或desc）！");
            }
            String objStr = para.getString("sqlObjBase64Str");
            Sql sql = (Sql) SerializeUtil.deserialize(objStr);
            DataStore dsResult = sql.selectPageRows(beginRowNo, endRowNo, orderByExpress);
            DataObject dataObject = new DataObject();
            dataObject.put("dsResult", dsResult);
            String resultStr = SerializeUtil.serialize(dsResult);
            ActionUtil.writeMessageToResponse(response, resultStr);
        } catch (AppException e) {
            LogHandler.saveException(e);
            ActionUtil.writeMessageToResponse(response, this.getErrorStack(e), "GBK");
        }
        return null;
    }

    /**
     * The PrintWriter writes into the in-memory CharArrayWriter, so the whole trace of the
     * exception and its causes becomes one string. Autoflush on println pushes each line through
     * before toString reads it.
     */
    private String getErrorStack(Exception exception) {
        CharArrayWriter cw = new CharArrayWriter(); //打印流
        PrintWriter pw = new PrintWriter(cw, true);
        exception.printStackTrace(pw);
        return cw.toString();
    }
}
