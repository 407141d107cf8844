/*
 * Converts between calendar date-times and a continuous workday coordinate, so that workdays can
 * be added to a date or counted between two dates. Each public method first calls
 * refreshConfiguration. At most once per database-clock hour, that method reads a configuration
 * timestamp. When the timestamp has changed, it reloads the special-day flags and working-hour
 * rows and rebuilds static maps covering 1000 workdays on each side of an origin workday.
 * getCoordinateForDate and getDateForCoordinate then translate in each direction. All state is
 * static and shared by every instance.
 */
package com.solvovex.apps.process.component.workday;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.DateUtil;
import com.solvovex.framework.util.Sql;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 工作时间组件类
 */

public class Workday {
    //公共方法在计算前都会刷新配置
    //日期坐标点和日期双向索引
    private static HashMap<Date,Integer> DateCoordinate;
    /**
     * DateCoordinate keys are midnight dates in the mapped range. Each workday gets its own
     * integer, and each non-workday gets the integer of the workday that follows it.
     * CoordinateDate holds only workdays, one for each integer from -1000 to 1000.
     */
    private static HashMap<Integer,Date> CoordinateDate;

    //坐标系上下界
    private static Date DateUpperBound;
    /**
     * After a rebuild these hold the dates of the workdays at coordinates 1000 and -1000. Dates
     * beyond them are estimated rather than looked up.
     */
    private static Date DateLowerBound;

    //工作时间配置
    private static DataStore WorkdayConfiguration;
    /**
     * WorkdayConfiguration rows (commonday, workdayflag) override the weekend rule.
     * WorktimeConfiguration rows are sorted by qsrq, and each gets an added zzrq column during
     * refresh.
     */
    private static DataStore WorktimeConfiguration;

    //配置上次刷新时间
    private static Date RefreshConfigurationTime;
    /**
     * RefreshConfigurationTime is truncated to the hour. WDConfigurationTime is the last WDConTime
     * value that caused a rebuild.
     */
    private static Date WDConfigurationTime;

    //坐标系原点
    private static Date OriginDate;

    //coordinate上下界
    private static Integer WorkdayCoordinateUpperBound;
    /**
     * These count workdays away from the origin and finish at 1000 and -1000 after a rebuild.
     */
    private static Integer WorkdayCoordinateLowerBound;


    /**
     * @param beginDate 开始日期
     * @param dec       天数
     * @return 工作日加dec天(可以为负数，表示减）后的结果
     * @throws AppException 应用抛出的异常
     * @throws ParseException 日期格式化抛出的异常
     */
    public Date addWorkday(Date beginDate, float dec) throws AppException, ParseException {
        // Must run first: the maps and bounds read below are null until the first rebuild.
        refreshConfiguration();
        // The result is the date for coordinate plus dec. Example with default hours: coordinate
        // 3.5 plus 1.25 gives 4.75, which is 75% into workday 4, or 15:30.
        Float coordinate = getCoordinateForDate(beginDate);
        // A non-workday before the origin already maps to the following workday, so nothing is subtracted.
        if (coordinate<0&&!isWorkday(beginDate)&&dec>0)
            return getDateForCoordinate(coordinate + dec);
        else
            return getDateForCoordinate(coordinate + dec);
    }

    /**
     * @param endDate   结束日期
     * @param beginDate 开始日期
     * @return 从beginDate到endDate之间的工作日
     * @throws AppException 应用抛出的异常
     * @throws ParseException 日期格式化抛出的异常
     */
    public Float workdayBetween(Date endDate, Date beginDate) throws AppException, ParseException {
        // Refresh before converting, because both conversions read the shared maps.
        refreshConfiguration();
        // The result is end minus begin, and is negative when endDate is earlier. Example: a
        // Monday at 8:30 is coordinate k and the Tuesday at 12:00 is k+1.4375 with default hours,
        // giving 1.4375.
        float beginDateCoordinate = getCoordinateForDate(beginDate);
        float endDateCoordinate = getCoordinateForDate(endDate);
        // When both dates are non-workdays on opposite sides of the origin, both already map to
        // the following workday, so no extra day is counted.
        if (!isWorkday(beginDate)&&!isWorkday(endDate)&&beginDateCoordinate<=0&&endDateCoordinate>=0)
            return endDateCoordinate - beginDateCoordinate;
        else
            return endDateCoordinate - beginDateCoordinate;
    }

