/*
 * Converts between calendar dates and a continuous workday coordinate, so that a fractional number
 * of working days can be added to a date or measured between two dates. Each public call locks the
 * class and reloads the workday and worktime tables from bpzone when the syspara timestamp differs
 * from the cached one. It then works on static state that all instances share. Dates within 1000
 * workdays either side of an origin workday are looked up in maps built at reload, and dates
 * further out are estimated at 250 workdays per 365 days. The fractional part of a coordinate is
 * the share of that day's configured morning and afternoon working time that has elapsed.
 */
package com.solvovex.apps.process.query.wlEngine;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataStore;
import com.solvovex.framework.util.Sql;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class Workday
{  
  /**
   * Rows of commonday and workdayflag; isWorkday lets a matching row override the Monday-to-Friday
   * default.
   */
  private static DataStore WorkdayConfiguration;
  /**
   * Worktime periods starting at qsrq; refreshConfiguration adds an end date zzrq to each row.
   */
  private static DataStore WorktimeConfiguration;
  private static Date OriginDate;
  private static Date DateUpperBound;
  private static Date DateLowerBound;
  private static Integer WorkdayCoordinateUpperBound;
  private static Integer WorkdayCoordinateLowerBound;
  /**
   * Holds every calendar day in the built range, working or not; ahead of the origin a non-working
   * day gets the previous workday's coordinate, behind it the following workday's coordinate.
   */
  private static HashMap<Date,Integer>DateCoordinate = new HashMap<Date,Integer>();
  /**
   * Holds workdays only, so every integer from the lower to the upper coordinate bound has exactly
   * one date.
   */
  private static HashMap<Integer,Date>CoordinateDate = new HashMap<Integer,Date>();
  private static Date WDConfigurationTime;
  private static Date RefreshConfigurationTime;
  
  /**
   * 计算起始日期加上若干工作日后的时间
   * @param beginDate 起始日期
   * @param dec 工作日天数（浮点数）
   * @return 计算得到的时间
   * @throws AppException
   * @throws ParseException
   */
  public Date addWorkday(Date beginDate,float dec)throws AppException, ParseException
  {
    // The lock covers both the reload and the lookups, so the static maps and bounds cannot be
    // rebuilt partway through a calculation.
    synchronized(Workday.class)
    {
    refreshConfiguration();

    // With the default hours, 10:15 on a workday gives its coordinate plus 105/450 ≈ 0.233; adding
    // 1.5 gives a fraction of ≈ 0.733 on the next workday, which getDateForCoordinate turns into
    // 15:00.
    float coordinate = getCoordinateForDate(beginDate);
    return getDateForCoordinate(coordinate+dec);
    }
  }
   
  /**
   * 获取两个日期之间的工作日天数
   * @param endDate 终止日期
   * @param beginDate 起始日期
   * @return 天数（浮点数）
   * @throws AppException
   * @throws ParseException
   */
  public Float workdayBetween(Date endDate,Date beginDate)throws AppException, ParseException
  {
    synchronized(Workday.class)
    {
    refreshConfiguration();

    float beginDateCoordinate = getCoordinateForDate(beginDate);
    float endDateCoordinate = getCoordinateForDate(endDate);
    // Negative when endDate is earlier than beginDate.
    return endDateCoordinate-beginDateCoordinate;
    }
  }
  
  /**
   * bpzone.syspara中的WDConfigurationTime变化时，
   * 重新加载工作日与工作时间配置，并重建日期与工作日坐标的对应关系
   * @throws AppException
   * @throws ParseException 
   */
  private void refreshConfiguration()throws AppException, ParseException
  {
   
    // The stored value is compared with the cached time reformatted in this pattern, and any
    // difference in the text triggers a full reload.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh");
    Sql sql = new Sql();
    StringBuffer str = new StringBuffer();
    str.append(" select config_value ");
    str.append(" from bpzone.syspara ");
    str.append(" where config_name = 'WDConfigurationTime' ");
    sql.setSql(str.toString());
    
    // Only the first row of the result is read.
    String vDBConfigurationTime = sql.executeQuery().getString(0,"config_value");
    //数据库中更新时间不同
    if(WDConfigurationTime == null || !vDBConfigurationTime.equals(df.format(WDConfigurationTime)))
    {
      WDConfigurationTime = df.parse(vDBConfigurationTime);
      str.setLength(0);
      str.append(" select wdt.commonday,wdt.workdayflag ");
      str.append(" from bpzone.workday_type wdt ");
      sql.setSql(str.toString());
      WorkdayConfiguration = sql.executeQuery();
      
      str.setLength(0);
      str.append(" select wdw.qsrq,wdw.morningbegintime,wdw.morningendtime,wdw.afternoonbegintime,wdw.afternoonendtime ");
      str.append(" from bpzone.workday_worktim wdw ");
      sql.setSql(str.toString());
      WorktimeConfiguration = sql.executeQuery();
      
      //每段工作时间的终止日期为下一段起始日期的前一天
      for(int i =0;i<WorktimeConfiguration.size()-1;i++)
      {
        Calendar temp = Calendar.getInstance();
        temp.clear();
        temp.setTime(WorktimeConfiguration.getDate(i+1,"qsrq"));
        temp.add(Calendar.DATE,-1);
        Date zzrq = temp.getTime();
        WorktimeConfiguration.put(i,"zzrq",zzrq);
      }
      SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd");
      // The last period runs to a fixed far end date, so every date from its qsrq onward falls in
      // some period.
      WorktimeConfiguration.put(WorktimeConfiguration.size()-1,"zzrq",df1.parse("2050-12-31"));
      //以今天或之后的第一个工作日作为坐标原点
      Date originDate = df1.parse(df1.format(new Date()));
      while(!isWorkday(originDate))
      {
        // Moves the date forward by one day of milliseconds until a workday is reached, so the
        // origin always has coordinate 0 on a working day.
        originDate.setTime(originDate.getTime()+86400000);        
      }
      OriginDate = originDate;
      DateUpperBound = OriginDate;
      DateLowerBound = OriginDate;
      WorkdayCoordinateUpperBound = 0;
      WorkdayCoordinateLowerBound = 0;
      DateCoordinate.put(OriginDate,0);
      CoordinateDate.put(0,OriginDate);
      Calendar calendar = Calendar.getInstance();
      calendar.clear();
      calendar.setTime(OriginDate);
      // Walks forward one calendar day at a time until the 1000th workday after the origin;
      // DateUpperBound ends up on that workday.
      while(WorkdayCoordinateUpperBound<1000)
      {
        calendar.add(Calendar.DATE,1);
        if(isWorkday(calendar.getTime()))
        {
          WorkdayCoordinateUpperBound++;
          DateCoordinate.put(calendar.getTime(),WorkdayCoordinateUpperBound);
          CoordinateDate.put(WorkdayCoordinateUpperBound,calendar.getTime());
        }
        else
        {
          DateCoordinate.put(calendar.getTime(),WorkdayCoordinateUpperBound);
        }
      }
      DateUpperBound = calendar.getTime();
      calendar.setTime(OriginDate);
      // Mirrors the forward walk, stopping on the 1000th workday before the origin.
      while(WorkdayCoordinateLowerBound>-1000)
      {
        calendar.add(Calendar.DATE,-1);
        if(isWorkday(calendar.getTime()))
        {
          WorkdayCoordinateLowerBound--;
          DateCoordinate.put(calendar.getTime(),WorkdayCoordinateLowerBound);
          CoordinateDate.put(WorkdayCoordinateLowerBound,calendar.getTime());
        }
        else
        {
          DateCoordinate.put(calendar.getTime(),WorkdayCoordinateLowerBound);
        }
      }
      DateLowerBound = calendar.getTime();
    }
  }
 
  /**
   * A day listed in WorkdayConfiguration is decided by its workdayflag; any other day counts as
   * working unless it is a Saturday or Sunday.
   */
  private Boolean isWorkday(Date date) throws ParseException, AppException
  {
    
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    Date vDateWithoutTime = df.parse(df.format(date));
    Boolean b;
    if(WorkdayConfiguration.contains(vDateWithoutTime))
    {
      Boolean flag = WorkdayConfiguration.getBoolean(WorkdayConfiguration.find("commonday == " + vDateWithoutTime),"workdayflag");
      if(flag)
      {
        b= true;
      }
      else
      {
        b= false;
      }
    }
    else
    {
      Calendar temp = Calendar.getInstance();
      temp.clear();
      temp.setTime(vDateWithoutTime);
      if(temp.get(Calendar.DAY_OF_WEEK)!=Calendar.SUNDAY && temp.get(Calendar.DAY_OF_WEEK)!=Calendar.SATURDAY)
      {
        b= true;
      }
      else
      {
        b= false;
      }
    }
    
    
    return b;
  }
  
  
  /**
   * The result is the integer coordinate of the day plus the fraction of that day's working time
   * already passed at the given time.
   */
  private float getCoordinateForDate(Date date)throws ParseException, AppException
  {   
  //计算date的日坐标（向前取整）
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    Date dateWithoutTime  = df.parse(df.format(date));
    int dayCoordinateWithoutTime;
    // Outside the built range the day count is scaled by 250/365 in integer arithmetic; 73 days
    // past DateUpperBound gives 1000 + 73*250/365 = 1050.
    if(dateWithoutTime.after(DateUpperBound))
    {
      Long timeDeviation = date.getTime()-DateUpperBound.getTime();
      int deviationDay = (int)(timeDeviation/86400000);
      dayCoordinateWithoutTime = WorkdayCoordinateUpperBound+deviationDay*250/365;
    }
    else if(dateWithoutTime.before(DateLowerBound))
    {
      Long timeDeviation = DateLowerBound.getTime()-date.getTime();     
      int deviationDay = (int)(timeDeviation/86400000);
      dayCoordinateWithoutTime = WorkdayCoordinateLowerBound-deviationDay*250/365;
    }
    else
    {
      // Inside the range every calendar day has an entry.
      dayCoordinateWithoutTime = DateCoordinate.get(dateWithoutTime);
    }
    //计算一天的工作时间
    
    
 
    SimpleDateFormat df1 = new SimpleDateFormat("HH:mm");
    // Default hours, used when no worktime period covers the day, give 210 morning minutes plus
    // 240 afternoon minutes, 450 in total.
    Date morningBeginTime = df1.parse("8:30");
    Date morningEndTime = df1.parse("12:00");
    Date afternoonBeginTime = df1.parse("13:00");
    Date afternoonEndTime = df1.parse("17:00");
    if(WorktimeConfiguration!=null && WorktimeConfiguration.size()!=0)
    {
      // The loop does not stop at a match, so when periods overlap the last matching row wins.
      for(int i =0;i<WorktimeConfiguration.size();i++)
      {
        Date qsrq = WorktimeConfiguration.getDate(i,"qsrq");
        Date zzrq = WorktimeConfiguration.getDate(i,"zzrq");
        if(!dateWithoutTime.before(qsrq) && !dateWithoutTime.after(zzrq))
        {
          morningBeginTime = WorktimeConfiguration.getDate(i,"morningbegintime");
          morningEndTime = WorktimeConfiguration.getDate(i,"morningendtime");
          afternoonBeginTime = WorktimeConfiguration.getDate(i,"afternoonbegintime");
          afternoonEndTime = WorktimeConfiguration.getDate(i,"afternoonendtime");
        }
      }
    }
   SimpleDateFormat df2 = new SimpleDateFormat("HH:mm");
   // Reduced to hour and minute, so the comparisons below use only the time of day.
   Date dateTime = df2.parse(df2.format(date));
   Long morningWorktime;
   Long afternoonWorktime;
   
   // Each half is clamped: zero before it starts, its full length after it ends, otherwise the
   // time elapsed within it.
   if(dateTime.before(morningBeginTime))
   {
     morningWorktime =0L;
   }
   else if(dateTime.after(morningEndTime))  
   {
     morningWorktime =  morningEndTime.getTime()-morningBeginTime.getTime();
   }
   else
   {
     morningWorktime =  dateTime.getTime()-morningBeginTime.getTime();
   }
  
   
   if(dateTime.before(afternoonBeginTime))
   {
     afternoonWorktime =0L;
   }
   else if(dateTime.after(afternoonEndTime))  
   {
     afternoonWorktime =  afternoonEndTime.getTime()-afternoonBeginTime.getTime();
   }
   else
   {
     afternoonWorktime = dateTime.getTime()-afternoonBeginTime.getTime();
   }
       
    // With the default hours, 15:00 gives (210+120)/450 ≈ 0.733; from 17:00 on the fraction is
    // 1.0, which equals the next workday's start.
    return dayCoordinateWithoutTime+(float)(morningWorktime+afternoonWorktime)/
                    (morningEndTime.getTime()-morningBeginTime.getTime()+afternoonEndTime.getTime()-afternoonBeginTime.getTime());
  }
  
  
  /**
   * The inverse of getCoordinateForDate: the floor picks the day and the remainder is turned back
   * into a time within that day's working hours.
   */
  private Date getDateForCoordinate(Float coordinate)throws ParseException, AppException
  {
    //计算坐标整数部分对应的日期
    Date dateWithoutTime;
    // Rounds down, so -0.5 maps to coordinate -1, not 0.
    int intCoordinate = (int)Math.floor(coordinate);
    if(intCoordinate>WorkdayCoordinateUpperBound)
    {
      // The inverse estimate: coordinate 1050 gives 50*365/250 = 73 days after DateUpperBound,
      // then moves forward to a workday.
      dateWithoutTime = new Date(DateUpperBound.getTime()+(intCoordinate-WorkdayCoordinateUpperBound)*365/250*86400000L);
      while(!isWorkday(dateWithoutTime))
      {
        dateWithoutTime = new Date(dateWithoutTime.getTime()+86400000);
      }
    }
    else if(intCoordinate<WorkdayCoordinateLowerBound)
    {
      // Same estimate below the range, moving earlier until a workday is found.
      dateWithoutTime = new Date(DateLowerBound.getTime()-(WorkdayCoordinateLowerBound-intCoordinate)*365/250*86400000L);
      while(!isWorkday(dateWithoutTime))
      {
        dateWithoutTime =new Date(dateWithoutTime.getTime()-86400000);
      }
    }
    else
    {
      dateWithoutTime = CoordinateDate.get(intCoordinate);
    }

    //计算一天的工作时间
    SimpleDateFormat df = new SimpleDateFormat("HH:mm");
    Date morningBeginTime = df.parse("8:30");
    Date morningEndTime = df.parse("12:00");
    Date afternoonBeginTime = df.parse("13:00");
    Date afternoonEndTime = df.parse("17:00");
    if(WorktimeConfiguration!=null && WorktimeConfiguration.size()!=0)
    {
      for(int i =0;i<WorktimeConfiguration.size();i++)
      {
        Date qsrq = WorktimeConfiguration.getDate(i,"qsrq");
        Date zzrq = WorktimeConfiguration.getDate(i,"zzrq");
        if(!dateWithoutTime.before(qsrq) && !dateWithoutTime.after(zzrq))
        {
          morningBeginTime = WorktimeConfiguration.getDate(i,"morningbegintime");
          morningEndTime = WorktimeConfiguration.getDate(i,"morningendtime");
          afternoonBeginTime = WorktimeConfiguration.getDate(i,"afternoonbegintime");
          afternoonEndTime = WorktimeConfiguration.getDate(i,"afternoonendtime");
        }
      }
    }
    // Always in [0, 1) because the floor was subtracted.
    float coordinateForTime = coordinate - intCoordinate;
    long workTime = (afternoonEndTime.getTime()-afternoonBeginTime.getTime())+(morningEndTime.getTime()-morningBeginTime.getTime());
    // Times parsed as HH:mm carry a base instant, and subtracting dayStart leaves only the offset
    // from midnight to add to the date.
    long dayStart = df.parse("00:00").getTime();
    // A whole coordinate returns the day at midnight rather than at the morning start time.
    if(coordinateForTime != 0)
    {
      // A fraction below the morning's share of the working time (210/450 ≈ 0.467 by default)
      // falls in the morning; otherwise the remainder is counted from the afternoon start, so
      // 0.733 gives 0.267*450 = 120 minutes after 13:00.
      if(coordinateForTime<(float)(morningEndTime.getTime()-morningBeginTime.getTime())/workTime )
      {
        dateWithoutTime = new Date(dateWithoutTime.getTime()+morningBeginTime.getTime()-dayStart+(long)(coordinateForTime*workTime));
      }
      else
      {
        dateWithoutTime = new Date(dateWithoutTime.getTime()+afternoonBeginTime.getTime()-dayStart+(long)((coordinateForTime-(float)(morningEndTime.getTime()-morningBeginTime.getTime())/workTime)*workTime));
      }
    }
   
   
   
    return dateWithoutTime;
  }
  
}
