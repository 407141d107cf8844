// Stands in for the government reporting SDK's builder soa.report.domain.biz.jfjl.JfjlZxqkData, which is
// not served by any registry: it keeps the fields it is given (see ReportData).
package soa.report.domain.biz.jfjl;

import java.util.Date;

import soa.report.domain.biz.ReportData;

public class JfjlZxqkData extends ReportData<JfjlZxqkData> {
	public static JfjlZxqkData create() { return new JfjlZxqkData(); }

	public JfjlZxqkData addJfxs(String v) { return add("Jfxs", v); }
	public JfjlZxqkData addZxjgdm(String v) { return add("Zxjgdm", v); }
	public JfjlZxqkData addZxcfry(String v) { return add("Zxcfry", v); }
	public JfjlZxqkData addZxsj(Date v) { return add("Zxsj", v); }
	public JfjlZxqkData addBlryxm(String v) { return add("Blryxm", v); }
	public JfjlZxqkData addBlbmmc(String v) { return add("Blbmmc", v); }
	public JfjlZxqkData addDatastate(String v) { return add("Datastate", v); }
}
