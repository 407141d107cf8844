// Stands in for the government reporting SDK's builder soa.report.domain.biz.jfjl.JfjlJdxxData, which is
// not served by any registry: it keeps the fields it is given (see ReportData).
package soa.report.domain.biz.jfjl;

import java.util.Date;

import soa.report.domain.biz.ReportData;

public class JfjlJdxxData extends ReportData<JfjlJdxxData> {
	public static JfjlJdxxData create() { return new JfjlJdxxData(); }

	public JfjlJdxxData addBmmc(String v) { return add("Bmmc", v); }
	public JfjlJdxxData addClrxm(String v) { return add("Clrxm", v); }
	public JfjlJdxxData addJdyj(String v) { return add("Jdyj", v); }
	public JfjlJdxxData addBjsj(Date v) { return add("Bjsj", v); }
	public JfjlJdxxData addBjjg(String v) { return add("Bjjg", v); }
	public JfjlJdxxData addZfthyy(String v) { return add("Zfthyy", v); }
	public JfjlJdxxData addJfxs(String v) { return add("Jfxs", v); }
	public JfjlJdxxData addSqnrms(String v) { return add("Sqnrms", v); }
	public JfjlJdxxData addDatastate(String v) { return add("Datastate", v); }
}
