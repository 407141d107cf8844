// Stands in for the government reporting SDK's builder soa.report.domain.biz.jfjl.JfjlAcceptData, which is
// not served by any registry: it keeps the fields it is given (see ReportData).
package soa.report.domain.biz.jfjl;

import java.util.Date;

import soa.report.domain.biz.ReportData;

public class JfjlAcceptData extends ReportData<JfjlAcceptData> {
	public static JfjlAcceptData create() { return new JfjlAcceptData(); }

	public JfjlAcceptData addAcceptMan(String v) { return add("AcceptMan", v); }
	public JfjlAcceptData addAcceptTime(Date v) { return add("AcceptTime", v); }
	public JfjlAcceptData addPromisevalue(String v) { return add("Promisevalue", v); }
	public JfjlAcceptData addPromisetype(String v) { return add("Promisetype", v); }
	public JfjlAcceptData addPromiseEtime(Date v) { return add("PromiseEtime", v); }
}
