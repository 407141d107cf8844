/*
 * Integer codes passed into the exception classes, grouped by range: -1x data and format, -2x
 * encoding, -10x database, -3x IO, -40 service, -50 XML, -100x reflection, and -120 to -140 print,
 * mail and authentication. Application evaluates to -10001, and defaultRemoteCode to -10002, which
 * RemoteException uses when no code is given.
 */
package com.solvovex.framework.exception;

public abstract class ExceptionCode {
	
	/**
	 * ASOException(Throwable) reads this field each time it is built, so its current value becomes
	 * that exception's state flag; -1 matches the flag set by constructors given no code.
	 */
	public static int defaultCode =-1;
	//===================业务异常==================//
	public final static int Application = -10000 - 1;
	public final static int DataError = -10;
	public final static int IsNull = -11;
	public final static int NotExist = -12;
	public final static int FormatError = -13;
	public final static int EncodeError = -21;
	public final static int CardError = -22;
	
	public final static int DBError = -100;
	public final static int SQLError = -102;
	public final static int DB_CONN = -101;
	public final static int TransError = -104;
	public final static int HibernateError = -103;
	public final static int LOST_CONN = -105;
	public final static int LOST_TABVIEW = -106;
	public final static int LOST_COL = -107;
	public final static int LOST_TNSLISTNER = -108;
	public final static int DQLEXCEPTION = -110;
	
	public final static int IOError = -30;
	public final static int FileError = -31;
	
	public final static int ServiceError = -40;
	
	public final static int XMLError = -50;
	
	public final static int InvokeMethodError = -1000;
	
	public final static int NotFindError = -1001;
	
	public final static int InstantiationError = -1002;
	
	public final static int MAILEXCEPTION = -130;
	
	public final static int PRINTEXCEPTION = -120;
	
	public final static int AuthenticationCenter=-140;
	
	public final static int AuthenticationCenterIO=-140;
	
	//===================系统异常==================//
	public final static int defaultRemoteCode = -10001-1;
	
}
