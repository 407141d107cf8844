// Stands in for the government reporting SDK's builder soa.report.domain.biz.pre.PreAcceptData, which is
// not served by any registry: it keeps the fields it is given (see ReportData).
package soa.report.domain.biz.pre;

import soa.report.domain.biz.ReportData;

public class PreAcceptData extends ReportData<PreAcceptData> {
	public static PreAcceptData create() { return new PreAcceptData(); }

	public PreAcceptData addAcceptMan(String v) { return add("AcceptMan", v); }
	public PreAcceptData addAcceptTime(String v) { return add("AcceptTime", v); }
	public PreAcceptData addPromisevalue(String v) { return add("Promisevalue", v); }
	public PreAcceptData addPromisetype(String v) { return add("Promisetype", v); }
	public PreAcceptData addPromiseEtime(String v) { return add("PromiseEtime", v); }
}
