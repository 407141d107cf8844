/*
 * Callback that POHandler delegates to for turning a PO id into its label.
 */
package com.solvovex.framework.po;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.BusinessException;

/**
 PO处理接口。
 */
public interface POInterface {
	
	public String getPOLabel(String poid) throws AppException, BusinessException;
}