    /**
     * @throws AppException 应用抛出的异常
     * @throws ParseException 日期格式化抛出的异常
     */
    private void refreshConfiguration() throws AppException, ParseException {
        //每小时至多检查一次数据库中的配置更新时间，若配置时间有变化，则重建配置
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH");
        // Comparing hour-formatted strings limits the syspara query to once per database hour. A
        // null stamp on first use always forces the query.
        if (RefreshConfigurationTime == null || !df.format(RefreshConfigurationTime).equals(df.format(DateUtil.getDBTime()))) {
            //从配置表读出最新时间
            Sql sql = new Sql();
            StringBuffer str = new StringBuffer();
            str.append(" select config_value ");
            str.append(" from bpzone.syspara ");
            str.append(" where config_name = 'WDConTime' ");
            sql.setSql(str.toString());
            // Only the first row is read. The value must follow the pattern applied next, since it
            // is both parsed with it and compared against it as a string.
            String vDBConfigurationTime = sql.executeQuery().getString(0, "config_value");

            df.applyPattern("yyyy-MM-dd HH-mm-ss");

            // A rebuild happens on first use or whenever the stored string differs from the
            // formatted last value.
            if (WDConfigurationTime == null || !vDBConfigurationTime.equals(df.format(WDConfigurationTime))) {//DB中配置时间有变化，更改配置
                //配置时间赋值
                WDConfigurationTime = df.parse(vDBConfigurationTime);
                //刷新配置
                //更新刷新时间
                df.applyPattern("yyyy-MM-dd HH");
                // Stamped to the hour so that the check above skips the database until the hour
                // changes.
                RefreshConfigurationTime = df.parse(df.format(DateUtil.getDBTime()));
                //获得日期的特殊标记
                str.setLength(0);
                str.append(" select wdt.commonday,wdt.workdayflag ");
                str.append(" from bpzone.workday_type wdt ");
                sql.setSql(str.toString());
                // Must be loaded before the origin search below, because isWorkday reads it.
                WorkdayConfiguration = sql.executeQuery();

                //获得各起始日期对应的工作时间
                str.setLength(0);
                str.append(" select wdw.qsrq,wdw.morningbegintime,wdw.morningendtime,wdw.afternoonbegintime,wdw.afternoonendtime ");
                str.append(" from bpzone.workday_worktime wdw order by wdw.qsrq ");
                sql.setSql(str.toString());
                WorktimeConfiguration = sql.executeQuery();

                //以下一条记录的起始日期作为本条记录的终止日期，方便匹配使用
                for (int i=0;i<WorktimeConfiguration.size()-1;i++){
                    Calendar temp =Calendar.getInstance();
                    temp.clear();
                    // Going through Calendar gives zzrq its own Date object rather than sharing
                    // the next row's qsrq.
                    temp.setTime(WorktimeConfiguration.getDate((i+1),"qsrq"));
                    java.util.Date zzrq = temp.getTime();
                    WorktimeConfiguration.put(i, "zzrq", zzrq);
                }
                SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
                // The last row, if any, gets a fixed far end date. An empty table leaves no rows,
                // and the 8:30–17:30 defaults are used.
                if (WorktimeConfiguration.size()>0)
                    WorktimeConfiguration.put((WorktimeConfiguration.size()-1), "zzrq", df1.parse("2050-12-31"));

                //坐标原点取当天或之后的第一个工作日
                OriginDate = df1.parse(df1.format(DateUtil.getDBTime()));
                while (!isWorkday(OriginDate))
                    OriginDate.setTime(OriginDate.getTime() + 86400000);
                DateUpperBound = OriginDate;
                DateLowerBound = OriginDate;
                WorkdayCoordinateUpperBound = 0;
                WorkdayCoordinateLowerBound = 0;

                DateCoordinate = new HashMap<Date, Integer>();
                CoordinateDate = new HashMap<Integer, Date>();
                DateCoordinate.put(OriginDate, 0);
                CoordinateDate.put(0, OriginDate);

                //上边界刷新
                //限定上边界刷新坐标值范围
                java.util.Date tempDate = DateUtil.getDBTime();
                // tempDate is the moving cursor. Each registered key is a fresh Date, so later
                // cursor moves leave map keys intact.
                tempDate.setTime(OriginDate.getTime());
                // Stops once the 1000th following workday is registered. Non-workdays get the next
                // workday's value; for example, with origin Friday = 0, the Saturday and Sunday
                // get 1 and the Monday is 1.
                while (WorkdayCoordinateUpperBound < 1000) {
                    tempDate.setTime(tempDate.getTime() + 86400000);
                    java.util.Date IterDate = new java.util.Date(tempDate.getTime());
                    //日期坐标值注册
                    if (isWorkday(IterDate)) {
                        WorkdayCoordinateUpperBound++;
                        DateCoordinate.put(IterDate, WorkdayCoordinateUpperBound);
                        CoordinateDate.put(WorkdayCoordinateUpperBound, IterDate);
                    } else {
                        DateCoordinate.put(IterDate, WorkdayCoordinateUpperBound + 1);
                    }
                }
                // The cursor stopped on the 1000th workday, so the upper bound is that workday.
                DateUpperBound = new java.util.Date(tempDate.getTime());

                //下边界刷新
                tempDate.setTime(OriginDate.getTime());
                // Mirrors the forward pass. A non-workday takes the current lower bound, which is
                // the value of the workday just after it in time; for example, with origin Monday
                // = 0, the Sunday and Saturday get 0 and the Friday gets -1.
                while (WorkdayCoordinateLowerBound > -1000) {
                    tempDate.setTime(tempDate.getTime() - 86400000);
                    java.util.Date IterDate = new java.util.Date(tempDate.getTime());
                    //日期坐标值注册
                    if (isWorkday(IterDate)) {
                        WorkdayCoordinateLowerBound--;
                        DateCoordinate.put(IterDate, WorkdayCoordinateLowerBound);
                        CoordinateDate.put(WorkdayCoordinateLowerBound, IterDate);
                    } else {
                        DateCoordinate.put(IterDate, WorkdayCoordinateLowerBound);
                    }
                }
                DateLowerBound = new java.util.Date(tempDate.getTime());
            } else {
                //配置未变化，只更新刷新时间
                df.applyPattern("yyyy-MM-dd HH");
                // The configuration is unchanged, so only the hour stamp moves forward,
                // suppressing further queries this hour.
                RefreshConfigurationTime = df.parse(df.format(DateUtil.getDBTime()));
            }
        }
    }

