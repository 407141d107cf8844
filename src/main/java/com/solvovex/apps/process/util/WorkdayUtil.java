/*
 * Answers work-calendar questions. Adding working days to a date and counting working days between
 * two dates go to a fresh Workday object on each call. The holiday test is answered here from the
 * bpzone.workday_type table, with a weekend fallback. Every static entry point goes through one
 * lazily created shared instance.
 */
package com.solvovex.apps.process.util;

import com.solvovex.apps.process.component.workday.Workday;
import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class WorkdayUtil {
    private static WorkdayUtil wdutil = null;
    
    public static WorkdayUtil getWorkdayUtil(){
        if (wdutil==null){
            wdutil = new WorkdayUtil();
        }
        return wdutil;
    }    
    /**
     * dec is a float, so fractional day counts pass straight through to Workday.addWorkday.
     */
    public static Date addWorkday(Date beginDate, float dec)throws AppException,ParseException{
        return getWorkdayUtil().addWorkdayInternal(beginDate, dec);
    }   
    /**
     * The end date comes first and the begin date second, and they are passed on to Workday in
     * that same order.
     */
    public static float workdayBetween(Date endDate, Date beginDate)throws AppException,ParseException{
        return getWorkdayUtil().workdayBetweenInternal(endDate, beginDate);
    }             
    public static boolean isDayHoliday(Date datem)throws AppException,ParseException{
        return getWorkdayUtil().isDayHolidayInternal(datem);
    }        
    private Date addWorkdayInternal(Date beginDate, float dec)throws AppException,ParseException{
        Workday wd = new Workday();
        return wd.addWorkday(beginDate, dec);
    } 
    private float workdayBetweenInternal(Date endDate, Date beginDate)throws AppException,ParseException{
        Workday wd = new Workday();
        return wd.workdayBetween(endDate, beginDate);
    }        
    private boolean isDayHolidayInternal(Date datem)throws AppException,ParseException{
        // Starts as a holiday; only the two non-holiday outcomes below clear it.
        boolean isHoliday = true;
        Sql sql = new Sql();
        StringBuffer sqlBF = new StringBuffer();    
        DataStore vds = new DataStore();
        sqlBF.setLength(0);
        sqlBF.append("select 1 ");
        sqlBF.append("  from bpzone.workday_type a ");
        // Both sides are compared as yyyy-MM-dd strings, so the time of day in commonday and in
        // datem is ignored.
        sqlBF.append(" where to_char(a.commonday, 'yyyy-MM-dd') = ");
        sqlBF.append("       to_char(to_date(?, 'yyyy-MM-dd'), 'yyyy-MM-dd') ");
        sqlBF.append("   and a.workdayflag = '0' ");
        sql.setSql(sqlBF.toString());
        sql.setString(1, DateUtil.getDate(datem, "yyyy-MM-dd"));
        vds = sql.executeQuery();
        // A row with workdayflag '0' for the date keeps the result true whatever the weekday.
        // Otherwise a row with flag '1' makes it false, and with neither row the weekday decides.
        if (vds==null||vds.rowCount()==0){
            sqlBF.setLength(0);
            sqlBF.append("select 1 ");
            sqlBF.append("  from bpzone.workday_type a ");
            sqlBF.append(" where to_char(a.commonday, 'yyyy-MM-dd') = ");
            sqlBF.append("       to_char(to_date(?, 'yyyy-MM-dd'), 'yyyy-MM-dd') ");
            sqlBF.append("   and a.workdayflag = '1' ");
            sql.setSql(sqlBF.toString());
            sql.setString(1, DateUtil.getDate(datem, "yyyy-MM-dd"));
            vds = sql.executeQuery();      
            if (vds==null||vds.rowCount()==0){
                int weekday = DateUtil.getWeek(datem);
                // Weekday fallback: a Saturday or Sunday with no row stays a holiday, and a
                // Wednesday with no row becomes a working day. A Saturday with a '1' row was
                // already set to false above.
                if (!(weekday==Calendar.SUNDAY||weekday==Calendar.SATURDAY)) isHoliday = false; 
            } else {
                isHoliday = false;      
            }
        }
        return isHoliday;
    }      
}
