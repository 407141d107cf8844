// Stands in for the government reporting SDK's builder soa.report.domain.biz.jfjl.JfjlSqxxData, which is
// not served by any registry: it keeps the fields it is given (see ReportData).
package soa.report.domain.biz.jfjl;

import java.util.Date;

import soa.report.domain.biz.ReportData;

public class JfjlSqxxData extends ReportData<JfjlSqxxData> {
	public static JfjlSqxxData create() { return new JfjlSqxxData(); }

	public JfjlSqxxData addProjpwd(String v) { return add("Projpwd", v); }
	public JfjlSqxxData addServicecode(String v) { return add("Servicecode", v); }
	public JfjlSqxxData addServiceversion(int v) { return add("Serviceversion", v); }
	public JfjlSqxxData addServicename(String v) { return add("Servicename", v); }
	public JfjlSqxxData addProjectname(String v) { return add("Projectname", v); }
	public JfjlSqxxData addApplyname(String v) { return add("Applyname", v); }
	public JfjlSqxxData addContactman(String v) { return add("Contactman", v); }
	public JfjlSqxxData addTelphone(String v) { return add("Telphone", v); }
	public JfjlSqxxData addDeptid(String v) { return add("Deptid", v); }
	public JfjlSqxxData addDeptname(String v) { return add("Deptname", v); }
	public JfjlSqxxData addSsOrgcode(String v) { return add("SsOrgcode", v); }
	public JfjlSqxxData addReceiveName(String v) { return add("ReceiveName", v); }
	public JfjlSqxxData addApplyfrom(String v) { return add("Applyfrom", v); }
	public JfjlSqxxData addReceivetime(Date v) { return add("Receivetime", v); }
	public JfjlSqxxData addAreacode(String v) { return add("Areacode", v); }
	public JfjlSqxxData addApplyReason(String v) { return add("ApplyReason", v); }
	public JfjlSqxxData addDatastate(String v) { return add("Datastate", v); }
}
