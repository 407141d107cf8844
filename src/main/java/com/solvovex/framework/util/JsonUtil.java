package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;

public class JsonUtil {

	/** JSON object text of vdo, as DataObject.toJSON writes it. */
	public static String doToJson(DataObject vdo) throws AppException {
		return vdo.toJSON();
	}
}
