/*
 * Decides which path a TAP process instance takes at a watchdog step. It finds the process's tsid
 * in dwlesb.tapregister, falling back to the Activiti runtime variable _process_tsid, then reads
 * that tsid's tsflag from dwlesb.tradingcredential and turns it into a pathkey. The other two
 * overrides return null. Every query reuses the inherited sql object and one StringBuffer, so each
 * step clears the buffer and binds its parameters again before executing.
 */
package com.solvovex.apps.process.component.tap;

import com.solvovex.apps.process.util.ProcessConstants;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.workFlow.WSO;

public class TAPWSO extends WSO {

    @Override
    public DataObject getProcessVarFromWS(DataObject para) throws Exception {
        return null;
    }

    @Override
    public DataObject getWSData(DataObject para) throws Exception {
        return null;
    }

    /**
     * Returns a DataObject whose only key is pathkey: flag "1" gives "next" or "abort", "2" gives
     * "abort", "3" gives "". A missing tsid, a missing trading credential or any other tsflag
     * throws AppException.
     */
    public DataObject TIOExecutionWatchdog(DataObject para) throws Exception {
        String piid = para.getString("piid");
        //1. 获得tsid
        String tsid;
        StringBuffer sb = new StringBuffer();
        sb.setLength(0);
        sb.append(" select t.tsid from dwlesb.tapregister t where t.tappiid=? ");
        sql.setSql(sb.toString());
        sql.setString(1, piid);
        DataStore vdstmp = sql.executeQuery();
        // Only the first row is used if tapregister holds several rows for the same piid.
        if (vdstmp != null && vdstmp.rowCount() > 0) {
            tsid = vdstmp.getString(0, "tsid");
        } else {
            //从变量表中取TSID
            sb.setLength(0);
            sb.append("select t.text_ from " + ProcessConstants.ACTIVITI_DB_NAME + ".act_ru_variable t   ");
            sb.append("where t.proc_inst_id_=?  ");
            sb.append("      and t.name_='_process_tsid' ");
            sql.setSql(sb.toString());
            sql.setString(1, piid);
            DataStore tmpds = sql.executeQuery();
            // Both sources failing is fatal, because no path can be chosen without a tsid.
            if (tmpds == null || tmpds.rowCount() == 0) {
                throw new AppException("TAP执行watchdog时出错：piid为[" + piid + "]的流程未找到流程变量tsid。");
            }
            tsid = tmpds.getString(0, "text_");
        }
        DataObject result = new DataObject();
        // Covers a null or empty tsid from either source, such as a tapregister row whose tsid
        // column is empty.
        if (tsid == null || "".equals(tsid)) {
            throw new AppException("TAP执行watchdog时出错：piid为[" + piid + "]的流程未找到tsid。");
        }
        //2.判断tsid是否有效
        sb.setLength(0);
        sb.append(" select t.tsflag  ");
        sb.append(" from dwlesb.tradingcredential t ");
        sb.append(" where t.tsid=? ");
        sql.setSql(sb.toString());
        sql.setString(1, tsid);
        DataStore vdsTS = sql.executeQuery();
        if (vdsTS == null || vdsTS.rowCount() == 0) {
            throw new AppException("TAP执行watchdog时出错：piid为[" + piid + "]的流程对应的交易服务[" + tsid + "]不存在。");
        } else {
            String pathkey;
            String tsflag = vdsTS.getString(0, "tsflag");
            // This repeats the step 1 query. When step 1 found the tsid in tapregister, the row is
            // normally still there and the result is "next". "abort" therefore mostly follows when
            // the tsid came from the process-variable fallback.
            if ("1".equals(tsflag)) {
                sb.setLength(0);
                sb.append(" select t.tsid from dwlesb.tapregister t where t.tappiid=? ");
                sql.setSql(sb.toString());
                sql.setString(1, piid);
                vdstmp = sql.executeQuery();
                if (vdstmp != null && vdstmp.rowCount() > 0) {
                    pathkey = "next";
                } else {
                    pathkey = "abort";
                }
                result.put("pathkey", pathkey);
            } else if ("2".equals(tsflag)) {
                pathkey = "abort";
                result.put("pathkey", pathkey);
            } else if ("3".equals(tsflag)) {
                // An empty string is stored, not a missing key, so callers see pathkey present but
                // blank.
                pathkey = "";
                result.put("pathkey", pathkey);
            } else {
                // A null tsflag also ends here, since none of the equals checks match null.
                throw new AppException("TAP执行watchdog时出错：tsid为[" + tsid + "]的交易服务tsflag不合法，当前tsflag为[" + tsflag + "]。");
            }
        }
        return result;
    }
}
