/*
 * Prints each registered thread's flags, times, user name and IP to the console. It reads
 * ActiveThread's package-visible map directly rather than through the synchronized methods.
 */
package com.solvovex.framework.systemmonitor;

import java.util.Date;

public class ActiveThreadShow {


	public static void main(String args[]) {
		for(String uuid: ActiveThread.globalActiveThreadMap.keySet()){
			ThreadBean tb = ActiveThread.globalActiveThreadMap.get(uuid);
			StringBuffer threadShow=new StringBuffer();
			threadShow.append("uuid :"+uuid+";\n");
			threadShow.append("istotracesql :"+tb.isToTraceSql()+";\n");
			threadShow.append("istotraceaso :"+tb.isToTraceASO()+";\n");
			threadShow.append("toTerminateThread :"+tb.isToTerminateThread()+";\n");
			// The time is wrapped in Date without the NOT_SETTED check used in ActiveThread, so an
			// unset value prints as a moment just before the epoch.
			threadShow.append("endTime :"+new Date(tb.getThreadClosedTime())+";\n");
			threadShow.append("sqlbegintime :"+new Date(tb.getLastSqlBeginTime())+";\n");
			threadShow.append("sqlnumber :"+new Date(tb.getStartTime())+";\n");
			threadShow.append("username :"+tb.getUserName()+";\n");
			threadShow.append("userip :"+tb.getUserIP()+";\n");
			System.out.println(threadShow.toString());
		}
	}

}
