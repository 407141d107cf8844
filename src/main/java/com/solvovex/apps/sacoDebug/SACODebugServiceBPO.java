/*
 * Loads the class named by asofullname and confirms it is a SACO. It then runs that class on the
 * DataObject parsed from the inparado XML, after adding the current BPO user under _user.
 */
package com.solvovex.apps.sacoDebug;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.util.DataObject;
import com.solvovex.framework.util.XMLUtil;
import com.solvovex.framework.workFlow.BPO;
import com.solvovex.framework.workFlow.SACO;

public class SACODebugServiceBPO extends BPO {
	public DataObject dSACOMethod(DataObject para) throws Exception {
		String asofullname=para.getString("asofullname", "");
		String inparaDO=para.getString("inparado", "");
		DataObject inpara=XMLUtil.xmlStringToDataObject(inparaDO);
		inpara.put("_user", getUser());
		// Loads the class without initializing it. The type check below rejects any class that is
		// not a SACO before an instance is created.
		Class cla=Class.forName(asofullname, false, SACODebugServiceBPO.class.getClassLoader());
		if (!SACO.class.isAssignableFrom(cla))
			throw new AppException("调用SACODebugService.dSACOMethod时出错：参数asofullname不是SACO类。");
		SACO saco=newSACO(cla);
		return saco.doEntry(inpara);
	}
}
