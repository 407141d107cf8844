// Stands in for the government reporting SDK's builder soa.report.domain.biz.pre.PreNodeData, which is
// not served by any registry: it keeps the fields it is given (see ReportData).
package soa.report.domain.biz.pre;

import soa.report.domain.biz.ReportData;

public class PreNodeData extends ReportData<PreNodeData> {
	public static PreNodeData create() { return new PreNodeData(); }

	public PreNodeData addUnid(String v) { return add("Unid", v); }
	public PreNodeData addAction(String v) { return add("Action", v); }
	public PreNodeData addNodeName(String v) { return add("NodeName", v); }
	public PreNodeData addName(String v) { return add("Name", v); }
	public PreNodeData addOpinion(String v) { return add("Opinion", v); }
	public PreNodeData addStartTime(String v) { return add("StartTime", v); }
	public PreNodeData addEndTime(String v) { return add("EndTime", v); }
}
