// Stands in for the publish client (com.solvovex.apps.dwpublish.publisher.PLHClient), which is
// not served by any registry: it publishes nothing and records each message as a log line.
package com.solvovex.apps.dwpublish.publisher;

import com.solvovex.framework.util.DataObject;
import org.apache.commons.logging.LogFactory;

public class PLHClient {
	public static void publishNews(String appid, String topic, String operation, DataObject news) {
		LogFactory.getLog(PLHClient.class).info("PLHClient.publishNews appid=" + appid + " topic=" + topic
				+ " operation=" + operation + " " + news);
	}
}
