/*
 * An SIO subclass whose one operation hands a DataObject parameter set to
 * HttpClientUtilViaLesb.executeBeMethodInBe and returns that call's result as is.
 */
package com.solvovex.framework.service.FeLesbBe;

import com.solvovex.framework.deployConfig.LESBFE.HttpClientUtilViaLesb;
import com.solvovex.framework.util.DataObject;
import com.solvovex.lesb.workFlow.SIO;

public class LesbToBeServiceSIO extends SIO {
	
	public LesbToBeServiceSIO()
	{
		super();
	}
	
	public DataObject executeBeMethodViaLesb(DataObject para) throws Exception {
		return HttpClientUtilViaLesb.executeBeMethodInBe(para);
	}
}
