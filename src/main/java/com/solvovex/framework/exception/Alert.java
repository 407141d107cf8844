/*
 * Static helpers that never return normally: each throws an AppException pairing one ExceptionCode
 * constant with the caller's message.
 */
package com.solvovex.framework.exception;

public class Alert {
	
	/**
	 * The return type is void, so the compiler can't tell that this always throws; a caller that
	 * must return a value still needs a return or throw after the call.
	 */
	public static void isNull(String message) throws AppException{
		throw new AppException(ExceptionCode.IsNull, message);
	}
	
	public static void notExist(String message) throws AppException{
		throw new AppException(ExceptionCode.NotExist, message);
	}
	
	public static void FormatError(String message) throws AppException{
		throw new AppException(ExceptionCode.FormatError, message);
	}
	
	public static void SqlError(String message) throws AppException{
		throw new AppException(ExceptionCode.SQLError, message);
	}
	
	public static void IOError(String message) throws AppException{
		throw new AppException(ExceptionCode.IOError, message);
	}
	public static void FileError(String message) throws AppException{
		throw new AppException(ExceptionCode.FileError, message);
	}
	public static void ServiceError(String message) throws AppException{
		throw new AppException(ExceptionCode.ServiceError, message);
	}
}
