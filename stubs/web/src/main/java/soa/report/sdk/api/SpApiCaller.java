// Stands in for the government reporting SDK's SpApiCaller (soa.report.sdk.api), which is not
// served by any registry: it submits nothing and records what it would submit as a log line.
// The further arguments are never given here (always null).
package soa.report.sdk.api;

import org.apache.commons.logging.LogFactory;
import soa.report.domain.biz.pre.PreAcceptData;
import soa.report.domain.biz.pre.PreApasinfoData;
import soa.report.domain.biz.pre.PreNodeData;
import soa.report.domain.biz.pre.PrePhaseData;
import soa.report.domain.biz.pre.PreTakeData;
import soa.report.domain.biz.pre.PreTransactData;

public class SpApiCaller {
	public static void shenbao(PrePhaseData phase, PreApasinfoData apasinfo, Object a, Object b) {
		record("shenbao", phase, apasinfo);
	}

	public static void shouli(PrePhaseData phase, PreAcceptData accept, Object a) {
		record("shouli", phase, accept);
	}

	public static void banli(PrePhaseData phase, PreNodeData node, Object a, Object b, Object c) {
		record("banli", phase, node);
	}

	public static void banjie(PrePhaseData phase, PreTransactData transact, Object a, Object b, Object c) {
		record("banjie", phase, transact);
	}

	public static void songda(PrePhaseData phase, PreTakeData take) {
		record("songda", phase, take);
	}

	private static void record(String api, Object phase, Object data) {
		LogFactory.getLog(SpApiCaller.class).info("SpApiCaller." + api + " " + phase + " " + data);
	}
}
