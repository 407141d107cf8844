// Stands in for the government reporting SDK's builder soa.report.domain.biz.pre.PrePhaseData, which is
// not served by any registry: it keeps the fields it is given (see ReportData).
package soa.report.domain.biz.pre;

import soa.report.domain.biz.ReportData;

public class PrePhaseData extends ReportData<PrePhaseData> {
	public static PrePhaseData create() { return new PrePhaseData(); }

	public PrePhaseData addUnid(String v) { return add("Unid", v); }
	public PrePhaseData addPhaseName(String v) { return add("PhaseName", v); }
	public PrePhaseData addPhaseCode(String v) { return add("PhaseCode", v); }
	public PrePhaseData addHandlestart(String v) { return add("Handlestart", v); }
	public PrePhaseData addNodeName(String v) { return add("NodeName", v); }
}
