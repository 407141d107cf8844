package com.solvovex.framework.util;

import com.solvovex.framework.exception.AppException;
import com.solvovex.framework.exception.ExceptionCode;

import java.sql.Blob;
import java.sql.SQLException;

public class BlobUtil {

	/** The bytes of a Blob; a null Blob (a NULL column) gives null. */
	public static byte[] getBytes(Blob blob) throws AppException {
		if (blob == null) {
			return null;
		}
		try {
			return blob.getBytes(1, (int) blob.length());
		} catch (SQLException e) {
			throw new AppException(ExceptionCode.SQLError, "获取blob字节流时出错:" + e.getMessage());
		}
	}
}