    /**
     * An explicit commonday row decides the day: a flag of "1" means a workday and any other value
     * does not. Without a row, Monday to Friday are workdays. Only the date part of the argument
     * matters.
     */
    private Boolean isWorkday(Date date) throws ParseException, AppException {
        Boolean isWorkDay;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date vDateWithoutTime = df.parse(df.format(date));
        String vDateWithoutTimeString = df.format(date);
        // find returns -1 when no row matches the date string in yyyy-MM-dd form.
        if (WorkdayConfiguration.find("commonday == " + vDateWithoutTimeString) != -1)
            isWorkDay = WorkdayConfiguration.getString(WorkdayConfiguration.find("commonday == " + vDateWithoutTimeString), "workdayflag").equals("1") ? true : false;
        else {
            //未特殊配置的日期，周六、周日为非工作日
            Calendar temp = Calendar.getInstance();
            temp.clear();
            temp.setTime(vDateWithoutTime);
            isWorkDay = (temp.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY && temp.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) ? true : false;
        }
        return isWorkDay;
    }

    //日期转换为坐标：整数部分为工作日坐标，小数部分为当天已过工作时间的比例
    private float getCoordinateForDate(Date date) throws ParseException, AppException {
        // The integer part comes from the map, or from an estimate outside the range. A fraction
        // is added only on workdays.
        float coordinate;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        java.util.Date dateWithoutTime = df.parse(df.format(date));
        int dayCoordinateWithoutTime;
        // Beyond the upper bound, calendar days are scaled by 250/365. For example, 73 days past
        // the bound gives 1000 + 18250/365 = 1050.
        if (dateWithoutTime.after(DateUpperBound)) {
            Long timeDeviation = date.getTime() - DateUpperBound.getTime();
            int deviationDay = (int) (timeDeviation / (1000f * 60 * 60 * 24));
            dayCoordinateWithoutTime = WorkdayCoordinateUpperBound + (deviationDay * 250) / 365;
        } else if (dateWithoutTime.before(DateLowerBound)) {
            Long timeDeviation = DateLowerBound.getTime() - date.getTime();
            int deviationDay = (int) (timeDeviation / (1000f * 60 * 60 * 24));
            dayCoordinateWithoutTime = WorkdayCoordinateLowerBound - (deviationDay * 250) / 365;
        } else
            dayCoordinateWithoutTime = new Integer(DateCoordinate.get(dateWithoutTime));

        // A non-workday has no fraction, so any time on it equals the start of the following
        // workday.
        if (!isWorkday(dateWithoutTime))
            coordinate = dayCoordinateWithoutTime;
        else {
            SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // Default hours are 8:30–12:00 and 13:00–17:30, a total of 8 hours. They apply when no
            // worktime row covers the date.
            java.util.Date morningBeginTime = df1.parse("1971-1-1 8:30");
            java.util.Date morningEndTime = df1.parse("1971-1-1 12:00");
            java.util.Date afternoonBeginTime = df1.parse("1971-1-1 13:00");
            java.util.Date afternoonEndTime = df1.parse("1971-1-1 17:30");
            if (WorktimeConfiguration != null && WorktimeConfiguration.size() != 0)
                for (int i = 0; i < WorktimeConfiguration.size(); i++) {
                    java.util.Date qsrq = WorktimeConfiguration.getDate(i, "qsrq");
                    java.util.Date zzrq = WorktimeConfiguration.getDate(i, "zzrq");
                    // A row matches when the date equals qsrq or lies strictly between qsrq and
                    // zzrq. The first match wins.
                    if (qsrq.getTime() == dateWithoutTime.getTime() || (dateWithoutTime.after(qsrq) && dateWithoutTime.before(zzrq))) {
                        morningBeginTime = df1.parse("1971-1-1 " + WorktimeConfiguration.getString(i, "morningbegintime"));
                        morningEndTime = df1.parse("1971-1-1 " + WorktimeConfiguration.getString(i, "morningendtime"));
                        afternoonBeginTime = df1.parse("1971-1-1 " + WorktimeConfiguration.getString(i, "afternoonbegintime"));
                        afternoonEndTime = df1.parse("1971-1-1 " + WorktimeConfiguration.getString(i, "afternoonendtime"));
                        break;
                    }
                }
            SimpleDateFormat dftime = new SimpleDateFormat("HH:mm");
            // The time of day is moved onto the same base day as the bounds so that before and
            // after compare only clock time.
            java.util.Date dateTime = df1.parse("1971-1-1 " + dftime.format(date));
            Long morningWorktime;
            // Each half-day is clamped to its window. At 10:00 the morning gives 1.5h and the
            // afternoon 0, so the fraction is 1.5/8 = 0.1875. Times during the lunch gap give
            // 3.5/8 = 0.4375, the same as 13:00.
            if (dateTime.before(morningBeginTime))
                morningWorktime = 0L;
            else if (dateTime.after(morningEndTime))
                morningWorktime = morningEndTime.getTime() - morningBeginTime.getTime();
            else
                morningWorktime = dateTime.getTime() - morningBeginTime.getTime();
            Long afternoonWorktime;
            if (dateTime.before(afternoonBeginTime))
                afternoonWorktime = 0L;
            else if (dateTime.after(afternoonEndTime))
                afternoonWorktime = afternoonEndTime.getTime() - afternoonBeginTime.getTime();
            else
                afternoonWorktime = dateTime.getTime() - afternoonBeginTime.getTime();
            // At or after the afternoon end, the fraction is 1, which equals the start of the next
            // workday.
            coordinate = dayCoordinateWithoutTime + (morningWorktime + afternoonWorktime) * 1f / (morningEndTime.getTime() - morningBeginTime.getTime() + afternoonEndTime.getTime() - afternoonBeginTime.getTime());

        }
        return coordinate;
    }

