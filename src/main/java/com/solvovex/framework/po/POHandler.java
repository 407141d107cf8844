/*
 * Resolves a PO label for an id through a statically set POInterface implementation, returning
 * null while none has been set.
 */
package com.solvovex.framework.po;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;

/**
 PO处理器。
 */
public class POHandler {
	
	//PO处理实例，需要客户实现!
	public static POInterface poInterface;

	public static String getPOLabel(String poid) throws AppException, BusinessException{
		if(poInterface!=null) return poInterface.getPOLabel(poid);
		return null;
	}

}
