/*
 * Holds the monitoring record for one thread. It stores the user name and IP, the start and close
 * times, how many SQL calls were made, and the text, parameters, times, row count and state of the
 * most recent SQL call. The class has no logic beyond the constructor's starting values, so
 * callers must update each field through the setters themselves. Time and row-count fields use
 * NOT_SETTED as "nothing recorded yet". Boolean flags ask for SQL tracing or termination, and
 * sqlTrace is a DataStore that each bean creates for itself.
 */
package com.solvovex.framework.systemmonitor;

import com.solvovex.framework.util.DataStore;

/**
 * Description: <br>
 * 
 * 线程Bean <br>
 * 
 */
public class ThreadBean
{
    /**
     * Sentinel -1 for the long time and row-count fields; epoch milliseconds and row counts are
     * never negative, so -1 cannot be mistaken for real data.
     */
    public static final int NOT_SETTED              = -1;
    /**
     * Codes stored in lastSqlState, matching the 1/2/3 meaning given on that field.
     */
    public static final int LAST_SQL_STATE_COMPLETE = 1;
    public static final int LAST_SQL_STATE_RUNNING  = 2;
    public static final int LAST_SQL_STATE_EXCEPTION  = 3;
    /**
     * String codes rather than ints, matching the String type of threadstate rather than the int
     * lastSqlState.
     */
    public static final String THREAD_COMPLETE = "0";
    public static final String THREAD_EXCEPTION = "1";

    // 线程id号,id是默认唯一的
    private String threadLabel;

    // 线程用户名称
    private String userName;

    // 线程用户IP
    private String userIP;

    // 线程启动时间,从1970开始算起
    private long   startTime;

    // 线程关闭时间,从1970开始算起
    private long   threadClosedTime;

    // 线程调用sql执行次数
    private long   sqlNumber;

    // 线程是否需要跟踪sql调用的执行情况
    private boolean toTraceSql;

    // 该线程上一次执行sql的开始时间
    private long   lastSqlBeginTime;

    // 该线程上一次执行sql的具体sql语句
    private String lastSqlString;

    // 该线程上一次执行sql的参数
    private String lastSqlPara;

    // 该线程上一次执行sql的结束时间
    private long   lastSqlEndTime;

    // 该线程上一次执行sql所影响的记录行数
    private long   lastSqlNRows;

    // 该线程上一次执行sql的状态,1:已经完成 2:执行中 3:异常
    private int    lastSqlState;

    /**
     * Not set by the constructor, so it stays null until setThreadstate is called.
     */
    private String threadstate;
    
    private boolean toTerminateThread = false;
    
    /**
     * Not touched by the constructor, so it starts as Java's default false.
     */
    private boolean toTraceASO;
    
    private DataStore sqlTrace;

    private boolean toTraceMySql;

    public ThreadBean(String threadLabel, String userName, String userIP)
    {
        super();
        this.threadLabel = threadLabel;
        this.userName = userName;
        this.userIP = userIP;
        // Start time is captured once at construction in epoch milliseconds; threadClosedTime
        // stays -1 until its setter is called.
        this.startTime = System.currentTimeMillis();
        this.threadClosedTime = NOT_SETTED;
        this.toTerminateThread = false;

        this.sqlNumber = 0;
        this.toTraceSql = false;
        this.lastSqlBeginTime = NOT_SETTED;
        this.lastSqlString = null;
        this.lastSqlPara = null;
        this.lastSqlEndTime = NOT_SETTED;
        // Using -1 rather than 0 keeps "row count unknown" apart from "statement affected zero
        // rows".
        this.lastSqlNRows = NOT_SETTED;
        // The state starts as RUNNING even though no SQL has run yet, so the state alone does not
        // show whether any call happened; lastSqlBeginTime == NOT_SETTED does.
        this.lastSqlState = LAST_SQL_STATE_RUNNING;
        // Each bean gets its own empty DataStore here; setSqlTrace replaces it with whatever
        // object is passed in.
        this.sqlTrace = new DataStore();
        this.toTraceMySql = false;
    }

    public String getThreadLabel()
    {
        return threadLabel;
    }

    public void setThreadLabel(String threadLabel)
    {
        this.threadLabel = threadLabel;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getUserIP()
    {
        return userIP;
    }

    public void setUserIP(String userIP)
    {
        this.userIP = userIP;
    }

    public long getSqlNumber()
    {
        return sqlNumber;
    }

    public void setSqlNumber(long sqlNumber)
    {
        this.sqlNumber = sqlNumber;
    }

    public boolean isToTraceSql()
    {
        return toTraceSql;
    }

    public void setToTraceSql(boolean toTraceSql)
    {
        this.toTraceSql = toTraceSql;
    }

    public String getLastSqlString()
    {
        return lastSqlString;
    }

    public void setLastSqlString(String lastSqlString)
    {
        this.lastSqlString = lastSqlString;
    }

    public String getLastSqlPara()
    {
        return lastSqlPara;
    }

    public void setLastSqlPara(String lastSqlPara)
    {
        this.lastSqlPara = lastSqlPara;
    }

    public long getLastSqlNRows()
    {
        return lastSqlNRows;
    }

    public void setLastSqlNRows(long lastSqlNRows)
    {
        this.lastSqlNRows = lastSqlNRows;
    }

    public int getLastSqlState()
    {
        return lastSqlState;
    }

    public void setLastSqlState(int lastSqlState)
    {
        this.lastSqlState = lastSqlState;
    }

    public DataStore getSqlTrace()
    {
        return sqlTrace;
    }

    public void setSqlTrace(DataStore sqlTrace)
    {
        this.sqlTrace = sqlTrace;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long startTime)
    {
        this.startTime = startTime;
    }

    public long getThreadClosedTime()
    {
        return threadClosedTime;
    }

    public void setThreadClosedTime(long threadClosedTime)
    {
        this.threadClosedTime = threadClosedTime;
    }

    public long getLastSqlBeginTime()
    {
        return lastSqlBeginTime;
    }

    public void setLastSqlBeginTime(long lastSqlBeginTime)
    {
        this.lastSqlBeginTime = lastSqlBeginTime;
    }

    public long getLastSqlEndTime()
    {
        return lastSqlEndTime;
    }

    public void setLastSqlEndTime(long lastSqlEndTime)
    {
        this.lastSqlEndTime = lastSqlEndTime;
    }

	public boolean isToTerminateThread() {
		return toTerminateThread;
	}

	public void setToTerminateThread(boolean toTerminateThread) {
		this.toTerminateThread = toTerminateThread;
	}

	public boolean isToTraceASO() {
		return toTraceASO;
	}

	public void setToTraceASO(boolean toTraceASO) {
		this.toTraceASO = toTraceASO;
	}

	public String getThreadstate() {
		return threadstate;
	}

	public void setThreadstate(String threadstate) {
		this.threadstate = threadstate;
	}
	
    public boolean isToTraceMySql() {
        return toTraceMySql;
    }

    public void setToTraceMySql(boolean toTraceMySql) {
        this.toTraceMySql = toTraceMySql;
    }
   
}