    //坐标转换为日期时间，超出坐标系范围时按每年250个工作日估算
    private Date getDateForCoordinate(Float coordinate) throws ParseException, AppException {
        Date resultDate;
        int intCoordinate;
        // intValue truncates toward zero, so negative coordinates with a fraction are decremented
        // to get the floor. For example, -2.25 becomes -3, leaving the fraction 0.75.
        intCoordinate = coordinate.intValue();
        if (coordinate - intCoordinate < 0)
            intCoordinate--;
        Date dateWithoutTime;
        if (intCoordinate > WorkdayCoordinateUpperBound) {
            // The inverse of the 250/365 estimate. For example, 1050 gives 50*365/250 = 73 days
            // past the upper bound, then moves forward to a workday.
            dateWithoutTime = new Date(DateUpperBound.getTime() + (long) ((intCoordinate - WorkdayCoordinateUpperBound) * 365f / 250) * 86400000);
            while (!isWorkday(dateWithoutTime)) {
                dateWithoutTime = new Date(dateWithoutTime.getTime() + 86400000);
            }
        } else if (intCoordinate < WorkdayCoordinateLowerBound) {
            // Below the lower bound, the same estimate steps backward, then moves further back
            // until a workday is reached.
            dateWithoutTime = new Date(DateLowerBound.getTime() - ((long) ((WorkdayCoordinateLowerBound - intCoordinate) * 365f)) / 250 * 86400000);
            while (!isWorkday(dateWithoutTime)) {
                dateWithoutTime = new Date(dateWithoutTime.getTime() - 86400000);
            }
        } else {
            // In range, every integer from -1000 to 1000 has an entry, so the lookup finds a
            // workday.
            dateWithoutTime = new Date(CoordinateDate.get(intCoordinate).getTime());
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        java.util.Date morningBeginTime = df.parse("1971-1-1 8:30");
        java.util.Date morningEndTime = df.parse("1971-1-1 12:00");
        java.util.Date afternoonBeginTime = df.parse("1971-1-1 13:00");
        java.util.Date afternoonEndTime = df.parse("1971-1-1 17:30");
        // Hours are chosen by the same row match as in getCoordinateForDate, so the two
        // conversions use the same hours for a given day.
        if (WorktimeConfiguration != null && WorktimeConfiguration.size() != 0)
            for (int i = 0; i < WorktimeConfiguration.size(); i++) {
                java.util.Date qsrq = WorktimeConfiguration.getDate(i, "qsrq");
                java.util.Date zzrq = WorktimeConfiguration.getDate(i, "zzrq");
                if (qsrq.getTime() == dateWithoutTime.getTime() || (dateWithoutTime.after(qsrq) && dateWithoutTime.before(zzrq))) {
                    morningBeginTime = df.parse("1971-1-1 " + WorktimeConfiguration.getString(i, "morningbegintime"));
                    morningEndTime = df.parse("1971-1-1 " + WorktimeConfiguration.getString(i, "morningendtime"));
                    afternoonBeginTime = df.parse("1971-1-1 " + WorktimeConfiguration.getString(i, "afternoonbegintime"));
                    afternoonEndTime = df.parse("1971-1-1 " + WorktimeConfiguration.getString(i, "afternoonendtime"));
                    break;
                }
            }
        df.applyPattern("yyyy-MM-dd");
        // Subtracting timeOrgn turns each bound into a millisecond offset from midnight, which is
        // added to dateWithoutTime.
        java.util.Date timeOrgn = df.parse("1971-1-1 ");
        df.applyPattern("yyyy-MM-dd HH-mm-ss");
        float coordinateForTime;
        // The fraction of the day's working time, in the range 0 to below 1 after flooring.
        coordinateForTime = coordinate - intCoordinate;
        if (coordinateForTime < 0)
            coordinateForTime *= -1;
        long worktime = (afternoonEndTime.getTime() - afternoonBeginTime.getTime()) + morningEndTime.getTime() - morningBeginTime.getTime();
        // A fraction of zero maps to the start of the morning. The format and parse round-trip
        // drops milliseconds.
        if (coordinateForTime == 0) {
            resultDate = new Date(dateWithoutTime.getTime() + morningBeginTime.getTime() - timeOrgn.getTime());
            resultDate = df.parse(df.format(resultDate));
        } else if (coordinateForTime < (morningEndTime.getTime() - morningBeginTime.getTime()) * 1.0f / (worktime)) {
            Float workTimeInMorning = worktime * coordinateForTime;
            long result = workTimeInMorning.longValue();
            resultDate = new Date(dateWithoutTime.getTime() + morningBeginTime.getTime() - timeOrgn.getTime() + result);
            resultDate = df.parse(df.format(resultDate));
        } else {
            // The remainder after the morning share is scaled to afternoon time. For 0.75, (0.75 −
            // 0.4375) × 8h = 2.5h after 13:00, giving 15:30.
            Float workTimeInAfterNoon = (coordinateForTime - ((morningEndTime.getTime() - morningBeginTime.getTime()) * 1.0f / (worktime))) * (worktime);
            long resultL = workTimeInAfterNoon.longValue();
            resultDate = new Date(dateWithoutTime.getTime() + afternoonBeginTime.getTime() - timeOrgn.getTime() + resultL);
            resultDate = df.parse(df.format(resultDate));
        }
        return resultDate;
    }
}
