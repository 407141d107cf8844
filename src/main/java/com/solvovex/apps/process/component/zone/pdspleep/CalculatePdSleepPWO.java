/*
 * Scheduled job that runs CalculatePdSleepBPO.calculatePdSleep through doMethod under a fixed
 * anonymous user. It reports the number of process definitions that run set to status '2'.
 */
package com.solvovex.apps.process.component.zone.pdspleep;

import com.solvovex.framework.common.GlobalNames;
import com.solvovex.framework.pwe.core.PWO;
import com.solvovex.framework.pwe.core.PlanedWorkReport;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;

public class CalculatePdSleepPWO extends PWO {

	@Override
	public PlanedWorkReport execute(String xml) throws Exception {

		CalculatePdSleepBPO ibpo = new CalculatePdSleepBPO();

		CurrentUser cuser = new CurrentUser();
		cuser.setUserid("Anonymous");
		cuser.setUsername("定时任务_计算流程休眠");
		int pdSettedNum = ibpo.doMethod(GlobalNames.DEFAULT_BIZ,
				"calculatePdSleep", new DataObject(), cuser).getInt(
				"pdSettedNum");

		// The second argument is passed as false.
		return this.setReport(pdSettedNum, false);
	}

}
