// Stands in for the government reporting SDK's builder soa.report.domain.biz.pre.PreTakeData, which is
// not served by any registry: it keeps the fields it is given (see ReportData).
package soa.report.domain.biz.pre;

import soa.report.domain.biz.ReportData;

public class PreTakeData extends ReportData<PreTakeData> {
	public static PreTakeData create() { return new PreTakeData(); }

	public PreTakeData addTakeReceiveName(String v) { return add("TakeReceiveName", v); }
	public PreTakeData addTakeTime(String v) { return add("TakeTime", v); }
	public PreTakeData addTakeCode(String v) { return add("TakeCode", v); }
	public PreTakeData addTakeWay(String v) { return add("TakeWay", v); }
	public PreTakeData addTakeAddress(String v) { return add("TakeAddress", v); }
}
