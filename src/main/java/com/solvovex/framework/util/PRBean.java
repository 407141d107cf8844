package com.solvovex.framework.util;

/**
 * The report of a work step: a work flag and a report text. The flag is ALLDONE ("1") or
 * NOTHINGDONE ("0"), the only two values WSO/ATO.setReport accept.
 */
public class PRBean {

	public static String ALLDONE = "1";
	public static String NOTHINGDONE = "0";

	private String workFlag;
	private String reportText;

	public String getWorkFlag() {
		return workFlag;
	}

	public void setWorkFlag(String workFlag) {
		this.workFlag = workFlag;
	}

	public String getReportText() {
		return reportText;
	}

	public void setReportText(String reportText) {
		this.reportText = reportText;
	}
}
