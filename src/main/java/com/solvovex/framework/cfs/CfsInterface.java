/*
 * Contract for turning a bljgid into a CFS number string.
 */
package com.solvovex.framework.cfs;

import com.solvovex.framework.exception.AppException;

public interface CfsInterface {
	public String getCfsNo(String bljgid) throws AppException;
}
