/*
 * Sets a three-level alarm for each tpid by comparing today's date with its gjsj and cqsj dates.
 * It reads each bpzone.oti_d_tp row where both columns are set and writes alarmtype '0', '1' or
 * '2' to the bpzone.ti_addition rows with the same tpid. One StringBuffer and one Sql object are
 * reused for the query and every update.
 */
package com.solvovex.apps.process.OTI;

import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;

import java.util.Date;

public class CalculateOTI_TIExceedPWO extends PWO {

    @Override
    public PlanedWorkReport execute(String xml) throws Exception {
        StringBuffer sqlBF = new StringBuffer();
        DataStore tpds = new DataStore();
        Sql sql = new Sql();
        Date today = DateUtil.getCurrentDate();

        //查询恢复期限和接管期限不为空的记录
        sqlBF.setLength(0);
        sqlBF.append("select tpid,gjsj,cqsj from bpzone.oti_d_tp where gjsj is not null and cqsj is not null ");
        sql.setSql(sqlBF.toString());
        tpds = sql.executeQuery();
        // The null filter in the query means both dates reach DateUtil.stringToDate for each row.
        for (int i = 0; i < tpds.rowCount(); i++) {
            String gjsjstr = tpds.getString(i, "gjsj");
            String cqsjstr = tpds.getString(i, "cqsj");
            Date gjsj = DateUtil.stringToDate(gjsjstr);
            Date cqsj = DateUtil.stringToDate(cqsjstr);
            //如果当前日期早于恢复期限，则更新ti_addition表的alarmtype字段为正常

            if (today.before(gjsj)) {

                // The checks use strict before/after, so if today is exactly gjsj, nothing is
                // written here or in the next branch. For example, with gjsj on day 10 and cqsj on
                // day 20, day 5 gives '0', day 15 gives '1' and day 25 gives '2'.
                sqlBF.setLength(0);
                sqlBF.append("update bpzone.ti_addition set alarmtype = '0' where tpid = ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, tpds.getString(i, "tpid"));
                sql.executeUpdate();
            }
            //如果当前日期大于恢复期限，并且小于接管期限，则更新ti_addition表的alarmtype字段为异常
            if (today.after(gjsj) && today.before(cqsj)) {
                sqlBF.setLength(0);
                sqlBF.append("update bpzone.ti_addition set alarmtype = '1' where tpid = ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, tpds.getString(i, "tpid"));
                sql.executeUpdate();
            }
            //如果当前日期大于接管期限，则更新ti_addition表的alarmtype字段为超限
            if (today.after(cqsj)) {
                sqlBF.setLength(0);
                sqlBF.append("update bpzone.ti_addition set alarmtype = '2' where tpid = ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, tpds.getString(i, "tpid"));
                sql.executeUpdate();

            }
        }



        // The same report values come back however many rows were updated.
        return setReport(0, false);
    }
}
