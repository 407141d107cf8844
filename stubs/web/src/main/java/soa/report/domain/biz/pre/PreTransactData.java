// Stands in for the government reporting SDK's builder soa.report.domain.biz.pre.PreTransactData, which is
// not served by any registry: it keeps the fields it is given (see ReportData).
package soa.report.domain.biz.pre;

import soa.report.domain.biz.ReportData;

public class PreTransactData extends ReportData<PreTransactData> {
	public static PreTransactData create() { return new PreTransactData(); }

	public PreTransactData addTransactUser(String v) { return add("TransactUser", v); }
	public PreTransactData addAreacode(String v) { return add("Areacode", v); }
	public PreTransactData addTransactTime(String v) { return add("TransactTime", v); }
	public PreTransactData addTransactResult(String v) { return add("TransactResult", v); }
	public PreTransactData addTransactDescribe(String v) { return add("TransactDescribe", v); }
	public PreTransactData addResultCode(String v) { return add("ResultCode", v); }
}
