/*
 * Runs SAPODebugServiceASO on the incoming parameters. Its output is returned as XML in the report
 * text of a PRBean marked ALLDONE.
 */
package com.solvovex.apps.sapoDebug;

import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.PRBean;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.workFlow.ASO;
import com.solvovex.framework.workFlow.BKO;

public class SAPODebugServiceBKO extends BKO {
	public PRBean dSAPOMethod(DataObject para) throws Exception {
		// Adds a newly constructed CurrentUser to the caller's own para object before the ASO
		// receives it.
		para.put("_user", new CurrentUser());
		ASO aso=newASO(SAPODebugServiceASO.class);
		DataObject  outpara=aso.doEntry(para);
		PRBean bean=new PRBean();
		bean.setWorkFlag(bean.ALLDONE);
		bean.setReportText(XMLUtil.DataObjectToXmlString(outpara));
		return bean;
	}
}
