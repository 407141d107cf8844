// Stands in for the government reporting SDK's JfApiCaller (soa.report.sdk.api), which is not
// served by any registry: it submits nothing and records what it would submit as a log line.
// The further arguments are never given here (always null).
package soa.report.sdk.api;

import org.apache.commons.logging.LogFactory;
import soa.report.domain.biz.jfjl.JfjlAcceptData;
import soa.report.domain.biz.jfjl.JfjlJdxxData;
import soa.report.domain.biz.jfjl.JfjlNodeData;
import soa.report.domain.biz.jfjl.JfjlSqxxData;
import soa.report.domain.biz.jfjl.JfjlZxqkData;

public class JfApiCaller {
	public static void shenbao(JfjlSqxxData sqxx, Object a, Object b) {
		record("shenbao", sqxx);
	}

	public static void shouli(JfjlAcceptData accept, Object a) {
		record("shouli", accept);
	}

	public static void banli(JfjlNodeData node, Object a, Object b) {
		record("banli", node);
	}

	public static void banjie(JfjlJdxxData jdxx, Object a, Object b) {
		record("banjie", jdxx);
	}

	public static void zhixingqingkuang(JfjlZxqkData zxqk, Object a, Object b) {
		record("zhixingqingkuang", zxqk);
	}

	private static void record(String api, Object data) {
		LogFactory.getLog(JfApiCaller.class).info("JfApiCaller." + api + " " + data);
	}
}
