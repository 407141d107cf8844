/*
 * Serves the monitoring screens of the planned-work engine and runs work on demand. The load and
 * refresh methods read the pwe tables for definitions, their instances, triggers, current run info
 * and logs, mostly limited to BusinessNames.APPID. They return these as DataStores inside a
 * DataObject under fixed keys. pause and cancelPause write a pause window onto a definition, which
 * isPaused reads back with a three-day cap. dowork runs an instance's work class segment by
 * segment, recording start, per-segment progress, business logs and the final status through the
 * private save and add helpers, and commits the shared transaction between steps.
 */
package com.solvovex.framework.pwe.monitor;

import com.solvovex.framework.common.BusinessNames;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.pwe.core.ServerAddr;
import com.solvovex.framework.pwe.core.WorkException;
import com.solvovex.framework.util.DBUtil;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;
import com.solvovex.framework.util.database.DatabaseSessionUtil;
import com.solvovex.framework.util.database.Transaction;
import com.solvovex.framework.util.database.TransactionManager;
import com.solvovex.framework.workFlow.BPO;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 计划任务引擎监控模块的BPO。
 * <br>
 */
public class PweBPO extends BPO {
    /**
     * Status codes written to the status columns of planed_work_run_info and planed_work_log, and
     * read back by the screens from run info. WORK_PAUSED is also the pause flag put into returned
     * rows, where "0" means not paused; that "0" has the same value as WORK_RUNNING but lives in a
     * different column.
     */
    private static final String WORK_RUNNING = "0";  //执行中
    private static final String WORK_PAUSED = "1";   //挂起
    private static final String WORK_FAIL = "2";     //异常中断
    private static final String WORK_SUCCESS = "3";  //成功结束
    /**
     * Set by saveStartLog when a new run starts, on the previous run of the same instance that is
     * still marked running or has no status.
     */
    private static final String WORK_NOTEND = "4";   //上一个还没结束

    /**
     * 加载所有可用的计划任务定义
     *
     * @param para
     * @return
     * @throws Exception
     */
    public DataObject loadEnableWorkList(DataObject para) throws Exception {
        // Builds one row per available definition of this application. Each row gets a pause flag,
        // a note on missing configuration and the count of unhandled run exceptions. The para
        // argument is not read.
        StringBuffer commentBF = new StringBuffer();
        // One Sql object is reused for every query, and each setSql is followed by fresh parameter
        // bindings. The definition query adds empty pauseflag, comments and errornum columns, so
        // each row already has the keys filled in below.
        Sql sql = new Sql();


        //加载计划任务定义
        sql.setSql(" select pwdid, pwdname, pausebegintime, pauseendtime,pauseuser,'' pauseflag,'' as comments, '' errornum  from pwe.planed_work_define where appinstanceid = ? and availableflag = '1' ");
        sql.setString(1, BusinessNames.APPID);
        DataStore enableWorkds = sql.executeQuery();

        if (enableWorkds.rowCount() != 0) {
            //处理每一个可用的计划任务
            for (int i = 0; i < enableWorkds.rowCount(); i++) {

                Date pauseEndTime = enableWorkds.getDate(i, "pauseendtime");
                Date pauseBeginTime = enableWorkds.getDate(i, "pausebegintime");
                String pwdid = enableWorkds.getString(i, "pwdid");
                // Cleared for every definition so that notes from the previous row do not carry
                // over.
                commentBF.setLength(0);  //清空commentBF

                //暂停标志
                if (isPaused(pauseBeginTime, pauseEndTime)) {
                    // Inside an active pause window the stored begin, end and user stay visible;
                    // isPaused applies the three-day cap.
                    enableWorkds.put(i, "pauseflag", WORK_PAUSED);
                } else {
                    // Outside the window, including an expired or malformed one, the pause columns
                    // are blanked in the returned row only; the table keeps them.
                    enableWorkds.put(i, "pauseflag", "0");
                    enableWorkds.put(i, "pausebegintime", null);
                    enableWorkds.put(i, "pauseendtime", null);
                    enableWorkds.put(i, "pauseuser", null);
                }

                //判断是否配置了应用任务实例
                sql.setSql(" select * from pwe.planed_work_instance where pwdid = ? ");
                // Only the existence of instance rows matters here; a definition without any gets
                // a note but is still listed.
                sql.setString(1, pwdid);
                DataStore pwiidds = sql.executeQuery();
                if (pwiidds.rowCount() == 0) {
                    commentBF.append(" 没有配置应任务实例");
                }

                //判断是否配置了执行计划
                sql.setSql(" select * from pwe.planed_work_trigger where pwdid = ? ");
                // Likewise, a definition without trigger rows is noted as having no execution
                // plan.
                sql.setString(1, pwdid);
                DataStore triggerds = sql.executeQuery();
                if (triggerds.rowCount() == 0) {
                    commentBF.append(" 没有配置执行计划");
                }

                //查询出错笔数
                sql.setSql(" select count(*) errornum from pwe.planed_work_exception_log a,pwe.planed_work_instance b  where b.pwdid = ? and a.pwiid = b.pwiid and a.isdealflag = '0' ");
                // Counts exception log rows with isdealflag '0' over all instances of the
                // definition, so the figure is the definition's total of unhandled run failures.
                sql.setString(1, pwdid);
                DataStore errornumds = sql.executeQuery();
                // A count without grouping returns one row, so the "0" fallback only applies to an
                // empty result. Otherwise the count is stored as an int, 0 included.
                if (errornumds.rowCount() == 0) {
                    enableWorkds.put(i, "errornum", "0");
                } else {
                    enableWorkds.put(i, "errornum", errornumds.getInt(0, "errornum"));
                }
                ;

                // The note is an empty string when both instances and triggers exist.
                enableWorkds.put(i, "comments", commentBF.toString());
            }
        }

        DataObject result = new DataObject();
        // The caller reads the list under dsworklist.
        result.put("dsworklist", enableWorkds);
        return result;
    }

