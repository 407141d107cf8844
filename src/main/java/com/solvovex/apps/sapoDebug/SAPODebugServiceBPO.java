/*
 * Runs SAPODebugServiceBKO and puts the PRBean report text, which is the SAPO output as XML, into
 * outparado, with an empty exceptioninfo.
 */
package com.solvovex.apps.sapoDebug;

import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.workFlow.BPO;

public class SAPODebugServiceBPO extends BPO {
	public DataObject dSAPOMethod(DataObject para) throws Exception {
		PRBean bean=newBKO(SAPODebugServiceBKO.class).doMethod("dSAPOMethod", para);
		DataObject result=new DataObject();
		result.put("exceptioninfo", "");
		result.put("outparado", bean.getReportText());
		return result;
	}
}
