// Stands in for the government reporting SDK's builder soa.report.domain.biz.jfjl.JfjlNodeData, which is
// not served by any registry: it keeps the fields it is given (see ReportData).
package soa.report.domain.biz.jfjl;

import java.util.Date;

import soa.report.domain.biz.ReportData;

public class JfjlNodeData extends ReportData<JfjlNodeData> {
	public static JfjlNodeData create() { return new JfjlNodeData(); }

	public JfjlNodeData addUnid(String v) { return add("Unid", v); }
	public JfjlNodeData addAction(String v) { return add("Action", v); }
	public JfjlNodeData addNodeName(String v) { return add("NodeName", v); }
	public JfjlNodeData addName(String v) { return add("Name", v); }
	public JfjlNodeData addOpinion(String v) { return add("Opinion", v); }
	public JfjlNodeData addStartTime(Date v) { return add("StartTime", v); }
	public JfjlNodeData addEndTime(Date v) { return add("EndTime", v); }
}