    /**
     * 加载所有不可用的计划任务及其实例
     *
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject loadDisableWorkList(DataObject para) throws AppException {
        // Lists definitions of this application whose availableflag is '0' and adds only the
        // unhandled exception count per definition. No pause flag or configuration notes are
        // computed, and para is not read.
        Sql sql = new Sql();

        //加载计划任务定义
        sql.setSql(" select pwdid, pwdname from pwe.planed_work_define where appinstanceid = ? and availableflag = '0' ");
        sql.setString(1, BusinessNames.APPID);
        DataStore disableWorkds = sql.executeQuery();

        if (disableWorkds.rowCount() != 0) {
            //处理每一个不可用的计划任务
            for (int i = 0; i < disableWorkds.rowCount(); i++) {
                String pwdid = disableWorkds.getString(i, "pwdid");

                //查询出错笔数
                sql.setSql(" select count(*) errornum from pwe.planed_work_exception_log a,pwe.planed_work_instance b  where b.pwdid = ? and a.pwiid = b.pwiid and a.isdealflag = '0' ");
                sql.setString(1, pwdid);
                DataStore errornumds = sql.executeQuery();
                if (errornumds.rowCount() == 0) {
                    disableWorkds.put(i, "errornum", "0");
                } else {
                    disableWorkds.put(i, "errornum", errornumds.getInt(0, "errornum"));
                }
                ;

            }
        }
        DataObject result = new DataObject();
        // Returned under dswork, unlike dsworklist for the enabled list.
        result.put("dswork", disableWorkds);
        return result;
    }


    /**
     * 加载点击的启用的计划任务及其实例
     *
     * @param para
     * @return
     * @throws Exception
     */
    public DataObject loadEnableWork(DataObject para) throws Exception {
        // Loads one definition of this application with its trigger schedule as readable text and
        // its configuration notes. For each instance it adds the current run state and the
        // unhandled error count. sqlBF is reset to length zero before each query it holds.
        StringBuffer sqlBF = new StringBuffer();
        String pwdid = para.getString("pwdid");
        Sql sql = new Sql();
        StringBuffer commentBF = new StringBuffer();

        //加载计划任务定义
        sql.setSql(" select pwdid,pwdname,pausebegintime,pauseendtime,pauseuser,executeWorkclass,'' as time,'' pauseFlag,'' as comments from pwe.planed_work_define where pwdid = ? and appinstanceid = ? ");
        // The pwdid must match a definition of this application, because row 0 is read right after
        // with no row-count check.
        sql.setString(1, pwdid);
        sql.setString(2, BusinessNames.APPID);
        DataStore enableWorkds = sql.executeQuery();

        Date pauseEndTime = enableWorkds.getDate(0, "pauseendtime");
        Date pauseBeginTime = enableWorkds.getDate(0, "pausebegintime");

        commentBF.setLength(0);  //清空commentBF

        //暂停标志
        if (isPaused(pauseBeginTime, pauseEndTime)) {
            enableWorkds.put(0, "pauseflag", WORK_PAUSED);
        } else {
            // When not paused, the pause columns are blanked in the returned row, as in
            // loadEnableWorkList.
            enableWorkds.put(0, "pauseflag", "0");
            enableWorkds.put(0, "pausebegintime", null);
            enableWorkds.put(0, "pauseendtime", null);
            enableWorkds.put(0, "pauseuser", null);
        }

        //加载计划任务触发器
        sql.setSql(" select * from pwe.planed_work_trigger where pwdid = ? order by startclock,startminute ");
        // Ordered by start hour and minute, so the schedule text lists the windows from earliest
        // to latest.
        sql.setString(1, pwdid);
        DataStore triggerds = sql.executeQuery();
        StringBuffer timeBF = new StringBuffer();
        if (triggerds.rowCount() == 0) {
            commentBF.append(" 没有配置执行计划  ");
        } else {
            for (int i = 0; i < triggerds.rowCount(); i++) {
                int startClock = triggerds.getInt(i, "startclock");
                int startMinute = triggerds.getInt(i, "startminute");
                int endClock = triggerds.getInt(i, "endclock");
                int endMinute = triggerds.getInt(i, "endminute");
                int interval = triggerds.getInt(i, "interval");
                int serial = triggerds.getInt(i, "serial");

                //验证时间设置是否正确
                Calendar vCal = new GregorianCalendar();
                // Both end and start are set on today's date and then moved one day on, so the
                // comparison comes down to end clock against start clock. For example, start 22:00
                // and end 06:00 gives an end before the start and a note naming that trigger's
                // serial, while start 08:00 and end 18:30 passes. Equal times are not flagged.
                vCal.set(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal.get(Calendar.DAY_OF_MONTH), endClock, endMinute, 0);
                Date endTime = DateUtil.addDay(vCal.getTime(), 1);
                vCal.set(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal.get(Calendar.DAY_OF_MONTH), startClock, startMinute, 0);
                Date startTime = DateUtil.addDay(vCal.getTime(), 1);

                if (endTime.before(startTime)) {
                    commentBF.append(" " + serial + "的计划时间设置不合理。\n ");
                }
                // Each trigger adds one line such as 从8点0分  到  18点30分，每15分钟执行一次。 Minutes are
                // printed unpadded, so 8:05 shows as 5分.
                timeBF.append("从" + startClock + "点" + startMinute + "分" + "  到  " + endClock + "点" + endMinute + "分，");
                // Interval 0 is shown as a single run, matching the 0 that
                // getCurrentIntervalByPwiid passes to the work class when no window applies.
                if (interval == 0) {
                    timeBF.append("只执行一次。 \n");
                } else {
                    timeBF.append("每" + interval + "分钟执行一次。 \n");
                }
            }
        }


        // 查询应用任务实例
        sqlBF.setLength(0);
        // Empty run-state and error columns are selected so that every instance row has those keys
        // even when no run info or count is found.
        sqlBF.append(" select a.pwiid,a.pwiname,a.paras,'' starttime,'' endtime,'' dualobjectnum,'' status,'' errornum ");
        sqlBF.append("   from pwe.planed_work_instance a                                    ");
        sqlBF.append("  where a.pwdid = ?                                                    ");

        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        DataStore pwiidds = sql.executeQuery();
        if (pwiidds.rowCount() == 0) {
            commentBF.append(" 没有配置任务实例 ");
        } else {
            for (int j = 0; j < pwiidds.rowCount(); j++) {
                String pwiid = pwiidds.getString(j, "pwiid");

                // 如果有记录则加载运行信息
                sqlBF.setLength(0);
                // saveStartLog deletes an instance's run info before inserting a new row, so
                // normally there is one row and row 0 is the latest run.
                sqlBF.append(" select * from pwe.planed_work_run_info where pwiid= ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pwiid);
                DataStore runinfods = sql.executeQuery();
                // Without run info the run fields stay empty strings.
                if (runinfods.rowCount() != 0) {
                    pwiidds.put(j, "starttime", runinfods.getDate(0, "starttime"));
                    pwiidds.put(j, "endtime", runinfods.getDate(0, "endtime"));
                    pwiidds.put(j, "dualobjectnum", runinfods.getInt(0, "dualobjectnum"));
                    pwiidds.put(j, "status", runinfods.getString(0, "status"));
                }

                //查询出错笔数
                sqlBF.setLength(0);
                sqlBF.append(" select count(*) errornum ");
                sqlBF.append("   from pwe.planed_work_exception_log a   ");
                sqlBF.append("  where a.pwiid = ?                        ");
                sqlBF.append("  and a.isdealflag = '0'                        ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pwiid);
                DataStore errornumds = sql.executeQuery();
                // Here a zero count is written as the string "0", while refreshperminutes and
                // loadDisableWork leave the empty placeholder for zero.
                if (errornumds.rowCount() != 0) {
                    int errornum = errornumds.getInt(0, "errornum");
                    if (errornum != 0) {
                        pwiidds.put(j, "errornum", errornum);
                    } else {
                        pwiidds.put(j, "errornum", "0");
                    }
                }


            }
        }
        // Notes go under the key comment and the schedule under time, both on the single
        // definition row; the selected comments column stays empty.
        enableWorkds.put(0, "comment", commentBF.toString());
        enableWorkds.put(0, "time", timeBF.toString());
        DataObject result = new DataObject();
        result.put("pwdds", enableWorkds);
        result.put("pwids", pwiidds);
        return result;
    }


    /**
     * Returns the instance rows of a definition, each with its latest run info and its unhandled
     * error count. This is the same data as the instance part of loadEnableWork.
     */
    public DataObject refreshperminutes(DataObject para) throws AppException {
        StringBuffer sqlBF = new StringBuffer();
        String pwdid = para.getString("pwdid");

        Sql sql = new Sql();

        StringBuffer commentBF = new StringBuffer();


        // 查询应用任务实例
        sqlBF.setLength(0);
        sqlBF.append(" select a.pwiid,a.pwiname,a.paras,'' starttime,'' endtime,'' dualobjectnum,'' status,'' errornum ");
        sqlBF.append("   from pwe.planed_work_instance a                                    ");
        sqlBF.append("  where a.pwdid = ?                                                    ");

        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        DataStore pwiidds = sql.executeQuery();
        if (pwiidds.rowCount() == 0) {
            commentBF.append(" 没有配置任务实例 ");
        } else {
            for (int j = 0; j < pwiidds.rowCount(); j++) {
                String pwiid = pwiidds.getString(j, "pwiid");

                // 加载最新的一次运行信息
                sqlBF.setLength(0);
                sqlBF.append(" select * from pwe.planed_work_run_info where pwiid= ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pwiid);
                DataStore runinfods = sql.executeQuery();
                if (runinfods.rowCount() != 0) {
                    pwiidds.put(j, "starttime", runinfods.getDate(0, "starttime"));
                    pwiidds.put(j, "endtime", runinfods.getDate(0, "endtime"));
                    pwiidds.put(j, "dualobjectnum", runinfods.getInt(0, "dualobjectnum"));
                    pwiidds.put(j, "status", runinfods.getString(0, "status"));
                }

                //查询出错笔数
                sqlBF.setLength(0);
                sqlBF.append(" select count(*) errornum ");
                sqlBF.append("   from pwe.planed_work_exception_log a   ");
                sqlBF.append("  where a.pwiid = ?                        ");
                sqlBF.append("  and a.isdealflag = '0'                        ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pwiid);
                DataStore errornumds = sql.executeQuery();
                if (errornumds.rowCount() != 0) {
                    int errornum = errornumds.getInt(0, "errornum");
                    // A zero count is not written, so the errornum placeholder stays an empty
                    // string.
                    if (errornum != 0) {
                        pwiidds.put(j, "errornum", errornum);
                    }
                }


            }
        }

        DataObject result = new DataObject();
        result.put("pwids", pwiidds);
        return result;
    }


    public DataObject refreshpwiperminutes(DataObject para) throws AppException {
        // Returns the run info row of one instance with its unhandled error count added. The empty
        // errornum column is selected so the key exists even when the count is zero.
        StringBuffer sqlBF = new StringBuffer();
        String pwiid = para.getString("pwiid");

        Sql sql = new Sql();


        // 如果有记录则加载运行信息
        sqlBF.setLength(0);
        sqlBF.append(" select starttime,endtime,dualobjectnum,status,'' errornum ");
        sqlBF.append(" from pwe.planed_work_run_info where pwiid= ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        DataStore runinfods = sql.executeQuery();
        // With no run info the store is returned empty and the error count is not looked up.
        if (runinfods.rowCount() != 0) {

            //查询出错笔数
            sqlBF.setLength(0);
            sqlBF.append(" select count(*) errornum ");
            sqlBF.append("   from pwe.planed_work_exception_log a   ");
            sqlBF.append("  where a.pwiid = ?                        ");
            sqlBF.append("  and a.isdealflag = '0'                        ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, pwiid);
            DataStore errornumds = sql.executeQuery();
            if (errornumds.rowCount() != 0) {
                int errornum = errornumds.getInt(0, "errornum");
                if (errornum != 0) {
                    runinfods.put(0, "errornum", errornum);
                }
            }
        }


        DataObject result = new DataObject();
        result.put("runinfods", runinfods);
        return result;
    }


    /**
     * 加载所点击的不可用的计划任务定义
     *
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject loadDisableWork(DataObject para) throws AppException {
        // Loads a definition of this application without its pause columns. It builds the same
        // trigger text, notes and per-instance run state as loadEnableWork but also selects the
        // stored comments column.
        String pwdid = para.getString("pwdid");
        Sql sql = new Sql();
        StringBuffer commentBF = new StringBuffer();
        StringBuffer sqlBF = new StringBuffer();


        //加载计划任务定义
        sql.setSql(" select pwdid,pwdname,executeWorkclass,'' as time,comments from pwe.planed_work_define where pwdid = ? and appinstanceid = ? ");
        // As in loadEnableWork, row 0 is used later without a row-count check, so pwdid must match
        // a definition of this application.
        sql.setString(1, pwdid);
        sql.setString(2, BusinessNames.APPID);
        DataStore disableWorkds = sql.executeQuery();

        //加载计划任务触发器
        sql.setSql(" select * from pwe.planed_work_trigger where pwdid = ? order by startclock,startminute ");
        sql.setString(1, pwdid);
        DataStore triggerds = sql.executeQuery();

        StringBuffer timeBF = new StringBuffer();
        // Without triggers, the note goes into both the notes and the schedule text, so time is
        // not empty in either branch.
        if (triggerds.rowCount() == 0) {
            commentBF.append(" 没有配置执行计划  ");
            timeBF.append(" 没有配置执行计划  ");
        } else {
            for (int i = 0; i < triggerds.rowCount(); i++) {
                int startClock = triggerds.getInt(i, "startclock");
                int startMinute = triggerds.getInt(i, "startminute");
                int endClock = triggerds.getInt(i, "endclock");
                int endMinute = triggerds.getInt(i, "endminute");
                int interval = triggerds.getInt(i, "interval");
                int serial = triggerds.getInt(i, "serial");

                //验证时间设置是否正确
                Calendar vCal = new GregorianCalendar();
                // Same end-against-start check as in loadEnableWork: 23:00 to 01:00 is flagged,
                // 01:00 to 23:00 is not.
                vCal.set(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal.get(Calendar.DAY_OF_MONTH), endClock, endMinute, 0);
                Date endTime = DateUtil.addDay(vCal.getTime(), 1);
                vCal.set(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal.get(Calendar.DAY_OF_MONTH), startClock, startMinute, 0);
                Date startTime = DateUtil.addDay(vCal.getTime(), 1);

                if (endTime.before(startTime)) {
                    commentBF.append(" " + serial + "的计划时间设置不合理。\n ");
                }
                timeBF.append("从" + startClock + "点" + startMinute + "分" + "  到  " + endClock + "点" + endMinute + "分，");

                if (interval == 0) {
                    timeBF.append("只执行一次。\n");
                } else {
                    timeBF.append("每" + interval + "分钟执行一次。\n");
                }
            }
        }


        // 查询应用任务实例
        sqlBF.setLength(0);
        sqlBF.append(" select a.pwiid,a.pwiname,a.paras,'' starttime,'' endtime,'' dualobjectnum,'' status,'' errornum ");
        sqlBF.append("   from pwe.planed_work_instance a                                    ");
        sqlBF.append("  where a.pwdid = ?                                                    ");

        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        DataStore pwiidds = sql.executeQuery();
        if (pwiidds.rowCount() == 0) {
            commentBF.append(" 没有配置任务实例 ");
        } else {
            for (int j = 0; j < pwiidds.rowCount(); j++) {
                String pwiid = pwiidds.getString(j, "pwiid");

                // 加载最新的一次运行信息
                sqlBF.setLength(0);
                sqlBF.append(" select * from pwe.planed_work_run_info where pwiid= ? ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pwiid);
                DataStore runinfods = sql.executeQuery();
                if (runinfods.rowCount() != 0) {
                    pwiidds.put(j, "starttime", runinfods.getDate(0, "starttime"));
                    pwiidds.put(j, "endtime", runinfods.getDate(0, "endtime"));
                    pwiidds.put(j, "dualobjectnum", runinfods.getInt(0, "dualobjectnum"));
                    pwiidds.put(j, "status", runinfods.getString(0, "status"));
                }

                //查询出错笔数
                sqlBF.setLength(0);
                sqlBF.append(" select count(*) errornum ");
                sqlBF.append("   from pwe.planed_work_exception_log a   ");
                sqlBF.append("  where a.pwiid = ?                        ");
                sqlBF.append("  and a.isdealflag = '0'                        ");
                sql.setSql(sqlBF.toString());
                sql.setString(1, pwiid);
                DataStore errornumds = sql.executeQuery();
                if (errornumds.rowCount() != 0) {
                    int errornum = errornumds.getInt(0, "errornum");
                    if (errornum != 0) {
                        pwiidds.put(j, "errornum", errornum);
                    }
                }


            }
        }
        // As in loadEnableWork, the notes go under comment, while the selected comments column
        // keeps its stored value.
        disableWorkds.put(0, "comment", commentBF.toString());
        disableWorkds.put(0, "time", timeBF.toString());
        DataObject result = new DataObject();
        result.put("pwdds", disableWorkds);
        result.put("pwids", pwiidds);
        return result;
    }

    /**
     * 点击应用任务实例触发事件，该事件需要加载的数据有：
     * 1、计划任务定义的一些属性
     * 2、该实例的当前运行状态
     * 3、该实例的错误情况。
     *
     * @param para
     * @return
     * @throws Exception
     */
    public DataObject loadPwi(DataObject para) throws Exception {
        // Loads what the instance view needs. That is the owning definition with its pause flag
        // and schedule text, and the instance's run info with its unhandled error count.
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();

        String pwiid = para.getString("pwiid"); //应用任务实例的主键
        StringBuffer commentBF = new StringBuffer();

        //查询计划任务定义
        sqlBF.setLength(0);
        // The join reaches the definition through the instance and keeps it only when it belongs
        // to this application; the flag is stored under pauseFlag.
        sqlBF.append(" select a.pwdid,a.pwdname,a.pausebegintime,a.pauseendtime,a.pauseuser,a.executeWorkclass,'' as time,'' pauseFlag,'' as comments,b.pwiid,b.pwiname ");
        sqlBF.append(" from pwe.planed_work_define a,pwe.planed_work_instance b        ");
        sqlBF.append("  where b.pwdid = a.pwdid and b.pwiid = ?  and a.appinstanceid = ?    ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        sql.setString(2, BusinessNames.APPID);
        DataStore pwids = sql.executeQuery();
        // If the instance is unknown or belongs to another application, pwids comes back empty,
        // but the run info is still queried by pwiid.
        if (pwids.rowCount() != 0) {
            String pwdid = pwids.getString(0, "pwdid");
            Date pauseEndTime = pwids.getDate(0, "pauseendtime");
            Date pauseBeginTime = pwids.getDate(0, "pausebegintime");
            // The pause columns are kept as read even when the definition is not paused, unlike in
            // the list methods that blank them.
            if (isPaused(pauseBeginTime, pauseEndTime)) {
                pwids.put(0, "pauseFlag", WORK_PAUSED);
            } else {
                pwids.put(0, "pauseFlag", "0");
            }


            //查询计划任务触发器
            sql.setSql(" select * from pwe.planed_work_trigger where pwdid = ? order by startclock,startminute ");
            sql.setString(1, pwdid);
            DataStore triggerds = sql.executeQuery();
            StringBuffer timeBF = new StringBuffer();
            // Without triggers, the schedule text reads as a note that no execution plan is
            // configured.
            if (triggerds.rowCount() == 0) {
                timeBF.append(" 没有配置执行计划  ");
            } else {
                for (int i = 0; i < triggerds.rowCount(); i++) {
                    int startClock = triggerds.getInt(i, "startclock");
                    int startMinute = triggerds.getInt(i, "startminute");
                    int endClock = triggerds.getInt(i, "endclock");
                    int endMinute = triggerds.getInt(i, "endminute");
                    int interval = triggerds.getInt(i, "interval");
                    int serial = triggerds.getInt(i, "serial");

                    //验证时间设置是否正确
                    Calendar vCal = new GregorianCalendar();
                    vCal.set(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal.get(Calendar.DAY_OF_MONTH), endClock, endMinute, 0);
                    Date endTime = DateUtil.addDay(vCal.getTime(), 1);
                    vCal.set(vCal.get(Calendar.YEAR), vCal.get(Calendar.MONTH), vCal.get(Calendar.DAY_OF_MONTH), startClock, startMinute, 0);
                    Date startTime = DateUtil.addDay(vCal.getTime(), 1);

                    if (endTime.before(startTime)) {
                        commentBF.append(" " + serial + "的计划时间设置不合理。\n ");
                    }
                    timeBF.append("从" + startClock + "点" + startMinute + "分" + "  到  " + endClock + "点" + endMinute + "分，");

                    if (interval == 0) {
                        timeBF.append("只执行一次。\n");
                    } else {
                        timeBF.append("每" + interval + "分钟执行一次。\n");
                    }
                }
            }
            pwids.put(0, "time", timeBF.toString());
        }


        // 如果有记录则加载运行信息
        sqlBF.setLength(0);
        // Same run info and error count lookup as refreshpwiperminutes.
        sqlBF.append(" select starttime,endtime,dualobjectnum,status,'' errornum ");
        sqlBF.append(" from pwe.planed_work_run_info where pwiid= ? ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        DataStore runinfods = sql.executeQuery();
        if (runinfods.rowCount() != 0) {

            //查询出错笔数
            sqlBF.setLength(0);
            sqlBF.append(" select count(*) errornum ");
            sqlBF.append("   from pwe.planed_work_exception_log a   ");
            sqlBF.append("  where a.pwiid = ?                        ");
            sqlBF.append("  and a.isdealflag = '0'                        ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, pwiid);
            DataStore errornumds = sql.executeQuery();
            if (errornumds.rowCount() != 0) {
                int errornum = errornumds.getInt(0, "errornum");
                if (errornum != 0) {
                    runinfods.put(0, "errornum", errornum);
                }
            }
        }

        DataObject result = new DataObject();
        result.put("runinfods", runinfods);
        result.put("pwids", pwids);
        return result;
    }

    /**
     * Returns WORK_PAUSED when isPaused finds the definition's stored pause window active, else
     * "0". It uses the sql field inherited from BPO rather than a local Sql. It reads row 0
     * without a row-count check, so pwdid must exist.
     */
    public String getPausedFlag(String pwdid) throws Exception {

        sql.setSql(" select pausebegintime,pauseendtime from pwe.planed_work_define where pwdid = ? ");
        sql.setString(1, pwdid);
        DataStore enableWorkds = sql.executeQuery();
        Date pauseEndTime = enableWorkds.getDate(0, "pauseendtime");
        Date pauseBeginTime = enableWorkds.getDate(0, "pausebegintime");
        String pauseFlag;
        if (isPaused(pauseBeginTime, pauseEndTime)) {
            pauseFlag = WORK_PAUSED;
        } else {
            pauseFlag = "0";
        }
        return pauseFlag;
    }

    /**
     * 前台业务组件点击"挂起启用任务"按钮事件后后台对应的方法
     *
     * @param para
     * @return
     * @throws Exception
     */
    public DataObject pause(DataObject para) throws Exception {
        String pwdid = para.getString("pwdid");
        DataObject result = new DataObject();
        // The current flag decides the branch: an active pause is left unchanged and reported back
        // as "1".
        String canPauseFlag = getPausedFlag(pwdid);

        //在pauseFlag中返回是否暂停成功：可以暂停时返回"0"；
        //计划任务已处于暂停状态、不允许再暂停时返回"1"。
        if (canPauseFlag.equals(WORK_PAUSED)) {
            result.put("pauseFlag", canPauseFlag);
        } else {
            //暂停结束时间为当前数据库时间加上暂停天数（1、2或3天）
            String pauseday = para.getString("pausetime");
            // pausetime is expected to be "1", "2" or "3". Any other string leaves 0 days, which
            // gives an end at or before the stored begin, a window that isPaused does not treat as
            // active.
            int pausetime = 0;
            if (pauseday.equals("1")) {
                pausetime = 1;
            } else if (pauseday.equals("2")) {
                pausetime = 2;
            } else if (pauseday.equals("3")) {
                pausetime = 3;
            }
            // For pausetime "2" read at 10:00, the end is 10:00 two days later. All three choices
            // stay inside the three-day cap that isPaused applies.
            Date endtime = DateUtil.addDay(DateUtil.getDBTime(), pausetime);

            sql.setSql(" update pwe.planed_work_define set pausebegintime = ?, pauseendtime = ? ,pauseuser = ? where pwdid = ? ");
            // The begin time is a second database-time read, taken after the end time's base, so
            // begin can trail that base by the time between the two calls.
            sql.setDateTime(1, DateUtil.getDBTime());
            sql.setDateTime(2, endtime);
            // Records the user returned by getUser as the one who paused.
            sql.setString(3, this.getUser().getUsername());
            sql.setString(4, pwdid);
            sql.executeUpdate();
            // "0" tells the caller that the pause was written.
            result.put("pauseFlag", "0");
        }
        return result;
    }

    /**
     * 取消暂停状态的计划任务，对应前台业务组件的方法
     *
     * @param para
     * @return
     * @throws Exception
     */
    public DataObject cancelPause(DataObject para) throws Exception {
        // Clears a definition's pause window when one is active.
        String pwdid = para.getString("pwdid");
        DataObject result = new DataObject();
        String cancelPauseFalg = getPausedFlag(pwdid);
        // "0" means the definition is not paused, so nothing is updated and "0" is returned to the
        // caller.
        if (cancelPauseFalg.equals("0")) {
            result.put("canCancelPauseFlag", cancelPauseFalg);
        } else {
            // Begin, end and user are set to null together; isPaused treats any null bound as not
            // paused.
            sql.setSql(" update pwe.planed_work_define set pausebegintime = ?, pauseendtime = ? ,pauseuser = ? where pwdid = ? ");
            sql.setDate(1, null);
            sql.setDate(2, null);
            sql.setString(3, null);
            sql.setString(4, pwdid);
            sql.executeUpdate();
            // "1" reports that the pause was removed.
            result.put("canCancelPauseFlag", "1");
        }
        return result;
    }


    /**
     * Returns one definition with its pause flag and schedule text under dspwd. Unlike the other
     * definition loaders, it does not filter on the application id and leaves the pause columns as
     * stored.
     */
    public DataObject loadPwd(DataObject para) throws Exception {
        String pwdid = para.getString("pwdid");

        Sql sql = new Sql();
        StringBuffer commentBF = new StringBuffer();

        StringBuffer sqlBF = new StringBuffer();

        //查询计划任务定义
        sqlBF.setLength(0);
        sqlBF.append(" select a.pwdid,a.pwdname,a.executeWorkclass,'' as time,'' as comments,a.pausebegintime,a.pauseendtime,'' pauseflag,pauseuser ");
        sqlBF.append(" from pwe.planed_work_define a       ");
        sqlBF.append("  where a.pwdid = ?                   ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwdid);
        DataStore pwdds = sql.executeQuery();

        if (pwdds.rowCount() != 0) {
            Date pauseEndTime = pwdds.getDate(0, "pauseendtime");
            Date pauseBeginTime = pwdds.getDate(0, "pausebegintime");
            //暂停标志
            if (isPaused(pauseBeginTime, pauseEndTime)) {
                pwdds.put(0, "pauseflag", WORK_PAUSED);
            } else {
                pwdds.put(0, "pauseflag", "0");
            }
            ;


            //查询计划任务触发器
            sql.setSql(" select * from pwe.planed_work_trigger where pwdid = ? order by startclock,startminute ");
            sql.setString(1, pwdid);
            DataStore triggerds = sql.executeQuery();
            StringBuffer timeBF = new StringBuffer();
            if (triggerds.rowCount() == 0) {
                commentBF.append(" 没有配置执行计划 ");
            } else {
                for (int i = 0; i < triggerds.rowCount(); i++) {
                    int startClock = triggerds.getInt(i, "startclock");
                    int startminute = triggerds.getInt(i, "startminute");
                    int endClock = triggerds.getInt(i, "endclock");
                    int endMinute = triggerds.getInt(i, "endminute");
                    int interval = triggerds.getInt(i, "interval");

                    // Schedule lines here have no comma before the interval text and no
                    // end-before-start check, e.g. 从8点0分  到  18点0分每30分钟执行一次。
                    timeBF.append("从" + startClock + "点" + startminute + "分" + "  到  " + endClock + "点" + endMinute + "分");

                    if (interval == 0) {
                        timeBF.append("只执行一次。\n");
                    } else {
                        timeBF.append("每" + interval + "分钟执行一次。\n");
                    }
                    ;
                }
                // time is set only when triggers exist; otherwise it keeps the empty selected
                // value.
                pwdds.put(0, "time", timeBF.toString());
            }
        }


        DataObject result = new DataObject();
        result.put("dspwd", pwdds);
        return result;
    }


    /**
     * 加载指定配置的任务实例的业务日志
     *
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject loadBusinessLog(DataObject para) throws AppException {
        // Returns the business log rows of one instance within a date range, newest logtime first,
        // plus the effective range under timeds. There is no application check.
        StringBuffer sqlBF = new StringBuffer();
        String pwiid = para.getString("pwiid");

        //比较开始开始时间和结束时间。
        //如果任务实例执行存在执行间隔多天的情况，那么不能以加载当前实例
        //执行的最上一次和当安实例执行的最新一次的执行间隔时间，也就是说，
        //不能以实例的最以一次执行的开始时间为setedstarttime
        //不能以实例的最以一次执行的结果时间为setedendtime
        Date setedstarttime = para.getDate("setedstarttime", DateUtil.addDay(DateUtil.getCurrentDate(), -6));
        Date setedendtime = para.getDate("setedendtime", DateUtil.getCurrentDate());
        // If a value still comes back null, start falls back to six days ago, but end falls back
        // to tomorrow, one day later than the default given to getDate.
        if (setedstarttime == null) {
            setedstarttime = DateUtil.addDay(DateUtil.getCurrentDate(), -6);
        }
        ;
        if (setedendtime == null) {
            setedendtime = DateUtil.addDay(DateUtil.getCurrentDate(), 1);
        }
        ;


        Sql sql = new Sql();
        sqlBF.append(" select * from pwe.planed_work_business_log a ");
        sqlBF.append(" where a.pwiid = ? ");
        sqlBF.append(" and (a.logtime between ? and ?) ");
        sqlBF.append(" order by logtime desc ");

        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        // The bound range is widened by a day on each side. With the defaults today-6 and today,
        // rows from today-7 through today+1 are returned.
        sql.setDate(2, DateUtil.addDay(setedstarttime, -1));
        sql.setDate(3, DateUtil.addDay(setedendtime, 1));
        DataStore logds = sql.executeQuery();

        // timeds returns the range before widening, i.e. the requested or default dates.
        DataStore timeds = new DataStore();
        timeds.put(0, "setedstarttime", setedstarttime);
        timeds.put(0, "setedendtime", setedendtime);

        DataObject result = new DataObject();
        result.put("timeds", timeds);
        result.put("hisds", logds);
        return result;
    }


    /**
     * 加载指定配置的任务实例的运行历史日志
     *
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject loadHistory(DataObject para) throws AppException {
        // Returns the run log rows of one instance in a date range, joined with its instance and
        // definition and limited to this application. Each row gets its duration in seconds.
        StringBuffer sqlBF = new StringBuffer();
        String pwiid = para.getString("pwiid");

        //比较开始开始时间和结束时间。
        //如果任务实例执行存在执行间隔多天的情况，那么不能以加载当前实例
        //执行的最上一次和当安实例执行的最新一次的执行间隔时间，也就是说，
        //不能以实例的最以一次执行的开始时间为setedstarttime
        //不能以实例的最以一次执行的结果时间为setedendtime
        Date setedstarttime = para.getDate("setedstarttime", DateUtil.addDay(DateUtil.getCurrentDate(), -6));
        Date setedendtime = para.getDate("setedendtime", DateUtil.getCurrentDate());
        if (setedstarttime == null) {
            setedstarttime = DateUtil.addDay(DateUtil.getCurrentDate(), -6);
        }
        ;
        if (setedendtime == null) {
            setedendtime = DateUtil.addDay(DateUtil.getCurrentDate(), 1);
        }
        ;


        Sql sql = new Sql();
        sqlBF.append(" select * from pwe.planed_work_log a, ");
        sqlBF.append(" pwe.planed_work_define b, ");
        sqlBF.append(" pwe.planed_work_instance c ");
        sqlBF.append(" where a.pwiid = ? ");
        // A run is included when its start or its end falls in the widened range, so runs crossing
        // one bound are kept. A run that starts before the range and ends after it is not
        // included.
        sqlBF.append(" and (a.starttime between ? and ?");
        sqlBF.append(" or a.endtime between ? and ? )");
        sqlBF.append(" and a.pwiid = c.pwiid ");
        sqlBF.append(" and b.pwdid = c.pwdid ");
        sqlBF.append(" and b.appinstanceid = ? ");

        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        sql.setDate(2, DateUtil.addDay(setedstarttime, -1));
        sql.setDate(3, DateUtil.addDay(setedendtime, 1));
        sql.setDate(4, DateUtil.addDay(setedstarttime, -1));
        sql.setDate(5, DateUtil.addDay(setedendtime, 1));
        sql.setString(6, BusinessNames.APPID);
        DataStore logds = sql.executeQuery();
        // Sorted in memory by run_log_id, highest first.
        logds.sortdesc("run_log_id");
        if (logds.rowCount() != 0) {
            for (int i = 0; i < logds.rowCount(); i++) {
                Date starttime = logds.getDate(i, "starttime");
                Date endtime = logds.getDate(i, "endtime");
                long time;
                // A run without an end time gets 0. Otherwise start 10:00:00 and end 10:02:30 give
                // 150000 ms, stored as 150; the integer division drops leftover milliseconds.
                if (endtime == null) {
                    time = 0;
                } else {
                    time = endtime.getTime() - starttime.getTime();
                }
                logds.put(i, "time", time / 1000);
            }
        }

        ;
        DataStore timeds = new DataStore();
        timeds.put(0, "setedstarttime", setedstarttime);
        timeds.put(0, "setedendtime", setedendtime);

        DataObject result = new DataObject();
        result.put("timeds", timeds);
        result.put("hisds", logds);
        return result;


    }

    /**
     * 加载指定配置的任务实例的运行异常日志
     *
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject loadError(DataObject para) throws AppException {

        // Returns the run exception rows of one instance in a date range, limited to this
        // application and optionally filtered by whether they were handled.
        String pwiid = para.getString("pwiid");
        Date setedstarttime = para.getDate("setedstarttime", DateUtil.addDay(DateUtil.getCurrentDate(), -6));
        Date setedendtime = para.getDate("setedendtime", DateUtil.getCurrentDate());
        // The default filter is notdeal.
        String isdealed = para.getString("isdeal", "notdeal");
        ;
        StringBuffer sqlBF = new StringBuffer();

        if (setedstarttime == null) {
            setedstarttime = DateUtil.addDay(DateUtil.getCurrentDate(), -6);
        }
        ;
        if (setedendtime == null) {
            setedendtime = DateUtil.addDay(DateUtil.getCurrentDate(), 1);
        }
        ;

        Sql sql = new Sql();
        sqlBF.append(" select * from pwe.planed_work_exception_log a, ");
        sqlBF.append(" pwe.planed_work_define b, ");
        sqlBF.append(" pwe.planed_work_instance c ");
        sqlBF.append(" where a.pwiid = ? ");
        sqlBF.append(" and (a.starttime between ? and ?");
        sqlBF.append(" or a.endtime between ? and ? )");
        sqlBF.append(" and a.pwiid = c.pwiid ");
        sqlBF.append(" and b.pwdid = c.pwdid ");
        sqlBF.append(" and b.appinstanceid = ? ");

        // dealed keeps isdealflag '1' and notdeal keeps '0'. all, or any other value, adds no
        // condition and returns both.
        if (isdealed.equals("dealed")) {
            sqlBF.append(" and a.isdealflag = '1' ");
        }
        if (isdealed.equals("notdeal")) {
            sqlBF.append(" and a.isdealflag = '0' ");
        }
        if (isdealed.equals("all")) {

        }
        ;

        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        sql.setDate(2, DateUtil.addDay(setedstarttime, -1));
        sql.setDate(3, DateUtil.addDay(setedendtime, 1));
        sql.setDate(4, DateUtil.addDay(setedstarttime, -1));
        sql.setDate(5, DateUtil.addDay(setedendtime, 1));
        sql.setString(6, BusinessNames.APPID);
        DataStore errords = sql.executeQuery();
        // run_log_id is the id of the run that failed, so rows come out with the highest run id
        // first.
        errords.sortdesc("run_log_id");

        DataStore timeds = new DataStore();
        timeds.put(0, "setedstarttime", setedstarttime);
        timeds.put(0, "setedendtime", setedendtime);
        // The filter in effect is returned in timeds along with the range.
        timeds.put(0, "isdeal", isdealed);

        DataObject result = new DataObject();
        result.put("timeds", timeds);
        result.put("errords", errords);
        return result;

    }


    /**
     * 加载指定配置的任务实例的业务异常日志
     *
     * @param para
     * @return
     * @throws AppException
     */
    public DataObject loadBusinessExcpLog(DataObject para) throws AppException {
        // Returns the business exception rows of one instance by logtime, with the same handled
        // filter as loadError but no application check.
        String pwiid = para.getString("pwiid");
        Date setedstarttime = para.getDate("setedstarttime", DateUtil.addDay(DateUtil.getCurrentDate(), -6));
        Date setedendtime = para.getDate("setedendtime", DateUtil.getCurrentDate());
        String isdealed = para.getString("isdeal", "notdeal");
        ;
        StringBuffer sqlBF = new StringBuffer();

        if (setedstarttime == null) {
            setedstarttime = DateUtil.addDay(DateUtil.getCurrentDate(), -6);
        }
        ;
        if (setedendtime == null) {
            setedendtime = DateUtil.addDay(DateUtil.getCurrentDate(), 1);
        }
        ;

        Sql sql = new Sql();
        sqlBF.append(" select * from pwe.business_exception_log a ");
        sqlBF.append(" where a.pwiid = ? ");
        sqlBF.append(" and (a.logtime between ? and ?) ");


        if (isdealed.equals("dealed")) {
            sqlBF.append(" and a.isdealflag = '1' ");
        }
        if (isdealed.equals("notdeal")) {
            sqlBF.append(" and a.isdealflag = '0' ");
        }
        if (isdealed.equals("all")) {

        }
        ;

        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        sql.setDate(2, DateUtil.addDay(setedstarttime, -1));
        sql.setDate(3, DateUtil.addDay(setedendtime, 1));
        DataStore errords = sql.executeQuery();
        // The rows carry the run_log_id that addException wrote for the run producing them, so the
        // sort puts the highest run id first.
        errords.sortdesc("run_log_id");

        DataStore timeds = new DataStore();
        timeds.put(0, "setedstarttime", setedstarttime);
        timeds.put(0, "setedendtime", setedendtime);
        timeds.put(0, "isdeal", isdealed);

        DataObject result = new DataObject();
        result.put("timeds", timeds);
        result.put("errords", errords);
        return result;

    }


    //此处为业务组件触发的方法
    public DataObject dowork(DataObject para) throws AppException {
        //获取要执行的业务对象主键
        String pwiid = para.getString("pwiid");

        // Runs one instance's work class right away. The class is created and executed again, one
        // segment per pass, until its report says nothing is left to process or something throws.
        // The start, each segment and the end are logged and committed as they happen, and only a
        // message is returned.
        StringBuffer sqlBF = new StringBuffer();
        String executeWorkClass = "";
        String paras = "";
        //加载计划任务类型以及此次执行的参数
        Sql sql = new Sql();
        sqlBF.append(" select a.executeworkclass,b.paras  ");
        sqlBF.append("   from pwe.planed_work_define a,   ");
        sqlBF.append("        pwe.planed_work_instance b  ");
        sqlBF.append("  where a.pwdid = b.pwdid           ");
        sqlBF.append("    and b.pwiid = ?                 ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        DataStore executeds = sql.executeQuery();
        // With no matching instance, the class name stays empty. Class.forName then fails in the
        // first segment, and the run is recorded as failed.
        if (executeds.rowCount() != 0) {
            DataObject row = executeds.getRow(0);
            executeWorkClass = row.getString("executeworkclass");
            paras = row.getString("paras", "");
        }

        // All writes below go through this transaction, and each commit makes the preceding log
        // step permanent before work continues.
        Transaction tm = TransactionManager.getTransaction();

        //执行
        String logid = saveStartLog(pwiid);
        // Committed on its own so that the run's start entries stay even if the first segment is
        // rolled back.
        tm.commit();

        int segmentNum = 0;
        Object serviceClassInstance; //实例化业务类对象
        PWO pwoObject;               //业务类
        PlanedWorkReport pwr;        //业务返回类对象
        int totalObjectDoneNumber = 0;  //本次计划任务所涉及的所有对象

        // The only exits are the success return and the catch-all return. A work class that keeps
        // reporting objects left to handle keeps the loop going.
        while (true) {
            segmentNum++;
            // Records in run_info which segment is in progress, and commits it before the class
            // runs.
            saveSegmentStartLog(segmentNum, pwiid);
            tm.commit();
            try {
                //初始化业务类
                try {
                    // A new instance is created for every segment through its no-argument
                    // constructor. A missing class is rewrapped with its name, while other
                    // instantiation errors reach the outer catch as they are.
                    Class workClass = Class.forName(executeWorkClass);
                    serviceClassInstance = workClass.newInstance();
                } catch (ClassNotFoundException e1) {
                    throw new java.lang.Exception("初始化本任务的类" + executeWorkClass + "失败，原因：" + e1.getMessage());
                }
                if (!(serviceClassInstance instanceof PWO)) {
                    throw new WorkException("任务类没有继承自PWO超类，不能执行");
                }
                pwoObject = (PWO) serviceClassInstance;
                // Before execute is called, the instance gets its id, a fresh database start time
                // and the interval of the trigger window open right now.
                pwoObject.setPwiid(pwiid);
                
                //每次执行业务时，都设置自己的开始时间。
                Date nowtime = DateUtil.getDBTime();
                pwoObject.setStarttime(nowtime);

                //每次执行业务时，都传递给业务类一个最新的间隔值。
                pwoObject.setInterval(getCurrentIntervalByPwiid(pwiid));

                //执行任务
                pwr = new PlanedWorkReport();
                try {
                    // Any exception from the work class is rewrapped with the class name, and only
                    // its message survives.
                    pwr = pwoObject.execute(paras);
                } catch (Exception e) {
                    throw new java.lang.Exception("执行计划任务类" + executeWorkClass + "内部出错，信息：" + e.getMessage());
                }

                // objectDoneNumber counts this segment only; the sum across segments is what the
                // final log records.
                int objectDoneNumber = pwr.getObjectDoneNumber();
                boolean existsObjectToDual = pwr.getExistsObjectToDual();


                //添加总处理数量
                totalObjectDoneNumber += objectDoneNumber;

                //处理日志
                DataObject log = pwoObject.getLog();
                // The log map may carry a log store, written as business log rows, and an
                // exception store, written as business exception rows, both tied to this run's
                // logid.
                if (log != null) {
                    if (log.containsKey("log")) {
                        addlog(log.getDataStore("log"), pwiid, logid);
                    }
                    if (log.containsKey("exception")) {
                        addException(log.getDataStore("exception"), pwiid, logid);
                    }
                }

                // run_info then holds this segment's count and the success code, even when more
                // segments follow.
                saveSegmentEndLog(objectDoneNumber, pwiid);
                tm.commit();

                // Example: segments reporting 100, 100 and 20 objects, the last saying nothing is
                // left, end here with a total of 220 and segmentNum 3.
                if (existsObjectToDual == false) {
                    saveEndLog(totalObjectDoneNumber, segmentNum, WORK_SUCCESS, pwiid, logid);

                    tm.commitWithoutStart();

                    DataObject result = new DataObject();
                    result.put("msg", "执行成功，处理了" + totalObjectDoneNumber + "个对象");
                    return result;
                }
            } catch (Exception e) {
                // The rollback undoes only what followed the last commit, so earlier segments'
                // logs stay. The run is then closed as failed with count 0, and the exception log
                // gets the message, or toString when there is no message.
                tm.rollback();
                saveEndLog(0, segmentNum, WORK_FAIL, pwiid, logid);
                saveExceptionLog(pwiid, logid, segmentNum, e.getMessage() != null ? e.getMessage() : e.toString());

                tm.commitWithoutStart();

                DataObject result = new DataObject();
                result.put("msg", "执行出现异常，异常信息:" + e.getMessage());
                return result;
            }
        }
    }


    //以下为monitor内部用的各种方法
    public DataObject dealBusinessError(DataObject para) throws Exception {
        // When isdealflag is "1", marks one business exception row, matched by logid and pwiid, as
        // handled with the database time and the current user. Any other value resets the row to
        // unhandled and clears time and user.
        StringBuffer sqlBF = new StringBuffer();
        String logid = para.getString("logid");
        String pwiid = para.getString("pwiid");
        String dealFlag = para.getString("isdealflag");
        Sql sql = new Sql();
        if (dealFlag.equals("1")) {
            sqlBF.setLength(0);
            sqlBF.append(" update pwe.business_exception_log  ");
            sqlBF.append("    set isdealflag = '1',   ");
            sqlBF.append("     dealtime = ?,  ");
            sqlBF.append("     dealuser = ?  ");
            sqlBF.append("  where logid = ?           ");
            sqlBF.append("  and pwiid = ?           ");
            sql.setSql(sqlBF.toString());
            sql.setDateTime(1, DateUtil.getDBTime());
            sql.setString(2, this.getUser().getUsername());
            sql.setString(3, logid);
            sql.setString(4, pwiid);
            sql.executeUpdate();
        } else {
            sqlBF.setLength(0);
            sqlBF.append(" update pwe.business_exception_log  ");
            sqlBF.append("    set isdealflag = '0',   ");
            sqlBF.append("     dealtime = ?,  ");
            sqlBF.append("     dealuser = ?  ");
            sqlBF.append("  where logid = ?           ");
            sqlBF.append("  and pwiid = ?           ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, null);
            sql.setDate(2, null);
            sql.setString(3, logid);
            sql.setString(4, pwiid);
            sql.executeUpdate();
        }

        return new DataObject();
    }

    /**
     * Same as dealBusinessError, but for run exception rows matched only by run_log_id. That value
     * must parse as an int, and every row with that run id is updated.
     */
    public DataObject dealError(DataObject para) throws Exception {
        StringBuffer sqlBF = new StringBuffer();
        String run_log_id = para.getString("run_log_id");
        String dealFlag = para.getString("isdealflag");
        Sql sql = new Sql();
        if (dealFlag.equals("1")) {
            sqlBF.setLength(0);
            sqlBF.append(" update pwe.planed_work_exception_log  ");
            sqlBF.append("    set isdealflag = '1',   ");
            sqlBF.append("     dealtime = ?,  ");
            sqlBF.append("     dealuser = ?  ");
            sqlBF.append("  where run_log_id = ?           ");
            sql.setSql(sqlBF.toString());
            sql.setDateTime(1, DateUtil.getDBTime());
            sql.setString(2, this.getUser().getUsername());
            sql.setInt(3, Integer.parseInt(run_log_id));
            sql.executeUpdate();
        } else {
            sqlBF.setLength(0);
            sqlBF.append(" update pwe.planed_work_exception_log  ");
            sqlBF.append("    set isdealflag = '0',   ");
            sqlBF.append("     dealtime = ?,  ");
            sqlBF.append("     dealuser = ?  ");
            sqlBF.append("  where run_log_id = ?           ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, null);
            sql.setDate(2, null);
            sql.setInt(3, Integer.parseInt(run_log_id));
            sql.executeUpdate();
        }

        return new DataObject();
    }

    /**
     * Returns true only when both bounds are set and begin is not after end. The database time
     * must also lie between begin and the earlier of end and begin plus three days, bounds
     * included.
     */
    private boolean isPaused(Date pauseBeginTime, Date pauseEndTime) throws Exception {
        //a.判断是否在暂停的周期内，如果没有设置暂停，那么肯定是不会暂停的
        //b.如果暂停时间已经过期，也不能有暂停周期
        //c.最多暂停三天
        //d.如果当前时间在暂停的周期内，那么就不能执行此业务
        boolean paused = false;

        Sql sql = new Sql();

        //如果定义表中，暂停开始结束时间有一个为空，或者暂停结束时间在暂停开始时间之前，则不能暂停.
        if (pauseBeginTime == null || pauseEndTime == null
                ||
                pauseBeginTime.after(pauseEndTime)
                ) {
            return paused;
        }

        Date date = null;//截至可能暂停的时间
        // Example: begin day 1 09:00 and end day 6 09:00 are capped to day 4 09:00, so on day 5
        // the definition counts as not paused although the stored end is later.
        if (pauseEndTime.after(DateUtil.addDay(pauseBeginTime, 3))) {//暂停结束晚于暂停开始3天之后，则以暂停开始后3天为最晚暂停时间
            date = DateUtil.addDay(pauseBeginTime, 3);
        } else {
            date = pauseEndTime;
        }
        ;


        Date now = DateUtil.getDBTime();

        // Before begin or after the cap means not paused; a time equal to either bound counts as
        // paused.
        if (now.before(pauseBeginTime) || now.after(date)) {//不能是暂停过期状态
            return paused;
        } else {
            paused = true;
        }

        return paused;
    }


    /**
     * Draws the next value of pwe.seq_logid as a string; callers parse it to an int when storing
     * it as run_log_id.
     */
    private String getLogId() throws AppException {
        return DBUtil.getSequence("pwe.seq_logid");

    }


    /**
     * Opens a run for an instance. It allocates the run id, marks the previous run still open as
     * WORK_NOTEND, replaces the instance's run_info row and inserts a planed_work_log row with
     * status running. It returns the run id, and any failure becomes an AppException carrying only
     * the original message.
     */
    private String saveStartLog(String pwiid) throws AppException {
        String logid = getLogId();
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();
        try {
            //把上一次仍未结束的运行标记为未结束，不同数据库类型的SQL写法不同
		    if (DatabaseSessionUtil.getDBType() == 0)
		    {                
			    // Database type 0: a correlated exists finds the log row that the current run_info
			    // row points to. Only rows with no status or WORK_RUNNING are changed, so a
			    // finished run keeps its status.
			    sqlBF.append(" update pwe.planed_work_log a                ");
			    sqlBF.append("    set a.status = ?                         ");
			    sqlBF.append("  where exists (select 1                     ");
			    sqlBF.append("           from pwe.planed_work_run_info b   ");
			    sqlBF.append("          where a.pwiid = b.pwiid            ");
			    sqlBF.append("            and a.run_log_id = b.run_log_id) ");
		        sqlBF.append("    and a.pwiid = ?                          ");
		        sqlBF.append("    and (a.status is null or a.status = '0') ");
		    }
		    else if (DatabaseSessionUtil.getDBType() == 1)
		    {
			    // Database type 1: the same update written as UPDATE ... FROM, joining log and
			    // run_info on instance and run id.
			    sqlBF.append(" update pwe.planed_work_log as a          ");
			    sqlBF.append("    set status = ?                        ");
			    sqlBF.append(" from pwe.planed_work_run_info as b   \t");
			    sqlBF.append("    where a.pwiid = b.pwiid            \t");
			    sqlBF.append("          and a.run_log_id = b.run_log_id ");
		        sqlBF.append("    \t\tand a.pwiid = ?                 ");
		        sqlBF.append("    \t\tand (a.status is null or a.status = '0') ");
		    }
            
            // Both forms bind the status first and the instance second.
            sql.setSql(sqlBF.toString());
            sql.setString(1, WORK_NOTEND);
            sql.setString(2, pwiid);
            sql.executeUpdate();

            //删除运行日志
            sql.setSql(" delete from pwe.planed_work_run_info where pwiid =  ?  ");
            // The delete must come after the status update, which finds the previous run through
            // this row.
            sql.setString(1, pwiid);
            sql.executeUpdate();

            // The new row points at the new run id and records the server from ServerAddr; times,
            // segment and counts are filled in by the segment helpers.
            sql.setSql(" insert into pwe.planed_work_run_info(pwiid,run_log_id,serveraddr,serverport) values ( ? , ? ,?,? ) ");
            sql.setString(1, pwiid);
            sql.setInt(2, Integer.parseInt(logid));
            sql.setString(3, ServerAddr.serverAddr);
            sql.setInt(4, ServerAddr.serverPort);
            sql.executeUpdate();

            // The log row gets the start time and WORK_RUNNING; saveEndLog later closes it by
            // pwiid and run_log_id.
            sql.setSql(" insert into pwe.planed_work_log(pwiid,run_log_id,starttime,serveraddr,serverport,status) values ( ? , ? , ?,?,? ,? ) ");
            sql.setString(1, pwiid);
            sql.setInt(2, Integer.parseInt(logid));
            sql.setDateTime(3, DateUtil.getDBTime());
            sql.setString(4, ServerAddr.serverAddr);
            sql.setInt(5, ServerAddr.serverPort);
            sql.setString(6, WORK_RUNNING);
            sql.executeUpdate();
            return logid;
        } catch (Exception e) {
            throw new AppException("任务开始记录log出错，原因：" + e.getMessage());
        }
    }

    private void saveExceptionLog(String pwiid, String logid, int segmentNum, String errorMessage) throws AppException {
        // Messages over 2000 characters are cut to their first 1999. For example, 2500 characters
        // become 1999, while exactly 2000 are kept whole.
        String s = errorMessage.length() > 2000 ? errorMessage.substring(0, 1999) : errorMessage;
        try {
            Sql sql = new Sql();
            sql.setSql(" insert into pwe.planed_work_exception_log(pwiid,run_log_id,segmentnum,exceptioninfo,starttime) values (?,?,?,?,?) ");
            sql.setString(1, pwiid);
            sql.setInt(2, Integer.parseInt(logid));
            sql.setInt(3, segmentNum);
            sql.setString(4, s);
            sql.setDateTime(5, DateUtil.getDBTime());
            sql.executeUpdate();
        } catch (Exception e) {
            throw new AppException("记录异常信息出错,原因：" + e.getMessage());
        }
    }

    private void saveSegmentStartLog(int segmentNum, String pwiid) throws AppException {
        try {
            Sql sql = new Sql();
            // The literal null is concatenated into the text, giving endtime = null. This clears
            // the previous segment's end time while the new start time and segment number are set.
            sql.setSql(" update pwe.planed_work_run_info set starttime = ? ,segmentnum = ? ,status = ?,endtime = " + null + " where pwiid = ? ");
            sql.setDateTime(1, DateUtil.getDBTime());
            sql.setInt(2, segmentNum);
            sql.setString(3, WORK_RUNNING);
            sql.setString(4, pwiid);
            sql.executeUpdate();
        } catch (Exception e) {
            throw new AppException("记录segment开始日志出错,原因：" + e.getMessage());
        }
    }

    private void saveSegmentEndLog(int objectDoneNumber, String pwiid) throws AppException {
        try {
            Sql sql = new Sql();
            // Stores this segment's count and WORK_SUCCESS; dowork keeps the running total itself.
            sql.setSql(" update pwe.planed_work_run_info set endtime = ? ,dualobjectnum = ? , status = ? where pwiid = ? ");
            sql.setDateTime(1, DateUtil.getDBTime());
            sql.setInt(2, objectDoneNumber);
            sql.setString(3, WORK_SUCCESS);
            sql.setString(4, pwiid);
            sql.executeUpdate();
        } catch (Exception e) {
            throw new AppException("记录segment结束日志出错,原因：" + e.getMessage());
        }
    }

    private void saveEndLog(int totalObjectDoneNumber, int segmentNum, String status, String pwiid, String logid) throws AppException {
        StringBuffer sqlBF = new StringBuffer();
        Sql sql = new Sql();
        try {
            // WORK_FAIL marks run_info with '2', the same code, and closes the log row without
            // touching dualobjectnum. Any other status, which in dowork is WORK_SUCCESS, also
            // writes the total count, while run_info keeps the status saveSegmentEndLog set.
            if (status.equals(WORK_FAIL)) {
                //异常中断
                sql.setSql(" update pwe.planed_work_run_info set status = '2' where pwiid = ? ");
                sql.setString(1, pwiid);
                sql.executeUpdate();


                //结束日志
                sqlBF.setLength(0);
                sqlBF.append(" update pwe.planed_work_log ");
                sqlBF.append(" set endtime = ?, ");
                sqlBF.append("     segmentnum = ?, ");
                sqlBF.append("     status = ?  ");
                sqlBF.append(" where pwiid = ?  ");
                sqlBF.append("   and run_log_id = ? ");

                sql.setSql(sqlBF.toString());
                sql.setDateTime(1, DateUtil.getDBTime());
                sql.setInt(2, segmentNum);
                sql.setString(3, WORK_FAIL); //异常标志记入异常字段
                sql.setString(4, pwiid);
                sql.setInt(5, Integer.parseInt(logid));
                sql.executeUpdate();
            } else {
                //结束日志
                sqlBF.setLength(0);
                sqlBF.append(" update pwe.planed_work_log ");
                sqlBF.append(" set endtime = ?, ");
                sqlBF.append("     dualobjectnum = ?, ");
                sqlBF.append("     segmentnum = ?, ");
                sqlBF.append("     status = ? ");
                sqlBF.append(" where pwiid = ? ");
                sqlBF.append("   and run_log_id = ? ");
                sql.setSql(sqlBF.toString());
                sql.setDateTime(1, DateUtil.getDBTime());
                sql.setInt(2, totalObjectDoneNumber);
                sql.setInt(3, segmentNum);
                sql.setString(4, status);
                sql.setString(5, pwiid);
                sql.setInt(6, Integer.parseInt(logid));
                sql.executeUpdate();
            }
        } catch (Exception e) {
        	// The stack trace is printed before the message-only AppException replaces the
        	// original.
        	e.printStackTrace();
            throw new AppException("记录任务结束日志出错,原因：" + e.getMessage());
        }
    }

    /**
     * Writes each row of the work class's log store as a business log entry under this run, each
     * with its own logid from the sequence and the database time.
     */
    private void addlog(DataStore logds, String pwiid, String logid) throws AppException {
        Sql sql = new Sql();
        try {
            if (logds.rowCount() != 0) {
                for (int i = 0; i < logds.rowCount(); i++) {
                    String loginfo = logds.getString(i, "loginfo");
                    // Texts longer than 1000 characters keep only their first 600: 1200 characters
                    // become 600, while 1000 stay whole.
                    if (loginfo.length() > 1000) {
                        loginfo = loginfo.substring(0, 600);
                    }
                    ;
                    sql.setSql(" insert into pwe.planed_work_business_log (run_log_id,pwiid,logtime,loginfo,logid) values(?,?,?,?,?) ");
                    sql.setInt(1, Integer.parseInt(logid));
                    sql.setString(2, pwiid);
                    sql.setDateTime(3, DateUtil.getDBTime());
                    sql.setString(4, loginfo);
                    sql.setString(5, getLogId());
                    sql.executeUpdate();
                }
            }
        } catch (AppException e) {
            // Only an AppException is rewrapped; other exceptions pass through unchanged.
            throw new AppException("记录业务日志出错，原因：" + e.getMessage());
        }
    }

    /**
     * Same as addlog but for the exception store, writing to the business exception table that
     * loadBusinessExcpLog reads; as an unquoted name, the upper-case spelling refers to the same
     * table.
     */
    private void addException(DataStore logds, String pwiid, String logid) throws AppException {
        Sql sql = new Sql();
        try {
            if (logds.rowCount() != 0) {
                for (int i = 0; i < logds.rowCount(); i++) {
                    String loginfo = logds.getString(i, "loginfo");
                    // Texts over 2000 characters keep their first 1100: 2500 become 1100, while
                    // 2000 stay whole.
                    if (loginfo.length() > 2000) {
                        loginfo = loginfo.substring(0, 1100);
                    }
                    ;
                    sql.setSql(" insert into pwe.BUSINESS_EXCEPTION_LOG (run_log_id,pwiid,logtime,exceptioninfo,logid) values(?,?,?,?,?) ");
                    sql.setInt(1, Integer.parseInt(logid));
                    sql.setString(2, pwiid);
                    sql.setDateTime(3, DateUtil.getDBTime());
                    sql.setString(4, loginfo);
                    sql.setString(5, getLogId());
                    sql.executeUpdate();
                }
            }
        } catch (AppException e) {
            throw new AppException("记录业务异常日志出错，原因：" + e.getMessage());
        }
    }

    /**
     * 根据实例编号返回实例所属定义的当前时间应执行的间隔时间。
     * <br>
     *
     * @param pwiid
     * @return
     */
    private int getCurrentIntervalByPwiid(String pwiid) throws AppException {

        // Finds the trigger window of the instance's definition that contains the database's
        // current hour and minute, and returns its interval, or 0 when no window does.
        StringBuffer sqlBF = new StringBuffer();
        //不同数据库类型取当前时间的写法不同
		if (DatabaseSessionUtil.getDBType() == 0) {

            sqlBF.setLength(0);
            sqlBF.append(" select a.interval ");
            sqlBF.append("   from pwe.planed_work_trigger a, pwe.planed_work_instance b ");
            // A window matches when now is at or after its start and before its end, comparing
            // hour and then minute; AND binds tighter than OR. With windows 08:00-12:00 every 10
            // and 13:00-18:00 every 30, 14:05 yields 30 and 12:30 yields 0. A window crossing
            // midnight, such as 22:00-06:00, never matches.
            sqlBF.append("  where (to_number(to_char(sysdate,'hh24'), '99')>a.startclock    ");
            sqlBF.append("        or  to_number(to_char(sysdate,'hh24'), '99')=a.startclock and to_number(to_char(sysdate,'mi'), '99')>=a.startminute)   ");
            sqlBF.append("        and  ");
            sqlBF.append("        (to_number(to_char(sysdate,'hh24'), '99')<a.endclock    ");
            sqlBF.append("        or  to_number(to_char(sysdate,'hh24'), '99')=a.endclock and to_number(to_char(sysdate,'mi'), '99')<a.endminute)     ");
            sqlBF.append("    and a.pwdid = b.pwdid    ");
            sqlBF.append("    and b.pwiid = ?    ");
            sqlBF.append(" order by a.startclock,a.startminute      ");
        } else if (DatabaseSessionUtil.getDBType() == 1)
		{
            sqlBF.setLength(0);
            sqlBF.append(" select a.interval ");
            sqlBF.append("   from pwe.planed_work_trigger a, pwe.planed_work_instance b ");
            // Type 1 differs only in reading current_timestamp instead of sysdate.
            sqlBF.append("  where (to_number(to_char(current_timestamp,'hh24'), '99')>a.startclock    ");
            sqlBF.append("        or  to_number(to_char(current_timestamp,'hh24'), '99')=a.startclock and to_number(to_char(current_timestamp,'mi'), '99')>=a.startminute)   ");
            sqlBF.append("        and  ");
            sqlBF.append("        (to_number(to_char(current_timestamp,'hh24'), '99')<a.endclock    ");
            sqlBF.append("        or  to_number(to_char(current_timestamp,'hh24'), '99')=a.endclock and to_number(to_char(current_timestamp,'mi'), '99')<a.endminute)     ");
            sqlBF.append("    and a.pwdid = b.pwdid    ");
            sqlBF.append("    and b.pwiid = ?    ");
            sqlBF.append(" order by a.startclock,a.startminute      ");
		}
        // Uses the inherited sql field, like getPausedFlag.
        sql.setSql(sqlBF.toString());
        sql.setString(1, pwiid);
        DataStore triggerds = sql.executeQuery();

        int interval;

        // When windows overlap, the ordering makes the earliest-starting one supply the interval.
        if (triggerds != null && triggerds.rowCount() != 0) {
            interval = triggerds.getInt(0, "interval");
        } else {
            //说明没有检测到有效的执行计划，给出0，说明只执行一次。
            interval = 0;
        }

        return interval;
    }


}
