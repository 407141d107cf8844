/*
 * Inserts one ErrorMessage, read from key "error" of the given DataObject, as a row of
 * sep.error_log whose id comes from sequence sep.seq_errorlogid. DBWriterObservor calls it by name
 * through doMethod.
 */
package com.solvovex.framework.log;

import com.solvovex.framework.bubanStandard.BubanStandard;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.workFlow.BPO;

public class ErrologBPO extends BPO {

    public DataObject saveErroLog(DataObject para) throws Exception {
        ErrorMessage e = (ErrorMessage) para.get("error");
        String logid = DBUtil.getSequence("sep.seq_errorlogid");
        // Both branches run the same insert; they differ only in binding the id as a BigDecimal or
        // as a String, chosen by the BUBAN_STANDARD flag.
        if (BubanStandard.BUBAN_STANDARD) {
            // 采用部标
            sql.setSql(" insert into sep.error_log (errorlogid, requri, reqpara, errormsg, errorstack, createtime) values "
                    + "(?, ?, ?, ?, ?, ?)");
            sql.setBigDecimal(1, logid);
            sql.setString(2, e.getReqUri());
            sql.setClob(3, e.getReqPara());
            sql.setString(4, e.getErrorMsg());
            sql.setClob(5, e.getErrorStack());
            sql.setDateTime(6, e.getCreateTime());
        } else {
            // 采用默认
            sql.setSql(" insert into sep.error_log (errorlogid, requri, reqpara, errormsg, errorstack, createtime) values "
                    + "(?, ?, ?, ?, ?, ?)");
            sql.setString(1, logid);
            sql.setString(2, e.getReqUri());
            sql.setClob(3, e.getReqPara());
            sql.setString(4, e.getErrorMsg());
            sql.setClob(5, e.getErrorStack());
            sql.setDateTime(6, e.getCreateTime());
        }
        sql.executeUpdate();
        // Callers always receive null; success shows only as the absence of an exception.
        return null;
    }

}
