// Stands in for the government reporting SDK's builder soa.report.domain.biz.pre.PreApasinfoData, which is
// not served by any registry: it keeps the fields it is given (see ReportData).
package soa.report.domain.biz.pre;

import soa.report.domain.biz.ReportData;

public class PreApasinfoData extends ReportData<PreApasinfoData> {
	public static PreApasinfoData create() { return new PreApasinfoData(); }

	public PreApasinfoData addProjpwd(String v) { return add("Projpwd", v); }
	public PreApasinfoData addServicecode(String v) { return add("Servicecode", v); }
	public PreApasinfoData addServiceversion(int v) { return add("Serviceversion", v); }
	public PreApasinfoData addServicename(String v) { return add("Servicename", v); }
	public PreApasinfoData addProjectname(String v) { return add("Projectname", v); }
	public PreApasinfoData addInfotype(String v) { return add("Infotype", v); }
	public PreApasinfoData addBusType(String v) { return add("BusType", v); }
	public PreApasinfoData addApplyname(String v) { return add("Applyname", v); }
	public PreApasinfoData addContactman(String v) { return add("Contactman", v); }
	public PreApasinfoData addTelphone(String v) { return add("Telphone", v); }
	public PreApasinfoData addDeptid(String v) { return add("Deptid", v); }
	public PreApasinfoData addDeptname(String v) { return add("Deptname", v); }
	public PreApasinfoData addSsOrgcode(String v) { return add("SsOrgcode", v); }
	public PreApasinfoData addReceiveName(String v) { return add("ReceiveName", v); }
	public PreApasinfoData addApplyfrom(String v) { return add("Applyfrom", v); }
	public PreApasinfoData addApproveType(String v) { return add("ApproveType", v); }
	public PreApasinfoData addApplyPropertiy(String v) { return add("ApplyPropertiy", v); }
	public PreApasinfoData addReceivetime(String v) { return add("Receivetime", v); }
	public PreApasinfoData addAreacode(String v) { return add("Areacode", v); }
	public PreApasinfoData addDatastate(String v) { return add("Datastate", v); }
}
