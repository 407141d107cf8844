/*
 * Loads the SAPO class named by asofullname and checks its type. It then runs that class's entry
 * method on the DataObject parsed from the inparado XML.
 */
package com.solvovex.apps.sapoDebug;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.CurrentUser;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.workFlow.ASO;
import com.solvovex.framework.workFlow.SAPO;

public class SAPODebugServiceASO extends ASO {
	@Override
	public DataObject entry(DataObject para) throws Exception {
		String sapofullname=para.getString("asofullname", "");
		String inparaDO=para.getString("inparado", "");
		DataObject inpara=XMLUtil.xmlStringToDataObject(inparaDO);
		// The user placed under _user is a newly constructed CurrentUser, not the caller's user.
		inpara.put("_user", new CurrentUser());
		// Loads the class without initializing it, so the SAPO type check runs before anything is
		// instantiated.
		Class cla=Class.forName(sapofullname, false, SAPODebugServiceASO.class.getClassLoader());
		if (!SAPO.class.isAssignableFrom(cla))
			throw new AppException("调用SAPODebugService.dSAPOMethod时出错：参数asofullname不是SAPO类。");
		SAPO sapo=newSAPO(cla);
		return sapo.entry(inpara);
	}
}
